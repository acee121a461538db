/*
 * Shows the network error layout for a NetworkErrorScreen, hands itself to that screen when
 * attached, and gives itself back at most once per attach through unregisterView.
 */
package com.fennonor.reddit.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennonor.reddit.R;
import com.fennonor.reddit.screen.BaseScreenView;
import com.fennonor.reddit.screen.NetworkErrorScreen;

public class NetworkErrorView extends LinearLayout implements BaseScreenView {
    private final NetworkErrorScreen screen;
    private boolean isUnregistered;
    private final View mContentView;
    
    public NetworkErrorView(final Context context, NetworkErrorScreen screen){
        super(context);
        this.screen = screen;
        mContentView = LayoutInflater.from(context).inflate(R.layout.network_error, this, true);

        final Button retryButton = (Button) mContentView.findViewById(R.id.retry);
        // Retry only goes back through the hosting Activity, which needs the context to be an
        // Activity; nothing is reloaded here.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).onBackPressed();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resetting the flag lets a later unregisterView discard the view again after a re-attach.
        isUnregistered = false;
        screen.takeView(this);
    }


    @Override
    public void unregisterView() {
        if (!isUnregistered) {
            isUnregistered = true;
            screen.discardView(this);
        }
    }
}
