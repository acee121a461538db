/*
 * Lists subreddits in a RecyclerView and shows a single empty row when the list is null or empty.
 * Each row shows the URL and title, a locale-formatted subscriber count, an optional markdown
 * description and a subscribe or unsubscribe toggle. Tapping a row pushes a SubredditScreen onto
 * the Backstack. The toggle queues a task on NetworkTaskQueue; subscribing with no active sign-in
 * first opens a SignInScreen holding the task. setItems replaces the list and refreshes every row.
 */
package com.fennonor.reddit.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.model.Subreddit;
import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.screen.Direction;
import com.fennonor.reddit.screen.SignInScreen;
import com.fennonor.reddit.screen.SubredditScreen;
import com.fennonor.reddit.tasks.NetworkTaskQueue;
import com.fennonor.reddit.tasks.SubscribeTask;
import com.fennonor.reddit.tasks.UnsubscribeTask;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.utils.MarkdownUtils;

import java.text.NumberFormat;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SubredditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setItems is called; it holds the caller's list itself, not a copy.
     */
    private List<Subreddit> items;

    private static final int VIEW_TYPE_EMPTY = 0;

    private static final int VIEW_TYPE_SUBREDDIT = 1;

    @Override
    public int getItemCount() {
        // Reports one row for a null or empty list so the empty placeholder can show.
        return items != null && items.size() != 0 ? items.size() : 1;
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's hashCode as its id, and 0 for the placeholder row.
        return items != null && items.size() != 0 ? items.get(position).hashCode() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether there is data, not on position.
        return items != null && items.size() > 0 ? VIEW_TYPE_SUBREDDIT : VIEW_TYPE_EMPTY;
    }

    @Nullable
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SUBREDDIT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subreddit, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The placeholder row has nothing to bind.
        if (items == null || items.size() == 0) {
            //do nothing
        } else {
            final ViewHolder holder = (ViewHolder) viewHolder;
            final Subreddit item = items.get(position);
            holder.title.setText(item.url + ": " + item.title);
            // Formats with the locale's digit grouping, e.g. 1234567 becomes "1,234,567
            // subscribers" in an English locale.
            holder.subtitle.setText(NumberFormat.getNumberInstance(holder.itemView.getContext().getResources().getConfiguration().locale).format(item.subscribers) + " subscribers");
            // A null or empty description hides the body, so a recycled row keeps no earlier text.
            if (item.publicDescription != null && item.publicDescription.length() > 0) {
                holder.body.setText(MarkdownUtils.markDownToSpannableWithLinks(holder.itemView.getContext(), item.publicDescription));
                holder.body.setVisibility(View.VISIBLE);
            } else {
                holder.body.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubredditScreen subredditScreen = new SubredditScreen(holder.itemView.getContext(), item.displayName);
                    Backstack.getInstance().addScreen(subredditScreen);
                    ((MyActivity) holder.itemView.getContext()).setCurrentScreen(subredditScreen, Direction.FORWARD);
                }
            });
            // userIsSubscriber is a Boolean; null counts as not subscribed.
            if (item.userIsSubscriber != null && item.userIsSubscriber) {
                SpannableStringBuilder subscribeText = new SpannableStringBuilder();
                subscribeText.append(holder.itemView.getContext().getResources().getString(R.string.icon_ban_circle));
                subscribeText.append("  ");
                subscribeText.append(holder.itemView.getResources().getString(R.string.unsubscribe));
                // Only the first character gets the icon font; the next line colours it red.
                subscribeText.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(holder.itemView.getContext().getAssets(), "fontawesome-webfont.ttf")), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                subscribeText.setSpan(new ForegroundColorSpan(holder.itemView.getContext().getResources().getColor(R.color.red)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.subscribe.setText(subscribeText);
                holder.subscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidUtils.hideKeyboard((Activity) holder.itemView.getContext());
                        // The task is given the active sign-in's username.
                        NetworkTaskQueue.getInstance().add(new UnsubscribeTask(item, App.getActiveSignIn().username));
                    }
                });
            } else {
                SpannableStringBuilder subscribeText = new SpannableStringBuilder();
                subscribeText.append(holder.itemView.getContext().getResources().getString(R.string.icon_bookmark));
                subscribeText.append("  ");
                subscribeText.append(holder.itemView.getResources().getString(R.string.subscribe));
                subscribeText.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(holder.itemView.getContext().getAssets(), "fontawesome-webfont.ttf")), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                subscribeText.setSpan(new ForegroundColorSpan(holder.itemView.getContext().getResources().getColor(R.color.reddit_orange)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.subscribe.setText(subscribeText);
                holder.subscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidUtils.hideKeyboard((Activity) holder.itemView.getContext());
                        // With no sign-in, the SubscribeTask is built without a username and
                        // handed to the SignInScreen, which is pushed and shown.
                        if (App.getActiveSignIn() == null) {
                            SignInScreen signInScreen = new SignInScreen();
                            signInScreen.setTask(new SubscribeTask(item));
                            Backstack.getInstance().addScreen(signInScreen);
                            ((MyActivity) holder.itemView.getContext()).setCurrentScreen(signInScreen, Direction.FORWARD);
                        } else {
                            NetworkTaskQueue.getInstance().add(new SubscribeTask(item, App.getActiveSignIn().username));
                        }
                    }
                });
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            int top;
            // Puts a 1dp gap above every row but the first, converted to pixels and truncated.
            if (position > 0) {
                top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, holder.itemView.getContext().getResources().getDisplayMetrics());
            } else {
                top = 0;
            }
            params.setMargins(0, top, 0, 0);
            holder.itemView.setLayoutParams(params);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Constructor for this viewholder
         *
         * @param view the view that will eventually be added to the list
         */
        public EmptyViewHolder(final View view) {
            super(view);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;
        private final TextView body;
        private final TextView subscribe;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.subreddit_title);
            subtitle = (TextView) itemView.findViewById(R.id.subreddit_subtitle);
            body = (TextView) itemView.findViewById(R.id.subreddit_body);
            subscribe = (TextView) itemView.findViewById(R.id.subreddit_subscribe);
        }
    }

    /**
     * Stores the given reference and redraws every row.
     */
    public void setItems(List<Subreddit> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<Subreddit> getItems() {
        return items;
    }
}
