/*
 * Displays a post's comment thread in a RecyclerView: adapter position 0 is a header built from
 * the Link, or a progress row while no Link is set, and every later position shows one
 * CommentItem. Two lists are kept in step: items holds the rows currently visible, and allItems
 * holds the whole flattened tree in display order, including descendants hidden under collapsed
 * comments. Collapsing and expanding walk allItems by depth and remove from or reinsert into
 * items. Posted comments and replies go into both lists. The header also wires voting, saving,
 * sharing, sort order and the add-comment flow.
 */
package com.fennonor.reddit.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.actions.GoToAddCommentTask;
import com.fennonor.reddit.events.ZoomImageEvent;
import com.fennonor.reddit.fragment.AddCommentDialogFragment;
import com.fennonor.reddit.model.Comment;
import com.fennonor.reddit.model.CommentItem;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.model.More;
import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.screen.CommentScreen;
import com.fennonor.reddit.screen.Direction;
import com.fennonor.reddit.screen.SignInScreen;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.utils.CommonActions;
import com.fennonor.reddit.utils.MarkdownUtils;
import com.fennonor.reddit.view.CommentView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Comment row for adapter position p is items.get(p - 1), since position 0 is reserved for the
 * header or loading row.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private final CommentScreen screen;
    /**
     * Header row held between binding and the first data load, so setItems can hide its progress
     * indicator once comments arrive; null at any other time.
     */
    private View headerView;
    private Context mContext;
    /**
     * Rows shown on screen; collapseComment removes descendants of a collapsed comment from this
     * list only.
     */
    private List<CommentItem> items = new ArrayList<>();
    /**
     * Every loaded row in tree order, where each comment's descendants follow it directly with a
     * greater depth. collapseComment and expandComment rely on that contiguity.
     */
    private List<CommentItem> allItems = new ArrayList<>();
    private final int VIEW_TYPE_COMMENT = 0;
    private final int VIEW_TYPE_HEADER = 1;
    private final int VIEW_TYPE_LOADING = 2;
    private Link mLink;
    private final String mTransitionUUID;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public CommentAdapter(Context context, Link link, String transitionUUID, CommentScreen screen) {
        mContext = context;
        mLink = link;
        mTransitionUUID = transitionUUID;
        this.screen = screen;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header or loading spinner, so an empty list still yields a count
        // of 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header once mLink is non-null and a loading row before that; every
        // other position is a comment.
        return position > 0 ? VIEW_TYPE_COMMENT : (mLink != null ? VIEW_TYPE_HEADER : VIEW_TYPE_LOADING);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ViewHolder holder;

        if (viewType == VIEW_TYPE_COMMENT) {
            // Each comment view is given the Link current at creation time.
            view = new CommentView(mContext, mLink);
            holder = new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_HEADER) {
            view = getHeaderView(parent, mLink);
            holder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_row_large, parent, false);
            holder = new ViewHolder(view);
        }

        return holder;
    }

    /**
     * Inflates and fills the header: title with click routing, subtitle, selftext as plain text or
     * a table, optional preview image, sort spinner, an optional full-thread button and the
     * animated add-comment button. All listeners capture the given link.
     */
    private View getHeaderView(final ViewGroup parent, final Link link) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comments_header, parent, false);

        final TextView mLinkTitle = (TextView) view.findViewById(R.id.link_title);
        TextView mLinkSubtitle = (TextView) view.findViewById(R.id.link_subtitle);
        TextView mLinkSelftext = (TextView) view.findViewById(R.id.link_selftext);
        LinearLayout mLinkSelftextTableLinearLayout = (LinearLayout) view.findViewById(R.id.link_selftext_table);
        ImageView mOverFlowView = (ImageView) view.findViewById(R.id.overflow);
        mOverFlowView.setImageDrawable(AndroidUtils.getTintedDrawable(parent.getContext(), R.drawable.ic_action_overflow, R.attr.text_secondary));
        mOverFlowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeaderActions(v, link);
            }
        });

        final SimpleDraweeView mLinkImage = (SimpleDraweeView) view.findViewById(R.id.link_image);

        // For stickied posts the title starts with the pushpin icon string and two spaces. The two
        // spans cover index 0 to 1, one character, giving it the icon font and the stickied
        // colour.
        if (!link.stickied) {
            mLinkTitle.setText(Html.fromHtml(link.title));
        } else {
            String stickyImageStr = parent.getContext().getResources().getString(R.string.icon_pushpin);
            SpannableStringBuilder titleText = new SpannableStringBuilder();
            titleText.append(stickyImageStr);
            titleText.append("  ");
            titleText.append(Html.fromHtml(link.title));
            titleText.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(parent.getContext().getAssets(), "fontawesome-webfont.ttf")), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            titleText.setSpan(new ForegroundColorSpan(AndroidUtils.getColorFromAttribute(parent.getContext(), R.attr.stickied_image)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mLinkTitle.setText(titleText);
        }

        // Title clicks are routed by the first case that matches, in this order: YouTube, self
        // post, cross-post, then an ordinary link. The image gets a listener only in the YouTube
        // and ordinary cases.
        if (link.isYoutubeLink()) {
            mLinkTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonActions.handleYoutubeClick(link.getYoutubeVideoId(), link.getYoutubeStartTime(), (AppCompatActivity) parent.getContext());
                }
            });
            mLinkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonActions.handleYoutubeClick(link.getYoutubeVideoId(), link.getYoutubeStartTime(), (AppCompatActivity) parent.getContext());
                }
            });
        } else if (link.isSelf) {
            mLinkTitle.setOnClickListener(null);
        } else if (link.isCrossPost()) {
            mLinkTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonActions.displayCrossPost(link, (MyActivity) parent.getContext());
                }
            });
        } else {
            // An ordinary link's title is clickable only when it has a URL. Its image posts a
            // ZoomImageEvent on the bus in either case.
            if (link.url != null) {
                mLinkTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        screen.handleClickForNormalLink(link);
                    }
                });
            }
            mLinkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.bus.post(new ZoomImageEvent(mLinkImage, link));
                }
            });
        }
        SpannableStringBuilder builder = link.getSubtitle(parent.getContext());

        mLinkSubtitle.setText(builder, TextView.BufferType.SPANNABLE);

        // Selftext containing a table is rendered into the LinearLayout, and the TextView is
        // hidden. Other selftext becomes a spannable with links, and LinkMovementMethod makes
        // those links respond to taps. Every branch clears the table layout first.
        if (StringUtils.isNotBlank(link.selftext)) {
            String selftextMarkdown = link.selftext;
            if (MarkdownUtils.hasTable(selftextMarkdown)) {
                mLinkSelftext.setVisibility(View.GONE);
                mLinkSelftextTableLinearLayout.removeAllViews();
                mLinkSelftextTableLinearLayout.setVisibility(View.VISIBLE);
                MarkdownUtils.addTableToLinearLayout(selftextMarkdown, mLinkSelftextTableLinearLayout, mContext);
            } else {
                mLinkSelftext.setVisibility(View.VISIBLE);
                mLinkSelftextTableLinearLayout.removeAllViews();
                mLinkSelftextTableLinearLayout.setVisibility(View.GONE);
                mLinkSelftext.setText(MarkdownUtils.markDownToSpannableWithLinks(mContext, selftextMarkdown));
                mLinkSelftext.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            mLinkSelftext.setVisibility(View.GONE);
            mLinkSelftextTableLinearLayout.removeAllViews();
            mLinkSelftextTableLinearLayout.setVisibility(View.GONE);
        }

        // A blank image URL, or one equal to "self" or "default", counts as no image. The image is
        // then hidden and the container gets 24dp of bottom padding instead.
        if (!StringUtils.isNotBlank(link.getImageUrl()) || link.getImageUrl().equals("self") || link.getImageUrl().equals("default")) {
            view.findViewById(R.id.comment_header_container).setPadding(0, 0, 0,
                    (int) AndroidUtils.convertDpToPixel(24, parent.getContext()));
            mLinkImage.setVisibility(View.GONE);
        } else {
            // The listener removes itself on first use, so the controller is built once, and it
            // returns true so that frame still draws.
            mLinkImage.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Wait for layout so the image URL can be chosen for the view's width.
                            mLinkImage.getViewTreeObserver().removeOnPreDrawListener(this);
                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setUri(Uri.parse(link.getImageUrl(mLinkImage.getWidth())))
                                    .setAutoPlayAnimations(true)
                                    .build();
                            mLinkImage.setController(controller);

                            return true;
                        }
                    }
            );

            mLinkImage.setVisibility(View.VISIBLE);
            view.findViewById(R.id.comment_header_container).setPadding(0, 0, 0, 0);
        }
        Spinner sortSpinner = (Spinner) view.findViewById(R.id.comment_sort_spinner);
        // The spinner position indexes this array, so the string sent to setSortOrder depends on
        // this order.
        final String[] dropdownValues = new String[]{"confidence",
                "top",
                "new",
                "hot",
                "controversial",
                "old",
                "random",
                "qa"};
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<>(parent.getContext(), R.layout.spinner_item, dropdownValues);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(dataAdapter);

        // Preselects the screen's current sort order. If it matches no entry, the spinner keeps
        // its default first item. This runs before the selection listener is attached.
        for (int i = 0; i < dropdownValues.length; i++) {
            if (dropdownValues[i].equals(screen.getSortOrder())) {
                sortSpinner.setSelection(i);
                break;
            }
        }

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                screen.setSortOrder(dropdownValues[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A non-null comment id means only one comment's thread is shown. The button opens a new
        // CommentScreen for the whole post, built from the Link when the screen has one and from
        // the link id otherwise, and pushes it forward on the Backstack.
        if (screen.getCommentId() != null) {
            View fullCommentsView = view.findViewById(R.id.full_comments);
            fullCommentsView.setVisibility(View.VISIBLE);
            fullCommentsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentScreen newScreen;
                    if (screen.getLink() != null) {
                        newScreen = new CommentScreen(screen.getLink(), mContext);
                    } else {
                        newScreen = new CommentScreen(screen.getLinkId(), mContext);
                    }
                    Backstack.getInstance().addScreen(newScreen);
                    ((MyActivity) mContext).setCurrentScreen(newScreen, Direction.FORWARD);
                }
            });
        }

        View fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addComment(link);
            }
        });
        // The button starts at scale 0 and grows to full size over 200 ms after a 550 ms delay.
        // Both animate() calls configure the view's single property animator, so X and Y scale
        // together.
        fab.setScaleX(0f);
        fab.setScaleY(0f);
        fab.animate()
                .scaleX(1f)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .setStartDelay(550);
        fab.animate()
                .scaleY(1f)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .setStartDelay(550);
        return view;
    }

    /**
     * Builds the header overflow menu. Titles are set from the link's current vote and save state,
     * and each item runs the matching CommonActions call.
     */
    private void showHeaderActions(final View v, final Link link) {
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.inflate(R.menu.comment_link_menu);

        // likes has three states: null means no vote, true an upvote, false a downvote. The upvote
        // item reads "cancel upvote" only when likes is true.
        if (link.likes != null && !link.likes.equals(false)) {
            popupMenu.getMenu().findItem(R.id.menu_item_upvote).setTitle(v.getContext().getResources().getString(R.string.cancel_upvote));
        } else {
            popupMenu.getMenu().findItem(R.id.menu_item_upvote).setTitle(v.getContext().getResources().getString(R.string.upvote));
        }

        // Mirror of the upvote check: the downvote item reads "cancel downvote" only when likes is
        // false.
        if (link.likes != null && !link.likes.equals(true)) {
            popupMenu.getMenu().findItem(R.id.menu_item_downvote).setTitle(v.getContext().getResources().getString(R.string.cancel_downvote));
        } else {
            popupMenu.getMenu().findItem(R.id.menu_item_downvote).setTitle(v.getContext().getResources().getString(R.string.downvote));
        }
        if (!link.saved) {
            popupMenu.getMenu().findItem(R.id.menu_item_favorite).setTitle(v.getContext().getResources().getString(R.string.favorite));
        } else {
            popupMenu.getMenu().findItem(R.id.menu_item_favorite).setTitle(v.getContext().getResources().getString(R.string.unfavorite));
        }
        popupMenu.getMenu().findItem(R.id.menu_item_user_profile).setTitle(link.author + "'s profile");


        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.menu_item_browser:
                        CommonActions.openUrl(v.getContext(), link.getPermaLink());
                        break;
                    case R.id.menu_item_copy_url:
                        CommonActions.copyToClipboard(v.getContext(), link.getPermaLink());
                        Toast.makeText(v.getContext(), R.string.url_clipboard, Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.menu_item_add_comment:
                        addComment(link);
                        break;
                    case R.id.menu_item_share:
                        CommonActions.shareUrl(v.getContext(), link.getPermaLink(), link.title);
                        break;
                    case R.id.menu_item_upvote:
                        CommonActions.upvote((Activity) v.getContext(), link.name, link);
                        break;
                    case R.id.menu_item_downvote:
                        CommonActions.downvote((Activity) v.getContext(), link.name, link);
                        break;
                    case R.id.menu_item_favorite:
                        // saved is flipped locally right after the request, so the next time the
                        // menu opens it shows the opposite action.
                        if (!link.saved) {
                            CommonActions.favorite((Activity) v.getContext(), link.name);
                            link.saved = true;
                        } else {
                            CommonActions.unfavorite((Activity) v.getContext(), link.name);
                            link.saved = false;
                        }
                        break;
                    case R.id.menu_item_user_profile:
                        CommonActions.viewUserProfile((Activity) v.getContext(), link.author);
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });
        popupMenu.show();
    }

    /**
     * Without an active sign-in, pushes a SignInScreen carrying a GoToAddCommentTask for this
     * link's name. Otherwise opens the reply dialog directly, passing the link name under the "id"
     * argument.
     */
    private void addComment(final Link link) {
        if (App.getActiveSignIn() == null) {
            SignInScreen signInScreen = new SignInScreen();
            signInScreen.setAction(new GoToAddCommentTask(link.name));
            Backstack.getInstance().addScreen(signInScreen);
            ((MyActivity) mContext).setCurrentScreen(signInScreen, Direction.FORWARD);
        } else {
            FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
            AddCommentDialogFragment addCommentDialog = new AddCommentDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", link.name);
            addCommentDialog.setArguments(bundle);
            addCommentDialog.show(fm, "fragment_reply");
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Tagging the view with its CommentItem lets code that holds only the view find the item
        // it shows.
        if (getItemViewType(position) == VIEW_TYPE_COMMENT) {
            CommentItem comment = items.get(position - 1);
            CommentView view = (CommentView) holder.itemView;
            view.update(comment, screen);
            view.setTag(comment);
        } else if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            // With comments already loaded, the header drops its progress indicator and takes the
            // divider colour now. Otherwise it is kept in headerView so setItems can do the same
            // later.
            if (items.size() > 0) {
                headerView = null;
                holder.itemView.findViewById(R.id.header_progress).setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(AndroidUtils.getColorFromAttribute(holder.itemView.getContext(), R.attr.divider_top));
            } else {
                headerView = holder.itemView;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Position 0 and an empty list both give 0. A comment's id is its item's hashCode.
        if (items.size() == 0 || position == 0) {
            return 0;
        }
        return items.get(position - 1).hashCode();
    }

    /**
     * Stores the given list object as the visible list, and makes allItems a separate ArrayList
     * copy, so later removals from items leave the full tree intact.
     */
    public void setItems(List<CommentItem> items) {
        this.items = items;
        allItems = new ArrayList<>(items);
        if (headerView != null) {
            headerView.findViewById(R.id.header_progress).setVisibility(View.GONE);
            headerView.setBackgroundColor(AndroidUtils.getColorFromAttribute(headerView.getContext(), R.attr.divider_top));
            headerView = null;
        }
        // The rows may have been added as well as changed, so the whole list is rebound.
        this.notifyDataSetChanged();
    }

    /**
     * Appended rows go to the end of both lists, so the caller must pass them in tree order for
     * depth walks to stay correct.
     */
    public void appendItems(List<CommentItem> items) {
        this.items.addAll(items);
        allItems.addAll(items);
        this.notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        allItems.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Replaces a "more" placeholder with the comments it loaded, at the same index in each list.
     * The visible list changes only if it contains the placeholder, since that row may be hidden
     * under a collapsed parent. allItems must contain moreItem, or remove(-1) throws.
     */
    public void addMoreComments(List<CommentItem> moreComments, More moreItem) {
        int index = items.indexOf(moreItem);
        if (index > -1) {
            items.remove(index);
            items.addAll(index, moreComments);
        }
        index = allItems.indexOf(moreItem);
        allItems.remove(index);
        allItems.addAll(index, moreComments);
        this.notifyDataSetChanged();
    }

    /**
     * Hides every descendant: the entries after the comment in allItems with a greater depth. For
     * example, a depth 1 comment followed by depths 2, 3, 2, 1 hides the next three entries and
     * stops at the depth 1 entry. The comment itself stays visible, marked collapsed.
     */
    public void collapseComment(CommentItem comment) {
        comment.isCollapsed = true;
        int depth = comment.depth;
        int currentIndex = allItems.indexOf(comment);
        currentIndex += 1;
        while (currentIndex < allItems.size()) {
            CommentItem item = allItems.get(currentIndex);
            if (item.depth <= depth) {
                break;
            }
            item.isShown = false;
            items.remove(item);

            currentIndex += 1;
        }
        notifyDataSetChanged();
    }


    /**
     * Puts the comment's descendants back into items right after it, in tree order, while keeping
     * anything under a still-collapsed descendant hidden.
     */
    public void expandComment(CommentItem comment) {
        comment.isCollapsed = false;
        int depth = comment.depth;

        int index = items.indexOf(comment);
        index += 1;

        int currentIndex = allItems.indexOf(comment);
        currentIndex += 1;
        // Depth of the last collapsed descendant reinserted, or -1 when none applies. Deeper
        // entries after it are skipped.
        int ignoreDepth = -1;
        while (currentIndex < allItems.size()) {
            CommentItem item = allItems.get(currentIndex);
            if (item.depth <= depth) {
                break;
            } else {

                // Example: the comment has depth 0, followed by depths 1 (collapsed), 2, 2, 1. The
                // collapsed depth 1 entry is shown and sets ignoreDepth to 1. Both depth 2 entries
                // are skipped. The next depth 1 entry resets ignoreDepth and is shown.
                if (ignoreDepth != -1 && item.depth > ignoreDepth) {
                    currentIndex += 1;
                    continue;
                } else {
                    ignoreDepth = -1;
                    if (item.isCollapsed) {
                        ignoreDepth = item.depth;
                    }
                }
                item.isShown = true;
                items.add(index, item);
                index++;
            }
            currentIndex += 1;
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds position 0, whose view type becomes the header once mLink is non-null.
     */
    public void setLink(Link link) {
        mLink = link;
        this.notifyItemChanged(0);
    }

    /**
     * A new top-level comment goes to index 0 of both lists, which is adapter position 1, directly
     * below the header.
     */
    public void addPostedComment(Comment comment) {
        items.add(0, comment);
        allItems.add(0, comment);

        this.notifyItemInserted(1);
    }

    /**
     * Swaps the locally inserted copy of a posted comment for the version carrying full details.
     * That copy is found as the first Comment with a null id and the same body and author. The
     * depth is copied from the allItems match so the tree walk still holds, and the adapter
     * position is the list index plus 1.
     */
    public void addDetailToPostedComment(Comment comment) {

        for (int i = 0; i < allItems.size(); i++) {
            CommentItem item = allItems.get(i);
            if (item instanceof Comment && ((Comment) item).id == null && ((Comment) item).body.equals(comment.body) && ((Comment) item).author.equals(comment.author)) {
                comment.depth = item.depth;
                allItems.set(i, comment);
                break;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            CommentItem item = items.get(i);
            if (item instanceof Comment && ((Comment) item).id == null && ((Comment) item).body.equals(comment.body) && ((Comment) item).author.equals(comment.author)) {
                items.set(i, comment);
                this.notifyItemChanged(i + 1);
                break;
            }
        }

    }

    public void addPostedReply(Comment comment, String parentName) {
        //add to allItems first, then items
        for (int i = 0; i < allItems.size(); i++) {
            CommentItem item = allItems.get(i);
            // The reply gets the parent's depth + 1 and its id as parentId.
            if (item instanceof Comment && ((Comment) item).name.equals(parentName)) {
                comment.depth = item.depth + 1;
                comment.parentId = ((Comment) item).id;
                allItems.add(i + 1, comment);
                break;
            }
        }

        // The visible list gets the reply only if the parent is visible. Index i + 1 in items is
        // adapter position i + 2 because of the header row.
        for (int i = 0; i < items.size(); i++) {
            CommentItem item = items.get(i);
            if (item instanceof Comment && ((Comment) item).name.equals(parentName)) {
                items.add(i + 1, comment);
                this.notifyItemInserted(i + 2);
                break;
            }
        }
    }
}
