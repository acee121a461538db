/*
 * Shows an album's images in a RecyclerView fed by an AlbumAdapter built from the screen, and
 * zooms a tapped thumbnail into a full-size PhotoDraweeView with a Rebound spring. A
 * ZoomImageEvent from the bus records the thumbnail and expanded-view rectangles and drives the
 * spring to 1; render maps each spring value to the expanded view's translation and height, and
 * the rest listener settles visibility at either end. A tap on the expanded image or a back-press
 * event drives the spring to 0 and shows the action bar again. On unregisterView the first visible
 * position, pixel offset and scroll position go into the screen, and onAttachedToWindow restores
 * them.
 */
package com.fennonor.reddit.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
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
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.adapter.AlbumAdapter;
import com.fennonor.reddit.adapter.EndlessScrollListener;
import com.fennonor.reddit.events.BackButtonPressedWhenImageIsZoomedEvent;
import com.fennonor.reddit.events.SetActionBarTitleEvent;
import com.fennonor.reddit.events.UnZoomImageEvent;
import com.fennonor.reddit.events.ZoomImageEvent;
import com.fennonor.reddit.screen.AlbumScreen;
import com.fennonor.reddit.screen.BaseScreenView;
import com.squareup.otto.Subscribe;

public class AlbumView extends ProgressFrameLayout implements BaseScreenView {

    /**
     * Thumbnail zoomed last; set in zoomImageFromThumb and made visible again when the spring
     * rests at 0.
     */
    private ImageView mThumbView;
    private RecyclerView mRecyclerView;
    private AlbumAdapter mAlbumAdapter;
    private PhotoDraweeView expandedImageView;
    private AlbumScreen screen;

    private View mContentView;
    private String mSortOrder;


    private boolean hideNavigationDrawerIndictator = false;
    private int mShortAnimationDuration;
    private Animator mCurrentAnimator;
    /**
     * Global rectangles captured at zoom start; render does nothing while startBoundsThumb is
     * still null, so no frame is positioned before the first zoom.
     */
    private Rect startBoundsExpanded;
    private Rect startBoundsThumb;
    private float startScaleFinal;
    private int mScrollPosition;

    /**
     * One config shared by every instance; a spring value of 0 is the thumbnail state and 1 the
     * fully zoomed state.
     */
    private static final SpringConfig SPRING_CONFIG = SpringConfig.fromOrigamiTensionAndFriction(60, 10);
    private final Spring mSpring;
    private boolean isUnregistered;

    public AlbumView(final Context context, final AlbumScreen screen) {
        super(context);

        this.screen = screen;


        mContentView = LayoutInflater.from(context).inflate(R.layout.album, this, true);

        mScrollPosition = screen.getScrollPosition();

        mRecyclerView = (RecyclerView) mContentView.findViewById(android.R.id.list);
        mAlbumAdapter = new AlbumAdapter(screen);
        mRecyclerView.setAdapter(mAlbumAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(context));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        // onHideToolbar slides the toolbar up by its full height and onShowToolbar back to zero,
        // each over 200 ms; onLoadMore is empty, so reaching the end loads nothing.
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(mRecyclerView, mAlbumAdapter) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
            }

            @Override
            public void onHideToolbar() {
                Toolbar toolbar = ((MyActivity) context).mToolbar;
                toolbar.animate().translationY(-1 * toolbar.getHeight()).setDuration(200).start();
            }

            @Override
            public void onShowToolbar() {
                Toolbar toolbar = ((MyActivity) context).mToolbar;
                toolbar.animate().translationY(0).setDuration(200).start();
            }

            @Override
            public void onScrollPositionChanged(int scrollPosition) {
                mScrollPosition = scrollPosition;
            }
        };


        endlessScrollListener.setScrollPosition(mScrollPosition);

        mRecyclerView.setOnScrollListener(endlessScrollListener);


        expandedImageView = (PhotoDraweeView) mContentView.findViewById(R.id.expanded_image);
        // Clicking the expanded image collapses it, as does the view-tap listener set in
        // zoomImageFromThumb.
        expandedImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unzoomImage();
            }
        });

        Toolbar toolbar = ((MyActivity) context).mToolbar;
        // Starts with the toolbar fully shown in case a scroll listener left it translated away.
        toolbar.setTranslationY(0);



        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);


        // Setup default sort order
        mSortOrder = "hot";

        setEmptyText(getContext().getString(R.string.empty_text));

        // If the adapter has items already, remove progress bar
        if(mAlbumAdapter.getItemCount() > 0) {
            setContentShownNoAnimation(true);
        }

        // Every spring update redraws through render. At rest the translation is cleared and the
        // full expanded height restored; then a resting value of exactly 0 shows the thumbnail and
        // hides the expanded image, while any other resting value keeps the expanded image shown.
        mSpring = SpringSystem.create().createSpring()
                .setSpringConfig(SPRING_CONFIG)
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        render();
                    }

                    @Override
                    public void onSpringAtRest(Spring spring) {
                        expandedImageView.setTranslationY(0);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expandedImageView.getLayoutParams();
                        params.height = startBoundsExpanded.height();
                        expandedImageView.setLayoutParams(params);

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

    @Subscribe
    public void handleSetActionBarTitleEvent(SetActionBarTitleEvent event) {
        setTitle();

        // Besides the title, hides the title text and switches the action bar to list navigation;
        // unregisterView undoes both.
        final AppCompatActivity activity = (AppCompatActivity) getContext();
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    }

    public void setTitle() {
        getActivity().setTitle("Album");
    }

    @Subscribe
    public void handleZoomImageEvent(ZoomImageEvent event) {
        // The event carries the tapped thumbnail view and the link whose image url is loaded into
        // the expanded view.
        zoomImageFromThumb(event.imageView, event.link.getImageUrl());

    }

    private void render() {
        // Moves the expanded image from the thumbnail position and grows its height as the spring goes to 1.
        double value = mSpring.getCurrentValue();

        if (startBoundsThumb != null) {
            // Worked case: thumbnail top 400 and expanded top 100 give maxTranslateY 300, so at
            // value 0.5 the translation is 150. With a 200 px thumbnail, 1000 px content and a
            // 1000 px expanded rect, scaleY runs from 0.2 to 1, so at 0.5 it is 0.6 and the height
            // is 600.
            int maxTranslateY = startBoundsThumb.top - startBoundsExpanded.top;

            float translateY = (float) SpringUtil.mapValueFromRangeToRange(1 - value, 0, 1, 0, maxTranslateY);
            // The starting scale divides the thumbnail height by the whole content view's height,
            // not by the expanded rect's height.
            float scaleY = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, (float) startBoundsThumb.height() / mContentView.getHeight(), 1);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expandedImageView.getLayoutParams();
            params.height = (int) (startBoundsExpanded.height() * scaleY);
            expandedImageView.setLayoutParams(params);
            expandedImageView.setTranslationY(translateY);
        }
    }

    /**
     * Both rectangles are captured before visibility changes and before the spring starts, because
     * render measures every frame against them.
     */
    public void zoomImageFromThumb(final ImageView thumbView, String url) {
        this.mThumbView = thumbView;

        // Set starting bounds (small image thumbnail)
        startBoundsThumb = new Rect();
        thumbView.getGlobalVisibleRect(startBoundsThumb);

        // Set expanded image bounds
        startBoundsExpanded = new Rect();
        expandedImageView.getGlobalVisibleRect(startBoundsExpanded);

        expandedImageView.setPivotY(startBoundsThumb.top);

        expandedImageView.setVisibility(View.VISIBLE);
        thumbView.setVisibility(View.INVISIBLE);

        expandedImageView.setTranslationY(0);


        mSpring.setEndValue(1);

        ((AppCompatActivity) getContext()).getSupportActionBar().hide();


        // Fresco loads the url with animated images autoplaying; once the final image is set, its
        // width and height go to the photo view through update, and a callback without image info
        // or after the view is gone returns early.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        if (imageInfo == null || expandedImageView == null) {
                            return;
                        }
                        expandedImageView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                })
                .build();

        expandedImageView.setController(controller);
        expandedImageView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                unzoomImage();
            }
        });

    }

    public void unzoomImage() {

        // Announces the collapse on the bus, then drives the spring back to 0; the rest listener
        // swaps the thumbnail back in.
        App.bus.post(new UnZoomImageEvent());

        expandedImageView.setTranslationY(0);
        mSpring.setEndValue(0);
        ((AppCompatActivity) getContext()).getSupportActionBar().show();
    }

    @Subscribe
    public void handleBackButtonPressedWhenImageIsZoomedEvent(BackButtonPressedWhenImageIsZoomedEvent event) {
        unzoomImage();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isUnregistered = false;

        screen.takeView(this);

        App.bus.register(this);

        // The saved place is restored only past the first item; scrollToPositionWithOffset puts
        // that item offsetY pixels down, the offset having been measured against the toolbar's
        // bottom in unregisterView.
        if (screen.getFirstVisibleItemPosition() > 0) {
            mRecyclerView.scrollToPosition(screen.getFirstVisibleItemPosition());

            LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
            layoutManager.scrollToPositionWithOffset(screen.getFirstVisibleItemPosition(), (int) screen.getOffsetY());
        }

        // Only the title text is set here; hiding it and list navigation happen when a
        // SetActionBarTitleEvent is received.
        setTitle();

        // The drawer indicator changes only when hideNavigationDrawerIndictator is set, and
        // unregisterView restores it under the same flag.
        if (hideNavigationDrawerIndictator) {
            ((MyActivity) getActivity()).disableNavigationDrawerIndicator();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unregisterView();
    }

    @Override
    public void unregisterView() {

        // The flag makes bus unregistration, action bar restore and state saving run once per
        // attach, whether from detach or from a direct call.
        if (!isUnregistered) {
            isUnregistered = true;
            App.bus.unregister(this);

            final AppCompatActivity activity = (AppCompatActivity) getContext();
            // Reverses handleSetActionBarTitleEvent: title text visible again and standard
            // navigation mode.
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

            if (hideNavigationDrawerIndictator) {
                ((MyActivity) getContext()).enableNavigationDrawerIndicator();
            }

            int firstVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            screen.setFirstVisibleItemPosition(firstVisiblePosition);

            View firstVisibleView = mRecyclerView.getChildAt(0);
            int childPosition = mRecyclerView.getChildPosition(firstVisibleView);

            // If child 0 is not the first visible item, for example first visible 7 with child 0
            // at position 6, child 1 is used; its top minus the toolbar's visible bottom (height
            // plus a negative translation when hidden) becomes offsetY, so a shown 56 px toolbar
            // and a top of 70 save 14.
            if (childPosition != firstVisiblePosition) {
                firstVisibleView = mRecyclerView.getChildAt(firstVisiblePosition - childPosition);
            }

            float offsetY = 0;

            Toolbar toolbar = ((MyActivity) getContext()).mToolbar;

            if (firstVisibleView != null) {
                offsetY = firstVisibleView.getTop() - (toolbar.getHeight() + toolbar.getTranslationY());

            }

            screen.setOffsetY(offsetY);

            screen.setScrollPosition(mScrollPosition);

            // discardView is inside the once-only block, so the screen is released on either path,
            // and only after its saved state has been written.
            screen.discardView(this);
        }
    }
}
