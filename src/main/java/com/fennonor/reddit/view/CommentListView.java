/*
 * Displays a comment thread in a RecyclerView backed by CommentAdapter. On attach, it hides the
 * action bar and registers on the event bus. It also requests comments when the screen has no link
 * yet or the adapter holds only one item. Bus events then feed the adapter: a full comment list
 * (filtered by the screen's current sort order), extra "more" comments, collapse and expand
 * requests, and a locally built placeholder for a just-posted comment, later filled in from the
 * server response. Collapsing first animates row heights and only then tells the adapter to
 * collapse. Image zoom events are passed to the ZoomProgressFrameLayout base.
 */
package com.fennonor.reddit.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.adapter.CommentAdapter;
import com.fennonor.reddit.events.AddCommentEvent;
import com.fennonor.reddit.events.BackButtonPressedWhenImageIsZoomedEvent;
import com.fennonor.reddit.events.CollapseCommentEvent;
import com.fennonor.reddit.events.CommentsAvailableEvent;
import com.fennonor.reddit.events.ExpandCommentEvent;
import com.fennonor.reddit.events.ZoomImageEvent;
import com.fennonor.reddit.model.AddCommentResponse;
import com.fennonor.reddit.model.Comment;
import com.fennonor.reddit.model.CommentItem;
import com.fennonor.reddit.model.CommentThing;
import com.fennonor.reddit.model.MoreCommentsAvailableEvent;
import com.fennonor.reddit.model.NestedComment;
import com.fennonor.reddit.rest.RestSingleton;
import com.fennonor.reddit.screen.BaseScreenView;
import com.fennonor.reddit.screen.CommentScreen;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommentListView extends ZoomProgressFrameLayout implements BaseScreenView {
    private RecyclerView mRecyclerView;
    private CommentAdapter mCommentAdapter;
    private final CommentScreen screen;
    private boolean isUnregistered;

    public CommentListView(Context context, final CommentScreen screen) {
        super(context);
        this.screen = screen;

        LayoutInflater.from(context).inflate(R.layout.comments, this, true);

        mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with the screen's link, which may be null; the data request happens
        // later in onAttachedToWindow.
        mCommentAdapter = new CommentAdapter(getContext(), screen.getLink(), null, screen);
        mRecyclerView.setAdapter(mCommentAdapter);

        setupZoom();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isUnregistered = false;
        // Content is shown at once without the base class's fade, and the list itself fills in
        // when comments arrive.
        setContentShownNoAnimation(true);

        screen.takeView(this);
        App.bus.register(this);
        ((MyActivity)getContext()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((MyActivity)getContext()).getSupportActionBar().hide();

        ((MyActivity)getContext()).disableNavigationDrawerIndicator();

        // Without a link, comments are requested by link id with no author. With a link, a
        // one-item adapter is treated as having no comments loaded yet, so they are requested with
        // the link's id and author.
        if (screen.getLink() == null) {
            RestSingleton.getInstance().getComments(screen.getLinkId(), screen.getCommentId(), null, screen.getSortOrder());
        } else if (mCommentAdapter.getItemCount() == 1) {
            RestSingleton.getInstance().getComments(screen.getLink().id, screen.getCommentId(), screen.getLink().author, screen.getSortOrder());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterView();
    }

    @Subscribe
    public void handleCommentsAvailableEvent(CommentsAvailableEvent event) {
        // Events for another sort order are ignored, such as a response to a request made before
        // setSortOrder switched orders.
        if (event.sortOrder.equals(screen.getSortOrder())) {
            // A link that is missing or has no URL is replaced by the one delivered with the
            // comments, and the adapter gets it too.
            if (screen.getLink() == null || screen.getLink().url == null) {
                screen.setLink(event.link);
                mCommentAdapter.setLink(screen.getLink());
            }

            mCommentAdapter.setItems(event.comments);

            mRecyclerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    @Subscribe
    public void handleMoreCommentsAvailableEvent(MoreCommentsAvailableEvent event) {
        try {
            // A NullPointerException thrown while adding is printed and otherwise ignored.
            mCommentAdapter.addMoreComments(event.comments, event.moreItem);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void handleCollapseCommentEvent(final CollapseCommentEvent event) {
        List<Animator> collapseAnimations = new ArrayList<>();
        final List<View> collapseViews = new ArrayList<>();

        // Visible rows are scanned in order. The row tagged with the collapsed item shrinks to 107
        // pixels. Rows after it with greater depth shrink to 0, and the first later row not deeper
        // ends the scan. Example: the target is depth 1 at child 2, children 3 and 4 are depth 2,
        // and child 5 is depth 1. Then 2 goes to 107, 3 and 4 go to 0, and the loop stops at 5.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            final View view = mRecyclerView.getChildAt(i);
            if (view.getTag() != null && view.getTag().equals(event.commentItem)) {
                collapseViews.add(view);
                // A hardware layer is used during the animation except for CommentView rows with a
                // table and rows 4096 pixels or taller.
                if ((!(view instanceof CommentView) || !((CommentView)view).isTable()) && view.getHeight() < 4096) view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
                ValueAnimator collapseAnimation = slideAnimator(view.getHeight(), 107, view);
                collapseAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((CommentView)view).animateMoreView();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                collapseAnimations.add(collapseAnimation);
            } else if (collapseAnimations.size() > 0 && ((CommentItem) view.getTag()).depth > event.commentItem.depth) {
                collapseViews.add(view);
                if ((!(view instanceof CommentView) || !((CommentView)view).isTable()) && view.getHeight() < 4096) view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
                ValueAnimator collapseAnimation = slideAnimator(view.getHeight(), 0, view);
                collapseAnimations.add(collapseAnimation);
            } else if (collapseAnimations.size() > 0) {
                break;
            }
        }

        if (collapseAnimations != null) {
            // All collected height animations run together over 250 ms with an accelerating curve.
            AnimatorSet set = new AnimatorSet();
            set.setDuration(250);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each animated row has a fixed pixel height from the animator; resetting it
                    // to MATCH_PARENT, alpha and layer type before the adapter collapses the item
                    // keeps reused rows from keeping those values.
                    for (View collapseView : collapseViews) {
                        collapseView.setAlpha(1f);
                        collapseView.setLayerType(View.LAYER_TYPE_NONE, null);
                        ViewGroup.LayoutParams params = collapseView.getLayoutParams();
                        if (params != null && params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            collapseView.setLayoutParams(params);
                        }
                    }
                    mCommentAdapter.collapseComment(event.commentItem);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.playTogether(collapseAnimations);
            set.setInterpolator(new AccelerateInterpolator());
            set.start();
        }
    }

    @Subscribe
    public void handleExpandCommentEvent(ExpandCommentEvent event) {
        mCommentAdapter.expandComment(event.commentItem);
    }

    /**
     * The animator writes its current integer straight into the view's layout height on every
     * frame.
     */
    private ValueAnimator slideAnimator(int start, int end, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void unregisterView() {
        // The flag keeps a second call, for example from onDetachedFromWindow after an explicit
        // unregister, from unregistering from the bus twice.
        if (!isUnregistered) {
            isUnregistered = true;
            ((MyActivity) getContext()).enableNavigationDrawerIndicator();
            ((MyActivity)getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
            ((MyActivity)getContext()).getSupportActionBar().show();
            App.bus.unregister(this);
            screen.discardView(this);
        }
    }

    public void setSortOrder() {
        // A fresh adapter drops the comments of the old order, so the same fetch rule as on attach
        // applies again.
        mCommentAdapter = new CommentAdapter(getContext(), screen.getLink(), null, screen);
        mRecyclerView.setAdapter(mCommentAdapter);

        if (screen.getLink() == null) {
            RestSingleton.getInstance().getComments(screen.getLinkId(), screen.getCommentId(), null, screen.getSortOrder());
        } else if (mCommentAdapter.getItemCount() == 1) {
            RestSingleton.getInstance().getComments(screen.getLink().id, screen.getCommentId(), screen.getLink().author, screen.getSortOrder());
        }
    }

    @Subscribe
    public void handleAddCommentEvent(AddCommentEvent event) {
        // A placeholder comment is built from the signed-in user and the typed body so it shows at
        // once; link fields and timestamps are set only when the link is known.
        NestedComment ghostComment = new NestedComment();
        ghostComment.author = App.getActiveSignIn().username;
        ghostComment.body = event.commentBody;
        if (screen.getLink() != null) {
            ghostComment.linkAuthor = screen.getLink().author;
            ghostComment.linkTitle = screen.getLink().title;
            ghostComment.subreddit = screen.getLink().subreddit;
            ghostComment.subredditId = screen.getLink().subredditId;
            // Both timestamps are in seconds since the epoch: milliseconds divided by 1000.
            ghostComment.created = new Date().getTime() / 1000;
            ghostComment.createdUtc = Calendar.getInstance().getTimeInMillis() / 1000;
        }


        Comment comment = new Comment(ghostComment, App.getActiveSignIn().username, 0);
        comment.depth = 1;

        // An id equal to "t3_" plus the link id means a reply to the post itself, added as a
        // top-level comment; any other id is the parent comment being replied to.
        if (event.id.equals("t3_" + screen.getLinkId())) {
            mCommentAdapter.addPostedComment(comment);
        } else {
            mCommentAdapter.addPostedReply(comment, event.id);
        }
    }

    @Subscribe
    public void handleAddCommentResponse(AddCommentResponse event) {
        // The first returned thing is taken as the posted comment, and its details are added to
        // the placeholder already in the adapter.
        CommentThing thing = (CommentThing) event.dataResponse.data.things.get(0);
        Comment comment = new Comment(thing.data, thing.data.linkAuthor, 1);
        mCommentAdapter.addDetailToPostedComment(comment);
    }

    @Override
    @Subscribe
    public void handleZoomImageEvent(ZoomImageEvent event) {
        // Zoom handling is inherited from the base layout; the @Subscribe here lets the bus
        // deliver the event to this view.
        useZoomImageEvent(event);
    }

    @Override
    @Subscribe
    public void handleBackButtonPressedWhenImageIsZoomedEvent(BackButtonPressedWhenImageIsZoomedEvent event) {
        unzoomImage();
    }
}
