/*
 * Static helpers that screens call for common user actions. Some hand an Intent to Android (open,
 * share) or write to the clipboard. Voting, saving and unsaving build a task and either queue it
 * on NetworkTaskQueue for the active sign-in or, when nobody is signed in, attach it to a new
 * SignInScreen. The navigation helpers push a screen on Backstack and show it moving forward,
 * casting the Activity to MyActivity.
 */
package com.fennonor.reddit.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.fragment.YoutubeFragment;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.model.Votable;
import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.screen.CommentScreen;
import com.fennonor.reddit.screen.Direction;
import com.fennonor.reddit.screen.SignInScreen;
import com.fennonor.reddit.screen.SubredditScreen;
import com.fennonor.reddit.screen.UserProfileScreen;
import com.fennonor.reddit.tasks.NetworkTaskQueue;
import com.fennonor.reddit.tasks.SaveTask;
import com.fennonor.reddit.tasks.UnsaveTask;
import com.fennonor.reddit.tasks.VoteTask;

public class CommonActions {

    public static void openUrl(Context context, String url) {
        // startActivity throws ActivityNotFoundException when no installed app handles the view
        // intent for this URL.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    public static void shareUrl(Context context, String url, String subject) {
        Intent share = new Intent(Intent.ACTION_SEND, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets the share start from a Context that is not an Activity.
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, url);
        share.setType("text/plain");
        context.startActivity(share);
    }

    public static void copyToClipboard(Context context, String copyString) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same string serves as both the clip's label and its text.
        ClipData clip = ClipData.newPlainText(copyString, copyString);
        clipboard.setPrimaryClip(clip);
    }

    public static void upvote(Activity activity, String thingId, Votable votable) {
        // Works as a toggle: if likes is null (no vote) or false (downvoted), it sends 1 and marks
        // the item liked; if likes is already true, it sends 0 and clears it to null. The local
        // flag changes at once, before the queued task or any sign-in has run.
        if (votable.likes == null || votable.likes.equals(false)) {
            vote(activity, thingId, 1);
            votable.likes = Boolean.TRUE;
        } else {
            vote(activity, thingId, 0);
            votable.likes = null;
        }
    }

    public static void downvote(Activity activity, String thingId, Votable votable) {
        // Mirrors upvote: null or true becomes -1 with likes false, and false becomes 0 with likes
        // null. For example, downvoting a liked item sends -1, not 0.
        if (votable.likes == null || votable.likes.equals(true)) {
            vote(activity, thingId, -1);
            votable.likes = Boolean.FALSE;
        } else {
            vote(activity, thingId, 0);
            votable.likes = null;
        }
    }

    private static void vote(Activity activity, String thingId, int dir) {
        // With no active sign-in, the VoteTask has no username and goes to the sign-in screen
        // instead of the queue.
        if (App.getActiveSignIn() == null) {
            SignInScreen screen = new SignInScreen();
            screen.setTask(new VoteTask(dir, thingId));
            Backstack.getInstance().addScreen(screen);
            ((MyActivity) activity).setCurrentScreen(screen, Direction.FORWARD);
        } else {
            // The username is read from the active sign-in at this moment, so the queued task
            // stays tied to that account.
            NetworkTaskQueue.getInstance().add(
                    new VoteTask(dir, thingId, App.getActiveSignIn().username));
        }
    }

    public static void favorite(Activity activity, String thingId) {
        if (App.getActiveSignIn() == null) {
            SignInScreen screen = new SignInScreen();
            // Same sign-in-or-queue pattern as vote, using a SaveTask for thingId.
            screen.setTask(new SaveTask(thingId));
            Backstack.getInstance().addScreen(screen);
            ((MyActivity) activity).setCurrentScreen(screen, Direction.FORWARD);
        } else {
            NetworkTaskQueue.getInstance().add(
                    new SaveTask(thingId, App.getActiveSignIn().username));
        }
    }

    public static void unfavorite(Activity activity, String thingId) {
        if (App.getActiveSignIn() == null) {
            SignInScreen screen = new SignInScreen();
            // Same pattern, using an UnsaveTask.
            screen.setTask(new UnsaveTask(thingId));
            Backstack.getInstance().addScreen(screen);
            ((MyActivity) activity).setCurrentScreen(screen, Direction.FORWARD);
        } else {
            NetworkTaskQueue.getInstance().add(
                    new UnsaveTask(thingId, App.getActiveSignIn().username));
        }
    }

    public static void viewUserProfile(Activity activity, String name) {
        UserProfileScreen screen = new UserProfileScreen(name);
        Backstack.getInstance().addScreen(screen);
        ((MyActivity) activity).setCurrentScreen(screen, Direction.FORWARD);
    }

    public static void handleYoutubeClick(String videoId, int videoStartTime,
                                          AppCompatActivity activity) {
        Bundle bundle = new Bundle();
        // The video id and start time reach YoutubeFragment as arguments under the keys "videoId"
        // and "startTime".
        bundle.putString("videoId", videoId);
        bundle.putInt("startTime", videoStartTime);

        // Create fragment and give it the video arguments
        YoutubeFragment newFragment = new YoutubeFragment();
        newFragment.setArguments(bundle);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Add this fragment to the content frame,
        // and add the transaction to the back stack so the user can navigate back
        transaction.add(R.id.content_frame, newFragment, "MainFragment");
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
    }

    public static void displayCrossPost(Link link, MyActivity activity) {
        String crosspostId = link.getCrosspostId();
        // A non-null crosspost id opens that post's comments, passing the crosspost comment id;
        // otherwise the crosspost's subreddit opens.
        if (crosspostId != null) {
            CommentScreen screen = new CommentScreen(crosspostId, activity, link.getCrosspostCommentId());
            Backstack.getInstance().addScreen(screen);
            activity.setCurrentScreen(screen, Direction.FORWARD);
        } else {
            SubredditScreen subredditScreen = new SubredditScreen(activity, link.getCrosspostSubreddit());
            Backstack.getInstance().addScreen(subredditScreen);
            activity.setCurrentScreen(subredditScreen, Direction.FORWARD);
        }
    }
}
