/*
 * Base adapter with two helpers for link rows: one loads a link's image at a given width, the
 * other fills a RelativeLayout with an album preview grid. The grid is built once, just before the
 * layout's first draw after the call, when its measured width and height are known. Two photos
 * become side-by-side halves; three become a tall left image with two stacked ones on the right;
 * any other count uses the first four photos as a 2×2 grid, so that branch expects at least four
 * photos. Each cell gets a placeholder colour and a Fresco controller with animations that play
 * automatically.
 */
package com.fennonor.reddit.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fennonor.reddit.R;
import com.fennonor.reddit.model.ImgurAlbum;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.utils.AndroidUtils;

abstract class BaseLinkAdapter extends RecyclerView.Adapter{

    /**
     * Asks the link for an image URL that suits the given width, so the caller passes the view's
     * own width.
     */
    public void setImageForWidth(Link item, int width, SimpleDraweeView draweeView){
        String imageUrl = item.getImageUrl(width);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(imageUrl))
                .setAutoPlayAnimations(true)
                .build();
        draweeView.setController(controller);
    }

    protected void addPhotosToAlbumLayout(final Context context, final RelativeLayout albumLayout, final ImgurAlbum imgurAlbum) {
        ViewTreeObserver viewTreeObserver = albumLayout.getViewTreeObserver();
        // The layout's width and height are zero before measurement, so the cells are added just
        // before the first draw instead.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first keeps the views from being added again on later draws.
                albumLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = albumLayout.getWidth();
                // Gap in pixels between cells, cut to an int; every cell size below takes it out
                // once.
                int divider = (int) context.getResources().getDimension(R.dimen.gallery_divider);
                // One placeholder drawable in the theme's placeholder colour, shared by every
                // cell.
                ColorDrawable colorDrawable = new ColorDrawable(AndroidUtils.getColorFromAttribute(context, R.attr.placeholder));
                int multi;
                // Two photos: each half is (width − divider) / 2 wide and the full height, for
                // example width 1000 and divider 10 give two 495-pixel halves; placing the second
                // on the right leaves the divider gap between them.
                if (imgurAlbum.data.size() == 2) {
                    multi = 2;
                    int height = albumLayout.getHeight();
                    SimpleDraweeView imageView1 = new SimpleDraweeView(context);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((width - divider) / 2, height);
                    albumLayout.addView(imageView1, params);

                    DraweeController controller1 = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(imgurAlbum.data.get(0).getLink((width - divider) / multi)))
                            .setAutoPlayAnimations(true)
                            .build();
                    imageView1.getHierarchy().setPlaceholderImage(colorDrawable);
                    imageView1.setController(controller1);

                    SimpleDraweeView imageView2 = new SimpleDraweeView(context);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((width - divider) / 2, height);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    albumLayout.addView(imageView2, params2);
                    DraweeController controller2 = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(imgurAlbum.data.get(1).getLink((width - divider) / multi)))
                            .setAutoPlayAnimations(true)
                            .build();
                    imageView2.getHierarchy().setPlaceholderImage(colorDrawable);
                    imageView2.setController(controller2);
                }
                else if (imgurAlbum.data.size() == 3) {
                    multi = 2;
                    int height = albumLayout.getHeight();
                    SimpleDraweeView imageView1 = new SimpleDraweeView(context);
                    // Ids let later cells use BELOW rules to sit under earlier ones.
                    imageView1.setId(R.id.gallery_image_1);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((width - divider) / 2, height);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    albumLayout.addView(imageView1, params);

                    // The tall left image asks for a link at the full layout width, not at its own
                    // half width.
                    DraweeController controller1 = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(imgurAlbum.data.get(0).getLink(width)))
                            .setAutoPlayAnimations(true)
                            .build();
                    imageView1.getHierarchy().setPlaceholderImage(colorDrawable);
                    imageView1.setController(controller1);

                    SimpleDraweeView imageView2 = new SimpleDraweeView(context);
                    imageView2.setId(R.id.gallery_image_2);
                    // Each right cell is (height − divider) / 2 tall, for example height 600 and
                    // divider 10 give 295, so the two cells plus the gap fill the height.
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((width - divider) / 2, (height - divider) / 2);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params2.setMargins(divider, 0, 0, 0);

                    albumLayout.addView(imageView2, params2);
                    DraweeController controller2 = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(imgurAlbum.data.get(1).getLink((width - divider) / multi)))
                            .setAutoPlayAnimations(true)
                            .build();
                    imageView2.getHierarchy().setPlaceholderImage(colorDrawable);
                    imageView2.setController(controller2);

                    SimpleDraweeView imageView3 = new SimpleDraweeView(context);
                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((width - divider) / 2, (height - divider) / 2);
                    params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // The third cell goes under the second, and its top margin makes the divider
                    // gap.
                    params3.addRule(RelativeLayout.BELOW, R.id.gallery_image_2);
                    params3.setMargins(divider, divider, 0, 0);
                    albumLayout.addView(imageView3, params3);
                    DraweeController controller3 = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(imgurAlbum.data.get(2).getLink((width - divider) / multi)))
                            .setAutoPlayAnimations(true)
                            .build();
                    imageView3.getHierarchy().setPlaceholderImage(colorDrawable);
                    imageView3.setController(controller3);
                }
                else {
                    multi = 2;
                    int height = albumLayout.getHeight();
                    SimpleDraweeView imageView1 = new SimpleDraweeView(context);
                    imageView1.setId(R.id.gallery_image_1);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((width - divider) / 2, (height - divider) / 2);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    albumLayout.addView(imageView1, params);
                    // As in the three-photo branch, the top-left cell asks for a link at the full
                    // width.
                    DraweeController controller1 = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(imgurAlbum.data.get(0).getLink(width)))
                            .setAutoPlayAnimations(true)
                            .build();
                    imageView1.getHierarchy().setPlaceholderImage(colorDrawable);
                    imageView1.setController(controller1);

                    SimpleDraweeView imageView2 = new SimpleDraweeView(context);
                    imageView2.setId(R.id.gallery_image_2);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((width - divider) / 2, (height - divider) / 2);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params2.setMargins(divider, 0, 0, 0);
                    albumLayout.addView(imageView2, params2);
                    DraweeController controller2 = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(imgurAlbum.data.get(1).getLink((width - divider) / multi)))
                            .setAutoPlayAnimations(true)
                            .build();
                    imageView2.getHierarchy().setPlaceholderImage(colorDrawable);
                    imageView2.setController(controller2);

                    SimpleDraweeView imageView3 = new SimpleDraweeView(context);
                    imageView3.setId(R.id.gallery_image_3);
                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((width - divider) / 2, (height - divider) / 2);
                    params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // The left-column cell sits under the first one, with a top margin for the
                    // gap.
                    params3.addRule(RelativeLayout.BELOW, R.id.gallery_image_1);
                    params3.setMargins(0, divider, 0, 0);
                    albumLayout.addView(imageView3, params3);
                    DraweeController controller3 = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(imgurAlbum.data.get(2).getLink((width - divider) / multi)))
                            .setAutoPlayAnimations(true)
                            .build();
                    imageView3.getHierarchy().setPlaceholderImage(colorDrawable);
                    imageView3.setController(controller3);

                    SimpleDraweeView imageView4 = new SimpleDraweeView(context);
                    RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((width - divider) / 2, (height - divider) / 2);
                    // The bottom-right cell sits under the second, with a margin on top and on the
                    // left.
                    params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params4.addRule(RelativeLayout.BELOW, R.id.gallery_image_2);
                    params4.setMargins(divider, divider, 0, 0);
                    albumLayout.addView(imageView4, params4);
                    DraweeController controller4 = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(imgurAlbum.data.get(3).getLink((width - divider) / multi)))
                            .setAutoPlayAnimations(true)
                            .build();
                    imageView4.getHierarchy().setPlaceholderImage(colorDrawable);
                    imageView4.setController(controller4);
                }
                // Returning true lets the pending draw go ahead now that the cells are added.
                return true;
            }
        });
    }
}
