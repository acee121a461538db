/*
 * Adapter that shows each photo of an album, taken from the screen once at construction, as a
 * full-width image whose height keeps the photo's aspect ratio. Binding takes two layout passes:
 * first the view's width is read and its height set, then the image is requested at that width
 * only after the new height has been applied.
 */
package com.fennonor.reddit.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fennonor.reddit.R;
import com.fennonor.reddit.model.ImgurAlbum;
import com.fennonor.reddit.model.ImgurPhoto;
import com.fennonor.reddit.screen.AlbumScreen;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private final AlbumScreen screen;
    private final ImgurAlbum imgurAlbum;

    public AlbumAdapter(AlbumScreen screen) {
        // The album is read only here, so later changes on the screen don't reach this adapter.
        imgurAlbum = screen.getAlbum();
        this.screen = screen;
    }

    @Override
    public int getItemCount() {
        // A missing album or photo list gives an empty list instead of an error.
        if (imgurAlbum == null || imgurAlbum.data == null) {
            return 0;
        }
        return imgurAlbum.data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_pager_item, parent, false);
        return new ViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ViewTreeObserver viewTreeObserver = holder.imageView.getViewTreeObserver();
        // Width is known only after measurement, so sizing waits until just before the next draw.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so that this sizing runs only one time per bind.
                holder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                final ImgurPhoto imgurPhoto = imgurAlbum.data.get(position);
                // The height scales the measured width by the photo's ratio, for example width
                // 1080 with an 800×600 photo gives 1080 × 600 / 800 = 810.
                final int newHeight = (int) ((float) holder.imageView.getWidth() * imgurPhoto.height / imgurPhoto.width);
                holder.imageView.getLayoutParams().height = newHeight;
                holder.imageView.requestLayout();
                holder.imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Global layout can fire before the new height takes effect, so loading
                        // waits until the height matches; the listener is then removed so that the
                        // image is set only once.
                        if (holder.imageView.getHeight() == newHeight) {
                            holder.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setUri(Uri.parse(imgurPhoto.getLink(holder.imageView.getWidth())))
                                    .setAutoPlayAnimations(true)
                                    .build();
                            holder.imageView.setController(controller);
                        }
                    }
                });
                return true;
            }
        });

    }

    @Override
    public long getItemId(int position){
        if(imgurAlbum == null || imgurAlbum.data == null){
            return 0;
        }
        // Uses the photo's hash as a stable id, or 0 when there is no data.
        return this.imgurAlbum.data.get(position).hashCode();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView);
        }
    }

}
