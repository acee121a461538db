/*
 * Form for creating a self post or a link post in the subreddit of a CreatePostScreen. After the
 * title, and the link for link posts, is checked, it posts a CreatePostEvent on the app bus and
 * queues a create task on NetworkTaskQueue. It then shows progress until the bus delivers a
 * CreatePostResponse. On attach the view registers with the bus and the screen, and on detach it
 * unregisters once. It needs an active sign-in when submitting, since the task takes its username.
 */
package com.fennonor.reddit.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.events.CreatePostEvent;
import com.fennonor.reddit.model.CreatePostResponse;
import com.fennonor.reddit.screen.BaseScreenView;
import com.fennonor.reddit.screen.CreatePostScreen;
import com.fennonor.reddit.tasks.CreateLinkPostTask;
import com.fennonor.reddit.tasks.CreateSelfPostTask;
import com.fennonor.reddit.tasks.NetworkTaskQueue;
import com.fennonor.reddit.utils.AndroidUtils;
import com.squareup.otto.Subscribe;

public class CreatePostView extends ProgressFrameLayout implements BaseScreenView {
    private final RadioButton mSelfPostRadioButton;
    private final RadioButton mLinkRadioButton;
    private final EditText mTitleEditText;
    private final EditText mBodyEditText;
    private final EditText mLinkEditText;
    private final CheckBox sendRepliesCheckbox;
    private final CreatePostScreen screen;
    /**
     * Guards unregisterView so the screen discard, the drawer update and the bus unregister run
     * once per attach, even though detaching calls it again.
     */
    private boolean isUnregistered;

    public CreatePostView(Context context, CreatePostScreen screen) {
        super(context);
        this.screen = screen;
        View.inflate(context, R.layout.create_post, this);

        mSelfPostRadioButton = (RadioButton) findViewById(R.id.selfpost_radio_button);
        // Checked means self post, which shows the body field. Unchecked means link post, which
        // shows the link field. The two fields are never visible together.
        mSelfPostRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mBodyEditText.setVisibility(VISIBLE);
                    mLinkEditText.setVisibility(GONE);
                }else {
                    mBodyEditText.setVisibility(GONE);
                    mLinkEditText.setVisibility(VISIBLE);
                }
            }
        });
        mLinkRadioButton = (RadioButton) findViewById(R.id.link_radio_button);
        mLinkRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        mTitleEditText = (EditText) findViewById(R.id.title_edittext);
        mBodyEditText = (EditText) findViewById(R.id.body_editttext);
        mLinkEditText = (EditText) findViewById(R.id.link_edittext);
        sendRepliesCheckbox = (CheckBox) findViewById(R.id.send_replies);

        Button submitPostButton = (Button) findViewById(R.id.submit_post_button);
        submitPostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPost();
            }
        });
        // The form is shown at once with no progress animation, since nothing loads before the
        // user types.
        setContentShownNoAnimation(true);
    }

    private void submitPost(){
        String title = mTitleEditText.getText().toString();
        String body = mBodyEditText.getText().toString();
        String link = mLinkEditText.getText().toString();
        boolean sendReplies = sendRepliesCheckbox.isChecked();
        // An empty title sets an error on the field and focuses it, and nothing is sent. A link
        // post also needs a non-empty link, while a self post's body may be empty.
        if(title.length() == 0){
            mTitleEditText.setError(getResources().getString(R.string.title_error));
            mTitleEditText.requestFocus();
        }else {
            if (mSelfPostRadioButton.isChecked()) {
                App.bus.post(new CreatePostEvent(screen.getSubredditName(), title, body));
                NetworkTaskQueue.getInstance().add(new CreateSelfPostTask(screen.getSubredditName(),title, body, sendReplies, App.getActiveSignIn().username));
            } else {
                if(link.length() == 0) {
                    mLinkEditText.setError(getResources().getString(R.string.link_error));
                    mLinkEditText.requestFocus();
                    return;
                }
                App.bus.post(new CreatePostEvent(screen.getSubredditName(), title, body));
                NetworkTaskQueue.getInstance().add(new CreateLinkPostTask(screen.getSubredditName(), title, link, sendReplies, App.getActiveSignIn().username));
            }
            // Progress hides the form until handleCreatePostResponse restores it after an error or
            // closes the screen after success.
            setContentShown(false);
            AndroidUtils.hideKeyboard((Activity)getContext());
        }
    }

    @Override
    public void unregisterView() {
        if(!isUnregistered) {
            isUnregistered = true;
            screen.discardView(this);
            ((MyActivity) getContext()).enableNavigationDrawerIndicator();
            App.bus.unregister(this);
        }
    }


    @Override
    public void onDetachedFromWindow() {
        // discardView is called here and again inside unregisterView, unless the view was already
        // unregistered.
        super.onDetachedFromWindow();
        screen.discardView(this);
        unregisterView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared so that a view attached again after a detach can unregister again.
        isUnregistered = false;
        screen.takeView(this);
        App.bus.register(this);
        ((MyActivity) getContext()).disableNavigationDrawerIndicator();
        ((MyActivity)getContext()).getSupportActionBar().setTitle("Post on " + screen.getSubredditName());
    }

    /**
     * Otto delivers this only while the view is registered, which is from attach to unregister.
     * Any error shows only the first entry: as "code: message" when it has at least two parts, or
     * as its first part alone. The form then comes back for editing. With no errors the screen
     * closes through a back press.
     */
    @Subscribe
    public void handleCreatePostResponse(CreatePostResponse response){
        if(response.data != null && response.data.errors != null && response.data.errors.size() > 0){
            if(response.data.errors.get(0).size() >= 2) {
                Toast.makeText(getContext(), response.data.errors.get(0).get(0)+": "+response.data.errors.get(0).get(1), Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(getContext(), response.data.errors.get(0).get(0), Toast.LENGTH_LONG).show();
            }
            setContentShown(true);
        }else {
            Toast.makeText(getContext(), getResources().getString(R.string.post_created), Toast.LENGTH_LONG).show();
            ((Activity)getContext()).onBackPressed();
        }
    }
}
