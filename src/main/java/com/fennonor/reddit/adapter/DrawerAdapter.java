/*
 * Backs the navigation drawer list, turning a list of DrawerItem entries into rows and acting on
 * taps. getItemViewType picks one of four row kinds from the item's class, the highlighted
 * position and the account-options flag. onCreateViewHolder inflates a layout for each kind, and
 * onBindViewHolder fills plain rows and wires their clicks. Tapping the account row calls
 * toggleShowAccountOptions, which shrinks the list to the account row plus a Sign Out row and back
 * again. Navigation taps push a screen onto the shared Backstack, show it through MyActivity, move
 * the highlight and post a CloseDrawerEvent on the app bus.
 */
package com.fennonor.reddit.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.reddit.App;
import com.fennonor.reddit.DrawerSignIn;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.events.CloseDrawerEvent;
import com.fennonor.reddit.fragment.UserProfileDialogFragment;
import com.fennonor.reddit.model.DrawerAccount;
import com.fennonor.reddit.model.DrawerItem;
import com.fennonor.reddit.model.DrawerSubreddit;
import com.fennonor.reddit.screen.AddSubredditScreen;
import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.screen.Direction;
import com.fennonor.reddit.screen.SettingsScreen;
import com.fennonor.reddit.screen.SignInScreen;
import com.fennonor.reddit.screen.SubredditScreen;
import com.fennonor.reddit.utils.AndroidUtils;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and matched by onCreateViewHolder; SELECTED and
     * NOT_SELECTED differ only in layout and icon tint.
     */
    public final int VIEW_TYPE_NOT_SELECTED = 0;
    public final int VIEW_TYPE_SELECTED = 1;
    public final int VIEW_TYPE_ACCOUNT = 2;
    private final int VIEW_TYPE_SIGN_IN = 3;

    /**
     * Rows shown while account options are hidden; toggleShowAccountOptions also uses its size to
     * work out how many rows to remove or insert.
     */
    private List<DrawerItem> items;

    /**
     * Index into items of the highlighted row, or -1 when no row is highlighted; setItems remaps
     * it when the list is replaced.
     */
    private int mCurrentPosition = -1;

    /**
     * When true the adapter exposes exactly two rows: the account row at 0 and a Sign Out row at 1
     * that is built during binding.
     */
    private boolean showAccountOptions = false;

    private final Activity mActivity;

    public DrawerAdapter(Activity activity, List<DrawerItem> items) {

        mActivity = activity;
        this.items = items;
    }

    /**
     * Holder for both plain-row layouts; onBindViewHolder hides the image when the item has no
     * icon.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView drawerItemText;
        private final ImageView drawerItemImage;

        public ViewHolder(View view) {

            super(view);
            drawerItemText = (TextView) view.findViewById(R.id.drawer_item_text);
            drawerItemImage = (ImageView) view.findViewById(R.id.drawer_item_image);
        }
    }

    /**
     * Holder for the account header row; tapping anywhere on it toggles the account options.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder {

        public AccountViewHolder(View itemView) {

            super(itemView);

            TextView usernameTextView = (TextView) itemView.findViewById(R.id.username);
            // Set again on each bind, since the active account may have changed.
            usernameTextView.setText(App.getActiveSignIn().username);

            final ImageView arrow = (ImageView) itemView.findViewById(R.id.account_arrow);

            // The arrow view is captured here so toggleShowAccountOptions can swap its drawable
            // between up and down.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    toggleShowAccountOptions(arrow);
                }
            });

            // set proper drawable based on current theme
            ImageView profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
            profileImage.setImageDrawable(AndroidUtils.getDrawableFromAttribute(itemView.getContext(), R.attr.profile_icon));
        }
    }

    /**
     * Holder for the row shown in place of an account; its text, icons and click handler are all
     * fixed at construction, so binding leaves it alone.
     */
    private class SignInViewHolder extends RecyclerView.ViewHolder {

        public SignInViewHolder(View view) {

            super(view);

            TextView usernameTextView = (TextView) itemView.findViewById(R.id.username);
            usernameTextView.setText("Sign In");

            final ImageView imageView = (ImageView) itemView.findViewById(R.id.drawer_item_image);
            imageView.setImageDrawable(AndroidUtils.getTintedDrawable(itemView.getContext(), R.drawable.ic_action_add_person, R.attr.text_primary));

            // set proper drawable based on current theme
            ImageView profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
            profileImage.setImageDrawable(AndroidUtils.getDrawableFromAttribute(itemView.getContext(), R.attr.profile_icon));

            // Pushes the sign-in screen onto the backstack before showing it, then asks the drawer
            // to close; the view's context must be a MyActivity.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // go to login screen
                    SignInScreen signInScreen = new SignInScreen();
                    Backstack.getInstance().addScreen(signInScreen);
                    ((MyActivity) v.getContext()).setCurrentScreen(signInScreen, Direction.NONE);

                    App.bus.post(new CloseDrawerEvent());
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        // Example: with eight items the list shows eight rows normally and two rows while account
        // options are open.
        return !showAccountOptions ? items.size() : 2;
    }

    @Override
    public long getItemId(int position) {

        return items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {

        // Normal mode: account and sign-in entries get their own kinds by class, and any other
        // item is SELECTED only at mCurrentPosition.
        if (!showAccountOptions) {

            if (items.get(position) instanceof DrawerAccount) {
                return VIEW_TYPE_ACCOUNT;
            }
            if (items.get(position) instanceof DrawerSignIn) {
                return VIEW_TYPE_SIGN_IN;
            }
            if (mCurrentPosition != position) {

                return VIEW_TYPE_NOT_SELECTED;
            } else {

                return VIEW_TYPE_SELECTED;
            }
        } else {

            // Account-options mode: row 0 is the account header, and row 1, the Sign Out row,
            // always uses the unhighlighted layout.
            if (position == 0) {

                return VIEW_TYPE_ACCOUNT;
            }
            return VIEW_TYPE_NOT_SELECTED;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_TYPE_ACCOUNT) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_item_account, viewGroup, false);
            holder = new AccountViewHolder(view);
        } else if (viewType == VIEW_TYPE_SIGN_IN) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_item_sign_in, viewGroup, false);
            holder = new SignInViewHolder(view);
        } else if (viewType == VIEW_TYPE_NOT_SELECTED) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_item, viewGroup, false);
            holder = new ViewHolder(view);
        } else {
            // Reached for VIEW_TYPE_SELECTED, since every other code is handled above.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_item_selected, viewGroup, false);
            holder = new ViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Sign-in rows are fully set up in their constructors, and account rows only get the
        // active username here.
        if (getItemViewType(position) == VIEW_TYPE_SELECTED || getItemViewType(position) == VIEW_TYPE_NOT_SELECTED) {

            // Both plain kinds were created as ViewHolder in onCreateViewHolder, so this cast
            // holds.
            final ViewHolder h = (ViewHolder) holder;
            final DrawerItem item;

            if (!showAccountOptions) {

                item = items.get(position);
            } else {

                // The second row in account-options mode is not in items, so a fresh Sign Out
                // entry is built on each bind and the click handler below matches it by name.
                item = new DrawerItem("Sign Out", R.drawable.ic_remove_circle_outline_white_24dp);
            }

            // An icon of 0 means no image; selected rows tint it white, and other rows use the
            // theme's primary text colour.
            if (item.icon != 0) {

                h.drawerItemImage.setVisibility(View.VISIBLE);
                if (getItemViewType(position) == VIEW_TYPE_SELECTED) {
                    h.drawerItemImage.setImageDrawable(AndroidUtils.getTintedDrawableWithColor(h.itemView.getContext(), item.icon, android.R.color.white));
                } else {
                    h.drawerItemImage.setImageDrawable(AndroidUtils.getTintedDrawable(h.itemView.getContext(), item.icon, R.attr.text_primary));
                }
            } else {

                h.drawerItemImage.setVisibility(View.GONE);
            }
            h.drawerItemText.setText(item.name);

            // The listener captures item and position from this bind and is replaced on every
            // rebind, which setCurrentPosition triggers through notifyDataSetChanged.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // handle default pages
                    final Activity context = (Activity) holder.itemView.getContext();
                    // Subreddit entries are matched by class first and clear the backstack, so the
                    // chosen subreddit becomes its only screen; the other entries are matched by
                    // their display name.
                    if (item instanceof DrawerSubreddit) {

                        final DrawerSubreddit drawerSubreddit = (DrawerSubreddit) item;

                        String subreddit = drawerSubreddit.name;

                        // clear the backstack
                        Backstack.getInstance().clear();

                        final SubredditScreen subredditScreen = new SubredditScreen(context, subreddit);
                        Backstack.getInstance().addScreen(subredditScreen);

                        ((MyActivity) context).setCurrentScreen(subredditScreen, Direction.NONE);
                    } else if (item.name.equals("Subreddits")) {

                        final AddSubredditScreen addSubredditScreen = new AddSubredditScreen();
                        Backstack.getInstance().addScreen(addSubredditScreen);
                        ((MyActivity) view.getContext()).setCurrentScreen(addSubredditScreen, Direction.NONE);
                    } else if (item.name.equals("Settings")) {

                        final SettingsScreen settingsScreen = new SettingsScreen();
                        Backstack.getInstance().addScreen(settingsScreen);
                        ((MyActivity) view.getContext()).setCurrentScreen(settingsScreen, Direction.NONE);
                    } else if (item.name.equals("Sign Out")) {
                        ((MyActivity) holder.itemView.getContext()).signOut();
                    } else if (item.name.equals("User")) {

                        // The user profile opens as a dialog over the current screen rather than
                        // going through the backstack.
                        final FragmentManager fm = ((MyActivity) view.getContext()).getSupportFragmentManager();
                        UserProfileDialogFragment userProfileDialogFragment = new UserProfileDialogFragment();
                        userProfileDialogFragment.show(fm, "user_profile");
                    }

                    // don't change current position if the user profile item is selected
                    if (!item.name.equals("User")) {
                        setCurrentPosition(position);
                    }

                    // Posted for every tapped row, including taps that matched none of the
                    // branches above.
                    App.bus.post(new CloseDrawerEvent());
                }
            });
        } else if (getItemViewType(position) == VIEW_TYPE_ACCOUNT) {
            ((TextView) holder.itemView.findViewById(R.id.username)).setText(App.getActiveSignIn().username);
        }
    }

    /**
     * Rebinding all rows lets each one recompute its view type, so the old and new highlighted
     * rows swap layouts.
     */
    public void setCurrentPosition(int position) {

        mCurrentPosition = position;
        //TODO: do something more efficient than notifyDataSetChanged
        this.notifyDataSetChanged();
    }

    /**
     * Carries the highlight across a list change by finding the first new item equal to the old
     * highlighted one. Example: a highlight at 3 whose item now sits at index 5 moves to 5, and if
     * no new item is equal it becomes -1. mCurrentPosition must still be a valid index in the old
     * list when this runs.
     */
    public void setItems(List<DrawerItem> items) {

        if (mCurrentPosition > -1) {

            // figure out if current screen item is still in the drawer
            DrawerItem currentItem = this.items.get(mCurrentPosition);
            boolean newPosition = false;
            for (int i = 0; i < items.size(); i++) {
                DrawerItem d = items.get(i);
                if (d.equals(currentItem)) {

                    mCurrentPosition = i;
                    newPosition = true;
                    break;
                }
            }
            if (!newPosition) {

                // just set it back to -1 so no item is selected
                mCurrentPosition = -1;
            }
        }
        this.items = items;
        this.notifyDataSetChanged();
        //TODO: do something more efficient than notifyDataSetChanged
    }

    /**
     * The flag is flipped before notifying so that getItemCount already reports the new size when
     * RecyclerView processes the change. Opening with eight items removes six rows from index 2
     * and rebinds row 1 as Sign Out. Closing removes that row and inserts seven at index 1, giving
     * eight again.
     */
    public void toggleShowAccountOptions(final ImageView arrow) {

        if (!showAccountOptions) {

            arrow.setImageDrawable(arrow.getResources().getDrawable(R.drawable.ic_arrow_drop_up_white_24dp));
            showAccountOptions = true;
            // only the account row and the sign out row remain
            notifyItemRangeRemoved(2, items.size() - 2);
            this.notifyItemRangeChanged(1, 1);
        } else {

            arrow.setImageDrawable(arrow.getResources().getDrawable(R.drawable.ic_arrow_drop_down_white_24dp));
            showAccountOptions = false;
            this.notifyItemRangeRemoved(1, 1);
            this.notifyItemRangeInserted(1, items.size() - 1);
        }
    }
}
