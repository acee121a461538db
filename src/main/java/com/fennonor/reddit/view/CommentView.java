/*
 * Renders one row of a comment thread: a comment, a collapsed placeholder, or a "more" row that
 * loads further replies. The list calls update() with an item and its screen; update() sizes the
 * row, picks one of the three render paths and reinstalls the click and touch listeners. Taps on
 * the row post collapse or expand events on the app bus, or for a "more" row ask RestSingleton for
 * the missing children. A tap on the action view opens a popup menu at the touch point, and its
 * choices go through CommonActions. dispatchDraw paints the indentation bar and row dividers from
 * the item's depth.
 */
package com.fennonor.reddit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.events.CollapseCommentEvent;
import com.fennonor.reddit.events.ExpandCommentEvent;
import com.fennonor.reddit.fragment.AddReplyDialogFragment;
import com.fennonor.reddit.model.Comment;
import com.fennonor.reddit.model.CommentItem;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.model.More;
import com.fennonor.reddit.rest.RestSingleton;
import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.screen.CommentScreen;
import com.fennonor.reddit.screen.Direction;
import com.fennonor.reddit.screen.SignInScreen;
import com.fennonor.reddit.tasks.GoToAddReplyTask;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.utils.CommonActions;
import com.fennonor.reddit.utils.ImageUtils;
import com.fennonor.reddit.utils.MarkdownUtils;
import com.squareup.phrase.Phrase;

public class CommentView extends LinearLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnTouchListener {
    /**
     * Filled from the divider_bottom attribute; used for the 2dp bar beside the indentation and
     * for the 3px top line of each row.
     */
    Paint backgroundPaint = new Paint();
    /**
     * Filled from the divider_top attribute; used for the indentation block and the 3px bottom
     * line.
     */
    Paint dividerpaint = new Paint();
    private final Link mLink;
    /**
     * Set only when update() gets a shown item, so a hidden item never replaces the item bound
     * before it.
     */
    private CommentItem mItem;
    private final View mContentView;
    private CommentScreen screen;
    private final LinearLayout mCommentTableLinearLayout;
    private TextSwitcher mCommentBody;
    private TextView mCommentByline;
    private PopupMenu popupMenu;
    /**
     * Last touch point on the action view, stored by its touch listener just before its click
     * fires; showActions() uses it to place the popup anchor.
     */
    private float mTouchX;
    private float mTouchY;

    private final View mCommentAction;
    private final FrameLayout mActionFrame;
    private final View mCommentRL;
    private View mCommentIndentation;

    public CommentView(Context context, Link link) {
        super(context);

        backgroundPaint.setColor(AndroidUtils.getColorFromAttribute(getContext(), R.attr.divider_bottom));
        backgroundPaint.setStyle(Paint.Style.FILL);

        dividerpaint.setColor(AndroidUtils.getColorFromAttribute(getContext(), R.attr.divider_top));
        dividerpaint.setStyle(Paint.Style.FILL);
        // A LinearLayout skips onDraw by default; this lets it draw, as dispatchDraw paints over
        // the children.
        setWillNotDraw(false);

        mLink = link;
        mContentView = LayoutInflater.from(context)
                .inflate(R.layout.comment, this, true);

        mCommentBody = (TextSwitcher) findViewById(R.id.comment_body);
        mCommentTableLinearLayout = (LinearLayout) findViewById(R.id.comment_table);
        mCommentByline = (TextView) findViewById(R.id.comment_byline);
        mCommentIndentation = findViewById(R.id.comment_indentation);
        mCommentAction = findViewById(R.id.comment_action);
        mActionFrame = (FrameLayout) mContentView.findViewById(R.id.comment_action_frame);
        mCommentRL = findViewById(R.id.comment_rl);
    }

    public void collapseCommentClicked(){
        App.bus.post(new CollapseCommentEvent(mItem));
    }

    /**
     * Hidden items get height 0 and nothing else is bound, so the row takes no space but keeps its
     * old content. Layout params are only replaced when the height differs from the one wanted.
     * mItem must be set before the render methods run, because each compares it with the view tag
     * to choose an animated or a direct text change.
     */
    public void update(CommentItem item, CommentScreen screen) {
        this.screen = screen;
        if (!item.isShown) {
            if (getLayoutParams() != null && getLayoutParams().height == 0) {
            } else {
                setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
            }
        } else {
            if (getLayoutParams() != null && getLayoutParams().height == RelativeLayout.LayoutParams.WRAP_CONTENT) {
            } else {
                setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            mItem = item;

            if (item.isCollapsed) {
                updateCollapsed();
            } else if (item instanceof Comment) {
                updateComment((Comment) item);
            } else if (item instanceof More) {
                updateMore((More) item);
            }
            setIndentation(item);

            // Listeners are set again on every bind because onClick clears the click listeners.
            // This restores tapping after the previous tap.
            mCommentBody.setOnClickListener(this);
            mCommentBody.setOnTouchListener(this);
            mCommentTableLinearLayout.setOnClickListener(this);
            mCommentTableLinearLayout.setOnTouchListener(this);
            mCommentByline.setOnClickListener(this);
            mCommentByline.setOnTouchListener(this);
            // The TextSwitcher holds two TextViews and shows them in turn, so both need the
            // listeners or taps would stop working after a switch.
            for (int i = 0; i < mCommentBody.getChildCount(); i++) {
                mCommentBody.getChildAt(i).setOnClickListener(this);
                mCommentBody.getChildAt(i).setOnTouchListener(this);
            }
            mCommentIndentation.setOnClickListener(null);
            // Returns false so the event is not consumed and the click listener below still fires
            // with the stored coordinates.
            mCommentAction.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mTouchX = event.getX();
                    mTouchY = event.getY();
                    return false;
                }
            });
            mCommentAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showActions();
                }
            });
        }
    }

    /**
     * PopupMenu needs an anchor view, so a 1x1 view is placed in the action frame at the last
     * touch point, using the touch coordinates as margins. The popup then opens where the finger
     * was. The dismiss listener removes that view, so each opening adds exactly one temporary
     * child.
     */
    private void showActions(){
        final View view = new View(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
        params.leftMargin = (int) mTouchX;
        params.topMargin = (int) mTouchY;
        mActionFrame.addView(view, params);

        final Comment comment = (Comment) mItem;
        popupMenu = new PopupMenu(getContext(), view);
        popupMenu.inflate(R.menu.comment_menu);

        // A non-null value other than false counts as an existing upvote, so the item reads as
        // cancel. A null value or false shows a plain upvote.
        if(comment.likes != null && !comment.likes.equals(false)){
            popupMenu.getMenu().findItem(R.id.menu_item_upvote).setTitle(getContext().getResources().getString(R.string.cancel_upvote));
        }else{
            popupMenu.getMenu().findItem(R.id.menu_item_upvote).setTitle(getContext().getResources().getString(R.string.upvote));
        }
        // The mirror rule: a non-null value other than true counts as an existing downvote.
        if(comment.likes != null && !comment.likes.equals(true)){
            popupMenu.getMenu().findItem(R.id.menu_item_downvote).setTitle(getContext().getResources().getString(R.string.cancel_downvote));
        }else {
            popupMenu.getMenu().findItem(R.id.menu_item_downvote).setTitle(getContext().getResources().getString(R.string.downvote));
        }
        if(!comment.saved){
            popupMenu.getMenu().findItem(R.id.menu_item_favorite).setTitle(getContext().getResources().getString(R.string.favorite));
        }else{
            popupMenu.getMenu().findItem(R.id.menu_item_favorite).setTitle(getContext().getResources().getString(R.string.unfavorite));

        }
        // The profile title is built from the author name in code instead of a string resource.
        popupMenu.getMenu().findItem(R.id.menu_item_user_profile).setTitle(comment.author + "'s profile");

        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                mActionFrame.removeView(view);
            }
        });
    }

    /**
     * Shows the hidden label in the highlight colour and hides the byline, the table and the
     * action view. The table's child views are removed so old rows are not kept alive.
     */
    private void updateCollapsed() {
        mCommentByline.setVisibility(GONE);
        mCommentBody.setVisibility(VISIBLE);
        mCommentTableLinearLayout.setVisibility(GONE);
        mCommentTableLinearLayout.removeAllViews();
        mCommentAction.setVisibility(GONE);
        Spannable span = new SpannableString(getResources().getString(R.string.hidden));
        span.setSpan(new ForegroundColorSpan(AndroidUtils.getColorFromAttribute(getContext(), R.attr.highlight_bright)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The tag holds the item bound last. If it is the same item, setText animates the switch.
        // If the view is being reused for a different item, setCurrentText swaps the text with no
        // animation.
        if(mItem.equals(getTag()))
            mCommentBody.setText(span);
        else
            mCommentBody.setCurrentText(span);
        // The top padding is set to the bottom padding value, while updateComment sets it to 0.
        mCommentBody.setPadding(mCommentBody.getPaddingLeft(), mCommentBody.getPaddingBottom(),
                mCommentBody.getPaddingRight(), mCommentBody.getPaddingBottom());
    }

    private void updateMore(More item) {
        mCommentByline.setVisibility(GONE);
        mCommentBody.setVisibility(VISIBLE);
        mCommentTableLinearLayout.setVisibility(GONE);
        mCommentTableLinearLayout.removeAllViews();
        mCommentAction.setVisibility(GONE);
        // Phrase fills the number key of the more string with the count of child ids.
        Spannable moreSpan = new SpannableString(Phrase.from(getContext(), R.string.more)
                .put("number", item.children.size())
                .format());
        // The last (digits of the count + 2) characters get the secondary colour, and the rest
        // gets the highlight colour. For 12 children that is the last 4 characters.
        moreSpan.setSpan(new ForegroundColorSpan(AndroidUtils.getColorFromAttribute(getContext(), R.attr.highlight_bright)), 0, moreSpan.length() - Integer.toString(item.children.size()).length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moreSpan.setSpan(new ForegroundColorSpan(AndroidUtils.getColorFromAttribute(getContext(), R.attr.text_secondary)), moreSpan.length() - Integer.toString(item.children.size()).length() - 2, moreSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(mItem.equals(getTag()))
            mCommentBody.setText(moreSpan);
        else
            mCommentBody.setCurrentText(moreSpan);
        setTag(mItem);
        mCommentBody.setPadding(mCommentBody.getPaddingLeft(), mCommentBody.getPaddingBottom(),
                mCommentBody.getPaddingRight(), mCommentBody.getPaddingBottom());
    }

    /**
     * A body with a markdown table goes into the table layout. Any other body is turned into a
     * linked Spannable in the switcher. The byline is orange when the comment author equals the
     * link author. The view is then tagged with the item so the next bind can tell a rebind from a
     * reuse.
     */
    public void updateComment(Comment item) {
        mCommentByline.setVisibility(VISIBLE);
        mCommentAction.setVisibility(VISIBLE);
        //todo extract to method
        String itemBody = item.body;
        if (!MarkdownUtils.hasTable(itemBody)) {
            try {
                mCommentBody.setVisibility(VISIBLE);
                mCommentTableLinearLayout.setVisibility(GONE);
                mCommentTableLinearLayout.removeAllViews();
                mCommentBody.setPadding(mCommentBody.getPaddingLeft(), 0, mCommentBody.getPaddingRight(), mCommentBody.getPaddingBottom());

                Spannable spannable = MarkdownUtils.markDownToSpannableWithLinks(getContext(), itemBody);
                // The comment whose id equals the screen's comment id gets highlighted text and
                // the highlighted ripple background. Every other comment gets the normal ripple,
                // which resets a background left by a reused view.
                if (item
                        .id.equals(screen
                        .getCommentId())) {
                    spannable.setSpan(new ForegroundColorSpan(AndroidUtils.getColorFromAttribute(
                                    getContext(), R.attr.highlighted_text)), 0, spannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mCommentRL.setBackground(AndroidUtils.getDrawableFromAttribute(getContext(), R
                            .attr.highlighted_ripple_drawable));
                } else {
                    mCommentRL.setBackground(AndroidUtils.getDrawableFromAttribute(getContext(), R
                            .attr.ripple_drawable));
                }

                if(mItem.equals(getTag()))
                    mCommentBody.setText(spannable);
                else
                    mCommentBody.setCurrentText(spannable);

                // Must run after the text is set, because setText moves the switcher to its other
                // child. Without LinkMovementMethod the link spans would not respond to taps.
                TextView currentTextView = (TextView) mCommentBody.getCurrentView();
                currentTextView.setMovementMethod(LinkMovementMethod.getInstance());

            } catch (NullPointerException e) {
                mCommentBody.setText(item.body);
                e.printStackTrace();
            }
        } else {
            mCommentBody.setVisibility(GONE);
            mCommentTableLinearLayout.setVisibility(VISIBLE);
            mCommentTableLinearLayout.removeAllViews();
            mCommentTableLinearLayout.setPadding(mCommentBody.getPaddingLeft(), 0, mCommentBody.getPaddingRight(),
                    mCommentBody.getPaddingBottom());

            MarkdownUtils.addTableToLinearLayout(itemBody, mCommentTableLinearLayout, getContext());
        }
        mCommentByline.setText(item.getByline(getContext()));
        if (item.author.equals(item.linkAuthor)) {
            mCommentByline.setTextColor(getResources().getColor(R.color.reddit_orange));
        } else {
            mCommentByline.setTextColor(AndroidUtils.getColorFromAttribute(getContext(), R.attr.text_secondary));
        }
        setTag(mItem);
    }

    /**
     * Depth 1 has no indentation. Deeper items get 12dp for each level past the first, plus a 2dp
     * bar. Depth 3 gives 12dp*2 + 2dp = 26dp, with each dp value truncated to whole pixels.
     */
    public void setIndentation(CommentItem item) {
            if (item
                    .depth == 1) {
                mCommentIndentation.setLayoutParams(new RelativeLayout.LayoutParams(0,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
            } else {
                mCommentIndentation.setLayoutParams(new RelativeLayout.LayoutParams((int) ImageUtils
                        .convertDpToPixel(12) * (item
                        .depth - 1) + (int) ImageUtils.convertDpToPixel(2),
                        RelativeLayout.LayoutParams.MATCH_PARENT));
            }
    }

    public void animateMoreView() {

    }

    /**
     * Click listeners are cleared first, so further taps do nothing until update() binds the row
     * again. This stops a double tap from posting two events or requesting the same children
     * twice. Touch listeners stay in place.
     */
    @Override
    public void onClick(View v) {
            mCommentBody.setOnClickListener(null);
            mCommentTableLinearLayout.setOnClickListener(null);
            mCommentByline.setOnClickListener(null);
            for (int i = 0; i < mCommentBody.getChildCount(); i++) {
                mCommentBody.getChildAt(i).setOnClickListener(null);
            }
            mCommentAction.setOnClickListener(null);
        if (mItem != null) {
            if (mItem.isCollapsed) {
                App.bus.post(new ExpandCommentEvent(mItem));
            } else if (mItem instanceof Comment) {
                collapseCommentClicked();
            } else if (mItem instanceof More) {
                // The "more" text is swapped for a loading label in the secondary colour before
                // the request goes out.
                Spannable loadingSpan = new SpannableString(getResources().getString(R.string.loading));
                loadingSpan.setSpan(new ForegroundColorSpan(AndroidUtils.getColorFromAttribute(getContext(), R.attr.text_secondary)), 0, loadingSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mCommentBody.setText(loadingSpan);
                mCommentBody.setVisibility(VISIBLE);
                mCommentTableLinearLayout.setVisibility(GONE);
                mCommentTableLinearLayout.removeAllViews();
                // The child ids are joined with commas and the trailing comma is cut off, so
                // ["a","b"] becomes "a,b". An empty list gives "".
                StringBuilder sb = new StringBuilder();
                for (String child : ((More) mItem).children) {
                    sb.append(child);
                    sb.append(",");
                }
                if (sb.length() > 0) {
                    sb.setLength(sb.length() - 1);
                }
                String children = sb.toString();
                // The link id gets the t3_ prefix. The screen's sort order is passed along with
                // the link author and the More item.
                RestSingleton.getInstance()
                        .getMoreChildren(mLink.author, "t3_" + mLink.id, children, ((More) mItem), screen
                                .getSortOrder());
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (mItem instanceof Comment) {
            final Comment comment = (Comment) mItem;
            // Every action needs the comment's name and id. Without them a toast reports the
            // action as not available.
            if (comment.name != null && comment.id != null) {
                switch (item.getItemId()) {
                    case R.id.menu_item_browser:
                        // The comment URL is the link permalink with the comment id appended.
                        // Share and copy build the same URL.
                        CommonActions.openUrl(getContext(), mLink.getPermaLink() + comment.id);
                        return true;
                    case R.id.menu_item_share:
                        CommonActions.shareUrl(getContext(), mLink.getPermaLink() + comment.id, mLink
                                .title);
                        return true;
                    case R.id.menu_item_upvote:
                        CommonActions.upvote((Activity) getContext(), comment.name, comment);
                        return true;
                    case R.id.menu_item_downvote:
                        CommonActions.downvote((Activity) getContext(), comment.name, comment);
                        return true;
                    case R.id.menu_item_favorite:
                        // The local saved flag is flipped at once, so the next menu shows the
                        // opposite label without a reload.
                        if(!comment.saved) {
                            CommonActions.favorite((Activity) getContext(), comment.name);
                            comment.saved = true;
                        }else {
                            CommonActions.unfavorite((Activity)getContext(), comment.name);
                            comment.saved = false;
                        }
                        return true;
                    case R.id.menu_item_user_profile:
                        CommonActions.viewUserProfile((Activity) getContext(), comment.author);
                        return true;
                    case R.id.menu_item_copy_url:
                        CommonActions.copyToClipboard(getContext(), mLink.getPermaLink() + comment.id);
                        Toast.makeText(getContext(), R.string.url_clipboard, Toast.LENGTH_SHORT).show();
                        return true;
                    case R.id.menu_item_reply:
                        reply();
                        break;
                    case R.id.menu_item_copy_text:
                        CommonActions.copyToClipboard(getContext(), comment.body);
                        Toast.makeText(getContext(), R.string.clipboard, Toast.LENGTH_SHORT).show();
                        return true;
                }
            } else {
                Toast.makeText(getContext(), R.string.not_available, Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    /**
     * Signed-out users are sent to a sign-in screen that carries a GoToAddReplyTask with the
     * comment's name, so the reply can continue after sign-in. Signed-in users get the reply
     * dialog, with the name passed under the "id" key.
     */
    private void reply(){
        Comment comment = (Comment) mItem;
        if(App.getActiveSignIn() == null){
            SignInScreen signInScreen = new SignInScreen();
            signInScreen.setAction(new GoToAddReplyTask(comment.name));
            Backstack.getInstance().addScreen(signInScreen);
            ((MyActivity)getContext()).setCurrentScreen(signInScreen, Direction.FORWARD);
        }else {
            FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
            AddReplyDialogFragment addReplyDialog = new AddReplyDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", comment.name);
            addReplyDialog.setArguments(bundle);
            addReplyDialog.show(fm, "fragment_reply");
        }
    }

    /**
     * Moves the ripple hotspot of the row background to the touch point. The x value is shifted by
     * the child's horizontal offset from the row, since event coordinates are local to the touched
     * child. Only API 21 and later have drawableHotspotChanged. Returns false so the click still
     * happens.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int[] rlLocationOnScreen = new int[2];
        mCommentRL.getLocationOnScreen(rlLocationOnScreen);
        int[] viewLocationOnScreen = new int[2];
        v.getLocationOnScreen(viewLocationOnScreen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCommentRL.drawableHotspotChanged(event.getX() + (viewLocationOnScreen[0] - rlLocationOnScreen[0]),
                    event.getY());
        }
        return false;
    }

    /**
     * Drawn after the children, so these rectangles sit on top of them. Nested rows get a filled
     * indentation block, a 2dp bar, and 3px top and bottom lines that start after the bar.
     * Top-level rows get full-width lines only.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mItem != null && mItem
                .depth > 1) {
            // Uses the same 12dp-per-level width as setIndentation, so the painted bar lines up
            // with the indentation view.
            int indentationWidth = (int) ImageUtils.convertDpToPixel(12) * (mItem.depth - 1);
            int dividerWidth = (int) ImageUtils.convertDpToPixel(2);
            canvas.drawRect(0, 0, indentationWidth, canvas.getHeight(), dividerpaint);
            canvas.drawRect(indentationWidth, 0, indentationWidth + dividerWidth, canvas.getHeight(), backgroundPaint);
            canvas.drawRect(indentationWidth + dividerWidth, 0, canvas.getWidth(), 3, backgroundPaint);
            canvas.drawRect(indentationWidth + dividerWidth, canvas.getHeight() - 3, canvas.getWidth(), canvas.getHeight(), dividerpaint);
        } else {
            canvas.drawRect(0, 0, canvas.getWidth(), 3, backgroundPaint);
            canvas.drawRect(0, canvas.getHeight() - 3, canvas.getWidth(), canvas.getHeight(), dividerpaint);
        }
    }

    /**
     * True while the current comment is shown as a table, which updateComment chooses when the
     * body contains one.
     */
    public boolean isTable() {
        return mCommentTableLinearLayout.getVisibility() == VISIBLE;
    }
}
