/*
 * Feeds a RecyclerView of link cards for a SubredditScreen from a list of Thing items that are
 * cast to LinkThing. getItemViewType picks one of five row kinds: album, image, text-only, empty
 * placeholder or loading footer. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the title, subtitle and comment count. Every card holder extends
 * ViewHolderNoImage, whose click listeners read the Link stored by the latest bind, so that Link
 * must be set before a tap can be handled. The overflow menu, comment dialog and comment screen go
 * through static helpers that cast the view's Context to the hosting activity types.
 */
package com.fennonor.reddit.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.actions.GoToAddCommentTask;
import com.fennonor.reddit.events.ZoomImageEvent;
import com.fennonor.reddit.fragment.AddCommentDialogFragment;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.model.LinkThing;
import com.fennonor.reddit.model.Thing;
import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.screen.CommentScreen;
import com.fennonor.reddit.screen.Direction;
import com.fennonor.reddit.screen.SignInScreen;
import com.fennonor.reddit.screen.SubredditScreen;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.utils.CommonActions;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class LinkAdapter extends BaseLinkAdapter {
    /**
     * Reset to 1 by setItems and not otherwise read in this class.
     */
    private int mLastPosition = 1;
    /**
     * When true, getItemCount adds one extra row past the data, which getItemViewType reports as
     * the loading footer.
     */
    private boolean showLoadingView = false;

    /**
     * Row kinds returned by getItemViewType. onCreateViewHolder inflates the progress row for any
     * value it does not match.
     */
    public final int VIEW_TYPE_ALBUM = 0;
    public final int VIEW_TYPE_LOADING = 1;
    public final int VIEW_TYPE_EMPTY = 2;

    private static final int VIEW_TYPE_NO_IMAGE = 3;
    private static final int VIEW_TYPE_IMAGE = 4;

    /**
     * Holds the caller's list itself after setItems, so appendItems and clear change that same
     * list.
     */
    private List<Thing> items;

    private final SubredditScreen screen;

    public LinkAdapter(SubredditScreen screen) {
        super();
        this.screen = screen;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // An empty list with no loading flag still yields 1, so the empty placeholder row is
        // shown. With the flag set and no items the count is also 1, and getItemViewType turns
        // position 0 into the empty row, not the loading row.
        return (showLoadingView) ? items.size() + 1 :
            (items == null || items.size() == 0) ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // The empty check comes before the position check, so an empty list never produces a
        // loading footer.
        if (items == null || items.size() == 0) type = VIEW_TYPE_EMPTY;
        else if (position < items.size()) {
            LinkThing linkItem = (LinkThing)items.get(position);
            Link item = linkItem.data;

            // An album needs an album id, loaded album data and at least two images. A one-image
            // album falls through to the image or no-image rules.
            boolean album = item.getImgurAlbumId() != null && item.imgurAlbum != null &&
                item.imgurAlbum.data != null && item.imgurAlbum.data.size() >= 2;

            // Without an album, a blank image URL or the literal "self" or "default" gives a
            // text-only card. For example, a non-album link with image URL "self" is NO_IMAGE,
            // while a single-image album with a real URL is IMAGE.
            type = (!album &&
                (StringUtils.isBlank(item.getImageUrl()) ||
                    item.getImageUrl().equals("self") ||
                    item.getImageUrl().equals("default"))) ? VIEW_TYPE_NO_IMAGE
                : (album) ? VIEW_TYPE_ALBUM: VIEW_TYPE_IMAGE;
        } else {
            type = VIEW_TYPE_LOADING;
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_IMAGE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.link_card_image, parent, false);
            viewHolder = new ViewHolderImage(v);
        } else if (viewType == VIEW_TYPE_NO_IMAGE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.link_card_no_image, parent, false);
            viewHolder = new ViewHolderNoImage(v);
        } else if (viewType == VIEW_TYPE_ALBUM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.link_card_album, parent, false);
            viewHolder = new ViewHolderAlbum(v);
        } else if (viewType == VIEW_TYPE_EMPTY) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty, parent, false);
            viewHolder = new EmptyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_row, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // Uses the Thing's hashCode as the row id. An empty list returns 0 for the placeholder
        // row.
        return (items.size() == 0) ? 0 : items.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        Context context = h.itemView.getContext();

        // The type is recomputed from the data, so placeholder and loading rows skip all binding
        // below.
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_IMAGE || type == VIEW_TYPE_NO_IMAGE || type == VIEW_TYPE_ALBUM) {
            // The casts hold because the album and image holders both extend ViewHolderNoImage.
            ViewHolderNoImage holder = (ViewHolderNoImage)h;
            LinkThing linkItem = (LinkThing)items.get(position);

            Link item = linkItem.data;
            // Holders are recycled, so the Link and screen must be set on every bind. The click
            // listeners read these fields at tap time.
            holder.setLink(item);
            holder.setScreen(screen);

            // Only one marker is added, checked in this order: pinned wins over YouTube, which
            // wins over gifv. For stickied "Hello", the text becomes the pushpin glyph, two
            // spaces, then "Hello". Only the first character gets the icon font and colour span.
            if (item.stickied) {
                SpannableStringBuilder titleText = new SpannableStringBuilder();
                titleText.append(context.getResources().getString(R.string.icon_pushpin));
                titleText.append("  ");
                titleText.append(item.title);
                // The range 0..1 covers only the first character, so the icon string resource is
                // assumed to be a single char.
                titleText.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(),
                        "fontawesome-webfont.ttf")), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                titleText.setSpan(new ForegroundColorSpan(AndroidUtils.getColorFromAttribute
                                (context, R.attr.stickied_image)), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.title.setText(titleText);
            } else if (item.isYoutubeLink()) {
                SpannableStringBuilder titleText = new SpannableStringBuilder();
                titleText.append(context.getResources().getString(R.string.icon_youtube_play));
                titleText.append("  ");
                titleText.append(item.title);
                // Same layout as the pinned title, but with no colour span, so the icon keeps the
                // title's text colour.
                titleText.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(),
                        "fontawesome-webfont.ttf")), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.title.setText(titleText);
            } else if (item.isImageGifv()) {
                SpannableStringBuilder titleText = new SpannableStringBuilder();
                titleText.append(context.getResources().getString(R.string.icon_play_circle));
                titleText.append("  ");
                titleText.append(item.title);
                titleText.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(),
                        "fontawesome-webfont.ttf")), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.title.setText(titleText);
            } else {
                holder.title.setText(item.title);
            }

            SpannableStringBuilder builder = item.getSubtitle(context);
            holder.subtitle.setText(builder, TextView.BufferType.SPANNABLE);

            // For 12 comments this builds the comment icon glyph, two spaces, then "12 comments".
            // As in the titles, the icon font covers only index 0.
            SpannableStringBuilder commentsText = new SpannableStringBuilder();
            commentsText.append(context.getResources().getString(R.string.icon_comment));
            commentsText.append("  ");
            commentsText.append(Integer.toString(item.numComments));
            commentsText.append(" comments");
            commentsText.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(),
                    "fontawesome-webfont.ttf")), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.comments.setText(commentsText);

            if (type == VIEW_TYPE_IMAGE) {
                // Image loading goes through the inherited setImageForWidth helper with 0 as its
                // width argument.
                setImageForWidth(item, 0, ((ViewHolderImage) h).imageView);
            } else if (type == VIEW_TYPE_ALBUM) {
                ViewHolderAlbum albumHolder = (ViewHolderAlbum)h;
                // A recycled album holder still holds the previous link's photos, so they are
                // cleared before the new album is added.
                albumHolder.albumLayout.removeAllViews();
                addPhotosToAlbumLayout(context, albumHolder.albumLayout, item.imgurAlbum);
            }
        }
    }

    /**
     * Album card. A tap on the photo area asks the screen to show the album for the Link bound at
     * that moment.
     */
    private class ViewHolderAlbum extends ViewHolderNoImage {
        private RelativeLayout albumLayout;
        private View imageViewFrame;

        public ViewHolderAlbum(View v) {
            super(v);

            albumLayout = (RelativeLayout) itemView.findViewById(R.id.link_album_layout);
            imageViewFrame = itemView.findViewById(R.id.link_image_frame);

            albumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkAdapter.this.screen.showAlbum(item, item.imgurAlbum);
                }
            });
        }
    }

    private class ViewHolderImage extends ViewHolderNoImage {
        private SimpleDraweeView imageView;
        private View imageViewFrame;

        public ViewHolderImage(View v) {
            super(v);

            imageView = (SimpleDraweeView) itemView.findViewById(R.id.link_image);
            imageViewFrame = itemView.findViewById(R.id.link_image_frame);

            // On Lollipop and later, the touch point is passed to the frame's drawable hotspot so
            // its feedback starts where the finger is. Returning false lets the click listener
            // below still fire.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        imageViewFrame.drawableHotspotChanged(event.getX(), event
                                .getY());
                    }
                    return false;
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // YouTube links open the video at its start time. Any other image posts a
                    // ZoomImageEvent on the app bus carrying this view and the Link.
                    if (item.isYoutubeLink()) {
                        CommonActions.handleYoutubeClick(item.getYoutubeVideoId(),
                                item.getYoutubeStartTime(), (AppCompatActivity) v.getContext());
                    } else {
                        App.bus.post(new ZoomImageEvent(imageView, item));
                    }
                }
            });
        }
    }

    /**
     * Base holder for all three card layouts. It finds the shared views and wires the layout,
     * comments and overflow listeners once per holder.
     */
    public static class ViewHolderNoImage extends RecyclerView.ViewHolder {
        public Link item;
        private TextView title;
        private TextView subtitle;
        private TextView comments;
        private View linkLayout;
        private ImageView overflowView;
        private SubredditScreen screen;

        public ViewHolderNoImage(View itemView) {
            super(itemView);

            title = (TextView)itemView.findViewById(R.id.link_title);
            // If a layout has no link title view, construction stops here, leaving the other views
            // null and no listeners attached.
            if (title == null) return;

            subtitle = (TextView)itemView.findViewById(R.id.link_subtitle);
            comments = (TextView)itemView.findViewById(R.id.link_comments);
            linkLayout = itemView.findViewById(R.id.link_layout);
            overflowView = (ImageView) itemView.findViewById(R.id.overflow);

            overflowView.setImageDrawable(AndroidUtils.getTintedDrawable
                    (itemView.getContext(), R.drawable.ic_action_overflow,
                            R.attr.text_secondary));

            // The height is unknown until layout, so this waits for the first pre-draw with a
            // positive height. It then sets the width equal to the height to make the overflow
            // icon square and removes itself so it runs once. Returning true lets that frame draw.
            overflowView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (overflowView.getHeight() > 0) {
                        overflowView.getViewTreeObserver().removeOnPreDrawListener(this);
                        overflowView.getLayoutParams().width = overflowView.getHeight();
                        overflowView.requestLayout();
                    }
                    return true;
                }
            });

            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tap routing order: YouTube player, then the comment screen for self posts,
                    // then cross-post display, then the screen's normal link handling.
                    if (item.isYoutubeLink()) {
                        CommonActions.handleYoutubeClick(item.getYoutubeVideoId(),
                                item.getYoutubeStartTime(),
                                (AppCompatActivity) itemView.getContext());
                    } else if (item.isSelf) {
                        displayComments(item, itemView.getContext());
                    } else if (item.isCrossPost()) {
                        CommonActions.displayCrossPost(item,
                                (MyActivity)itemView.getContext());
                    } else {
                        screen.handleClickForNormalLink(item);
                    }
                }
            });

            comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayComments(item, itemView.getContext());
                }
            });

            overflowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLinkOverflowActions(v, item);
                }
            });
        }

        public void setLink(Link link) {
            item = link;
        }

        public void setScreen(SubredditScreen screen) {
            this.screen = screen;
        }
    }

    /**
     * Builds a popup menu whose vote and favorite titles reflect the Link's current state, then
     * performs the chosen action.
     */
    private static void showLinkOverflowActions(final View v, final Link link) {
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.inflate(R.menu.comment_link_menu);
        // likes is a tri-state Boolean. TRUE offers "cancel upvote", while FALSE or null offers
        // "upvote".
        if (link.likes != null && !link.likes.equals(Boolean.FALSE)) {
            popupMenu.getMenu().findItem(R.id.menu_item_upvote).setTitle(v.getContext()
                    .getResources().getString(R.string.cancel_upvote));
        } else { // if null likes or likes == false
            popupMenu.getMenu().findItem(R.id.menu_item_upvote).setTitle(v.getContext()
                    .getResources().getString(R.string.upvote));
        }

        // Mirrors the upvote check: FALSE offers "cancel downvote", while TRUE or null offers
        // "downvote".
        if (link.likes != null && !link.likes.equals(Boolean.TRUE)) {
            popupMenu.getMenu().findItem(R.id.menu_item_downvote).setTitle(v.getContext()
                    .getResources().getString(R.string.cancel_downvote));
        } else { // if null likes or likes == true
            popupMenu.getMenu().findItem(R.id.menu_item_downvote).setTitle(v.getContext()
                    .getResources().getString(R.string.downvote));
        }

        if (!link.saved) {
            popupMenu.getMenu().findItem(R.id.menu_item_favorite).setTitle(v.getContext()
                    .getResources().getString(R.string.favorite));
        } else {
            popupMenu.getMenu().findItem(R.id.menu_item_favorite).setTitle(v.getContext()
                    .getResources().getString(R.string.unfavorite));
        }

        popupMenu.getMenu().findItem(R.id.menu_item_user_profile)
                .setTitle(link.author + "'s profile");

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each handled case sets success to true except the user profile entry, so the
                // listener returns false for that one and for unmatched ids.
                boolean success = false;
                switch(item.getItemId()) {
                    case R.id.menu_item_browser:
                        success = true;
                        CommonActions.openUrl(v.getContext(), link.getPermaLink());
                        break;
                    case R.id.menu_item_add_comment:
                        success = true;
                        addComment(link, (AppCompatActivity)v.getContext());
                        break;
                    case R.id.menu_item_share:
                        success = true;
                        CommonActions.shareUrl(v.getContext(), link.getPermaLink(), link.title);
                        break;
                    case R.id.menu_item_upvote:
                        success = true;
                        CommonActions.upvote((Activity) v.getContext(), link.name, link);
                        break;
                    case R.id.menu_item_downvote:
                        success = true;
                        CommonActions.downvote((Activity) v.getContext(), link.name, link);
                        break;
                    case R.id.menu_item_favorite:
                        success = true;
                        // The local saved flag is flipped right after the request, so the next
                        // time the menu opens it shows the opposite title.
                        if (!link.saved) {
                            CommonActions.favorite((Activity) v.getContext(), link.name);
                            link.saved = true;
                        } else {
                            CommonActions.unfavorite((Activity) v.getContext(), link.name);
                            link.saved = false;
                        }
                        break;
                    case R.id.menu_item_copy_url:
                        success = true;
                        CommonActions.copyToClipboard(v.getContext(), link.getPermaLink());
                        // Shows a short confirmation once the permalink has been copied.
                        Toast.makeText(v.getContext(), R.string.url_clipboard,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.menu_item_user_profile:
                        CommonActions.viewUserProfile((Activity) v.getContext(), link.author);
                        break;
                }
                return success;
            }
        });

        popupMenu.show();
    }

    /**
     * With no active sign-in, a sign-in screen is pushed carrying a GoToAddCommentTask for this
     * link's name. Otherwise the reply dialog opens, with the link's name passed under the "id"
     * key.
     */
    private static void addComment(Link link, AppCompatActivity activity) {
        if (App.getActiveSignIn() == null) {
            SignInScreen signInScreen = new SignInScreen();
            signInScreen.setAction(new GoToAddCommentTask(link.name));

            // The screen is added to the Backstack before it is shown, matching displayComments.
            // The cast requires the activity to be a MyActivity.
            Backstack.getInstance().addScreen(signInScreen);
            ((MyActivity)activity).setCurrentScreen(signInScreen, Direction.FORWARD);
        } else {
            FragmentManager fm = activity.getSupportFragmentManager();
            AddCommentDialogFragment replyDialog = new AddCommentDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", link.name);
            replyDialog.setArguments(bundle);
            replyDialog.show(fm, "fragment_reply");
        }
    }

    /**
     * Opens the comment screen for the Link by pushing it onto the Backstack and showing it with a
     * forward transition. The Context must be a MyActivity or the cast fails.
     */
    private static void displayComments(final Link item, final Context context) {
        CommentScreen commentScreen = new CommentScreen(item, context);
        Backstack.getInstance().addScreen(commentScreen);
        ((MyActivity)context).setCurrentScreen(commentScreen, Direction.FORWARD);
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Both loading toggles refresh the whole list, so the footer row count is recomputed from
     * showLoadingView.
     */
    public void addLoadingView() {
        showLoadingView = true;
        notifyDataSetChanged();
    }

    public void removeLoadingView() {
        showLoadingView = false;
        notifyDataSetChanged();
    }

    /**
     * Replaces the data reference without copying, then refreshes everything.
     */
    public void setItems(List<Thing> list) {
        items = list;
        mLastPosition = 1;
        notifyDataSetChanged();
    }

    public void appendItems(List<Thing> list) {
        // Drops from the incoming list anything already present, judged by equals, so re-fetched
        // items are not duplicated. This mutates the caller's list.
        list.removeAll(items);
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public String getLastItemId() {
        // Returns the name of the last Link, or null when there are no items.
        return (items.size() == 0) ? null :
                ((LinkThing)items.get(items.size() - 1)).data.name;
    }

    public List<Thing> getItems() {
        return items;
    }
}
