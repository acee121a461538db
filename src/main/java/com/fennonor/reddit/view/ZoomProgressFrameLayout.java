/*
 * Base frame layout that opens a tapped link full screen: images grow out of their thumbnail into
 * a zoomable view driven by a spring, and gfycat or .gifv links play as looping video. setupZoom
 * must run first, since it finds the views and builds the spring that the other methods use.
 * useZoomImageEvent picks the path, and zoomImageFromThumb records the thumbnail and expanded
 * bounds and drives the spring toward 1. render maps each spring value to a height and offset, and
 * unzoomImage drives the spring back to 0 and tears down the video. progressDialog is shared by
 * the network lookup, the video listeners and unzoomImage, and each one that dismisses it also
 * sets it to null.
 */
package com.fennonor.reddit.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.photodraweeview.OnViewTapListener;
import com.photodraweeview.PhotoDraweeView;
import com.fennonor.reddit.App;
import com.fennonor.reddit.R;
import com.fennonor.reddit.events.BackButtonPressedWhenImageIsZoomedEvent;
import com.fennonor.reddit.events.UnZoomImageEvent;
import com.fennonor.reddit.events.ZoomImageEvent;
import com.fennonor.reddit.model.GfyCatResult;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.rest.RestSingleton;

import java.util.regex.Matcher;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Subclasses supply the handlers for the back-press and zoom events and call setupZoom once their
 * layout holds the expanded_layout, video and expanded_image views.
 */
abstract class ZoomProgressFrameLayout extends ProgressFrameLayout {

    private static final SpringConfig SPRING_CONFIG = SpringConfig.fromOrigamiTensionAndFriction(60, 10);

    private PhotoDraweeView expandedImageView;
    private View expandedLayout;
    private ImageView mThumbView;
    /**
     * Records whether the action bar was visible before zooming, so unzoomImage shows it again
     * only in that case.
     */
    private boolean actionBarShowing;
    /**
     * Stays null until the first zoomImageFromThumb, and render does nothing while it is null.
     */
    private Rect startBoundsThumb;
    private Rect startBoundsExpanded;
    private CustomVideoView videoView;
    private Spring mSpring;
    /**
     * Null whenever no dialog is open; playGifv relies on this to reuse a dialog already opened by
     * the gfycat lookup.
     */
    private ProgressDialog progressDialog;

    public ZoomProgressFrameLayout(Context context) {
        super(context);
    }

    protected void setupZoom() {
        expandedLayout = findViewById(R.id.expanded_layout);
        videoView = (CustomVideoView) findViewById(R.id.video);
        expandedImageView = (PhotoDraweeView) findViewById(R.id.expanded_image);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();

        expandedImageView.setHierarchy(hierarchy);
        expandedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unzoomImage();
            }
        });

        // Every spring update calls render, and at rest the view is reset to its plain layout and
        // either the thumbnail or the expanded image is left visible.
        mSpring = SpringSystem.create().createSpring().setSpringConfig(SPRING_CONFIG).addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                render();
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                // Clears the per-frame offset and restores the full expanded height, so the next
                // getGlobalVisibleRect in zoomImageFromThumb measures the full-size view.
                expandedImageView.setTranslationY(0);
                android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) expandedImageView.getLayoutParams();
                layoutParams.height = startBoundsExpanded.height();
                expandedImageView.setLayoutParams(layoutParams);
                // A resting value of 0 means the zoom-out finished, so the thumbnail reappears;
                // any other value means the image stays expanded.
                if (spring.getCurrentValue() == 0) {
                    mThumbView.setVisibility(View.VISIBLE);
                    expandedImageView.setVisibility(View.INVISIBLE);
                } else {
                    expandedImageView.setVisibility(View.VISIBLE);
                    mThumbView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Implemented by subclasses to react to back presses while an image is zoomed.
     */
    abstract void handleBackButtonPressedWhenImageIsZoomedEvent(BackButtonPressedWhenImageIsZoomedEvent event);

    /**
     * Implemented by subclasses to react to a zoom request.
     */
    abstract void handleZoomImageEvent(final ZoomImageEvent zoomImageEvent);

    /**
     * The overlay is made visible before branching; the gfycat success callback later checks that
     * visibility before acting.
     */
    public void useZoomImageEvent(final ZoomImageEvent event) {
        expandedLayout.setVisibility(View.VISIBLE);

        if (!event.link.isImageGifv()) {
            zoomImageFromThumb(event.imageView, event.link.getImageUrl());
        } else {
            String url = event.link.url;
            // Links that are not on gfycat are rewritten to mp4: ".gifv" is replaced first, so
            // "a.gifv" becomes "a.mp4"; replacing ".gif" first would yield "a.mp4v".
            if (url.contains("gfycat.com")) {
                // The cache is keyed by the link URL and holds the GfyCatResult, so a hit skips
                // the network lookup.
                if (App.cache.get(event.link.url) != null){
                    playGifv(((GfyCatResult)App.cache.get(event.link.url)).gfyItem.mp4Url);
                } else {
                    Matcher matchGfycat = Link.gfycatPattern.matcher(event.link.url);
                    if (matchGfycat.find()) {
                        String imgId = matchGfycat.group(1);
                        // The dialog is opened before the request, so playGifv reuses it instead
                        // of opening a second one.
                        progressDialog = new ProgressDialog(getActivity(), R.style.MyTheme_ProgressDialog);
                        progressDialog.show();
                        RestSingleton.getInstance().getService().getGfyCatInfo(imgId, new Callback<GfyCatResult>() {
                            @Override
                            public void success(GfyCatResult gfyCatResult, Response response) {
                                // A result that arrives after the overlay stopped being visible is
                                // ignored.
                                if (expandedLayout.getVisibility() == View.VISIBLE) {
                                    if (gfyCatResult != null && gfyCatResult.gfyItem != null) {
                                        playGifv(gfyCatResult.gfyItem.mp4Url);
                                        // Cached only when the result carries a gfyItem, so a
                                        // failed lookup is retried next time.
                                        App.cache.put(event.link.url, gfyCatResult);
                                    } else {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        Toast.makeText(getContext(), R.string.cannot_play, Toast.LENGTH_LONG).show();
                                        unzoomImage();
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Any request failure closes the dialog, tells the user, and zooms
                                // back out.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                Toast.makeText(getContext(), R.string.cannot_play, Toast.LENGTH_LONG).show();
                                unzoomImage();
                            }
                        });
                    }
                }
            } else {
                // .gifv URL
                playGifv(event.link.getImageUrl().replace(".gifv", ".mp4").replace(".gif", ".mp4"));
            }
        }
    }

    private void playGifv(String imageUrl) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyTheme_ProgressDialog);
            progressDialog.show();
        }
        // A black, clickable overlay lets a tap anywhere around the video close it.
        expandedLayout.setBackgroundColor(getResources().getColor(R.color.black));
        expandedLayout.setClickable(true);
        expandedLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unzoomImage();
            }
        });
        videoView.setVisibility(View.VISIBLE);
        // While the controller is shown, it receives key events, so BACK on key-down is forwarded
        // to the activity before the default handling runs.
        videoView.setMediaController(new MediaController(getContext()) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        getActivity().onBackPressed();
                    }
                }
                return super.dispatchKeyEvent(event);
            }
        });
        videoView.setDrawingCacheEnabled(true);
        videoView.setVideoURI(Uri.parse(imageUrl));
        // Playback waits for preparation, and only then is the dialog closed and looping switched
        // on.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                mp.setLooping(true);
                videoView.start();
            }
        });
        // Returning false leaves the error to VideoView's default handling after the dialog is
        // closed.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                return false;
            }
        });
    }

    private void render() {
        double value = mSpring.getCurrentValue();
        if (startBoundsThumb != null) {
            // Both rects come from getGlobalVisibleRect, so this is the vertical distance in
            // screen pixels from the expanded view's top to the thumbnail's top.
            int initHeightDiff = startBoundsThumb.top - startBoundsExpanded.top;
            // With a thumbnail top of 400 and an expanded top of 100, the difference is 300: value
            // 0 gives an offset of 300 (at the thumbnail), 0.5 gives 150, and 1 gives 0.
            float translationY = (float) SpringUtil.mapValueFromRangeToRange(1 - value, 0, 1, 0, initHeightDiff);
            // Goes from thumbnail height over layout height at value 0 to 1 at value 1; a
            // thumbnail 200 high in a layout 1000 high starts at 0.2.
            float scaleY = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, (float) startBoundsThumb.height() / getHeight(), 1);

            android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) expandedImageView.getLayoutParams();
            // The real layout height is changed, not a scale transform; an expanded height of 1000
            // at scale 0.2 gives 200.
            layoutParams.height = (int) (startBoundsExpanded.height() * scaleY);
            expandedImageView.setLayoutParams(layoutParams);

            expandedImageView.setTranslationY(translationY);
        }
    }

    public void zoomImageFromThumb(final ImageView thumbView, String imageUrl) {

        mThumbView = thumbView;

        // Record the on-screen bounds of the thumbnail and the expanded view;
        // the spring animation interpolates between them.
        startBoundsThumb = new Rect();
        // Both bounds use the same screen coordinates, which render needs to subtract their tops.
        thumbView.getGlobalVisibleRect(startBoundsThumb);
        startBoundsExpanded = new Rect();
        expandedImageView.getGlobalVisibleRect(startBoundsExpanded);

        float startScale = (float) startBoundsThumb.height() / getHeight();

        // Hide the thumbnail and show the zoomed-in view. When the animation
        // begins,
        // it will position the zoomed-in view in the place of the thumbnail.
        expandedImageView.setPivotY(startBoundsThumb.top);
        // Shown immediately; render on the first spring update moves and shrinks it onto the
        // thumbnail's position.
        expandedImageView.setVisibility(View.VISIBLE);
        thumbView.setVisibility(View.INVISIBLE);
        expandedImageView.setTranslationY(0);

        // Starts the animation toward the expanded state; render runs on each update.
        mSpring.setEndValue(1);

        // Requires the context to be an AppCompatActivity with a support action bar.
        actionBarShowing = ((AppCompatActivity)getContext()).getSupportActionBar().isShowing();
        // hide the action bar
        if (actionBarShowing) {
            ((AppCompatActivity)getContext()).getSupportActionBar().hide();
        }

        // Animated images play automatically, and once the final image is set its size is passed
        // to the photo view so that zooming fits the loaded image.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(imageUrl))
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        if (imageInfo != null && expandedImageView != null) {
                            expandedImageView.update(imageInfo.getWidth(), imageInfo.getHeight());
                        }
                    }
                })
                .build();

        expandedImageView.setController(controller);

        // A tap on the image zooms back out.
        expandedImageView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                unzoomImage();
            }
        });
    }

    /**
     * Posts the unzoom event first, then closes any dialog, clears the video overlay, and animates
     * the image back into its thumbnail.
     */
    public void unzoomImage() {
        // animate zooming out the expanded image view, back into the thumbnail
        App.bus.post(new UnZoomImageEvent());
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        expandedLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        expandedLayout.setOnClickListener(null);
        expandedLayout.setClickable(false);
        // Playback is stopped and its resources released only if the video is still playing.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
            videoView.suspend();
        }
        videoView.setVisibility(View.GONE);

        expandedImageView.setTranslationY(0);
        // Animates back toward value 0, using the bounds recorded by the last zoomImageFromThumb;
        // at rest the thumbnail is shown again.
        mSpring.setEndValue(0);

        // Restores the action bar only if zooming hid it.
        if (actionBarShowing) {
            ((AppCompatActivity)getContext()).getSupportActionBar().show();
        }

    }

}
