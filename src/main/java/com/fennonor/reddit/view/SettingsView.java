/*
 * Settings page bound to a SettingsScreen: it reads two NSFW switches and the theme choice from
 * preferences and writes each change back as the user makes it. A switch change stores the boolean
 * and empties the shared cache. A theme change stores the new name and relaunches the activity
 * task. While attached, the view is held by the screen and the hosting MyActivity's drawer
 * indicator is disabled; unregistering gives the view back and enables the indicator again. The
 * context must be a MyActivity for these casts to work.
 */
package com.fennonor.reddit.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.IntentCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;
import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.screen.BaseScreenView;
import com.fennonor.reddit.screen.SettingsScreen;
import com.fennonor.reddit.utils.PrefsUtils;

public class SettingsView extends LinearLayout implements BaseScreenView {
    private boolean isUnregistered;
    private final SettingsScreen screen;

    public SettingsView(final Context context, SettingsScreen screen) {
        super(context);

        this.screen = screen;

        inflate(context, R.layout.settings, this);

        final SwitchCompat showNsfwContentSwitch = (SwitchCompat) findViewById(R.id.show_nsfw_content);
        // Both switches read as off when their key has never been stored.
        showNsfwContentSwitch.setChecked(PrefsUtils.getBoolean("show_nsfw_content", false));
        showNsfwContentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBoolean("show_nsfw_content", isChecked);
                // Every entry of the shared App cache is evicted on each toggle, so entries cached
                // under the previous setting are not kept.
                App.cache.evictAll();
            }
        });

        final SwitchCompat showNsfwThumbnailsSwitch = (SwitchCompat) findViewById(R.id.show_nsfw_thumbnails);
        showNsfwThumbnailsSwitch.setChecked(PrefsUtils.getBoolean("show_nsfw_thumbnails", false));
        showNsfwThumbnailsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBoolean("show_nsfw_thumbnails", isChecked);
                App.cache.evictAll();
            }
        });

        final TextView themeValueTextview = (TextView) findViewById(R.id.theme_value_textview);
        // The label follows the stored theme name. A missing key reads as Dark, and any name other
        // than Dark or AMOLED Black shows as Light.
        if (Prefs.getString("Theme", "Dark").equals("Dark")) {
            themeValueTextview.setText(getResources().getString(R.string.dark));
        }
        else if (Prefs.getString("Theme", "Dark").equals("AMOLED Black")) {
            themeValueTextview.setText(getResources().getString(R.string.amoled_black));
        }
        else {
            themeValueTextview.setText(getResources().getString(R.string.light));
        }

        final View themeSetting = findViewById(R.id.theme_setting);
        themeSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), themeSetting);
                popupMenu.inflate(R.menu.theme_menu);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_item_dark) {
                            themeValueTextview.setText(getResources().getString(R.string.dark));
                            // The restart happens only when the stored name really changes;
                            // picking the current theme just rewrites the label.
                            if (!Prefs.getString("Theme", "Dark").equals("Dark")) {
                                Prefs.putString("Theme", "Dark");
                                // makeRestartActivityTask clears the task and relaunches this
                                // activity's component as a fresh root. The stored theme is
                                // therefore read anew at startup.
                                getContext().startActivity(IntentCompat.makeRestartActivityTask(((Activity) getContext()).getComponentName()));
                            }
                            return true;
                        }
                        else if (item.getItemId() == R.id.menu_item_light) {
                            themeValueTextview.setText(getResources().getString(R.string.light));
                            if (!Prefs.getString("Theme", "Dark").equals("Light")) {
                                // The stored name Light is not one the label check matches by
                                // name; it reaches the Light label through the final else branch.
                                Prefs.putString("Theme", "Light");
                                getContext().startActivity(IntentCompat.makeRestartActivityTask(((Activity) getContext()).getComponentName()));
                            }
                            return true;
                        }
                        else if (item.getItemId() == R.id.menu_item_amoled_black) {
                            themeValueTextview.setText(getResources().getString(R.string.amoled_black));
                            if (!Prefs.getString("Theme", "Dark").equals("AMOLED Black")) {
                                Prefs.putString("Theme", "AMOLED Black");
                                getContext().startActivity(IntentCompat.makeRestartActivityTask(((Activity) getContext()).getComponentName()));
                            }
                            return true;
                        }
                        // Returning false leaves items not matched above unhandled by this
                        // listener.
                        return false;
                    }
                });

                popupMenu.show();
            }
        });
    }

    @Override
    public void unregisterView() {
        // The flag keeps discardView and the indicator re-enable to a single run per attach.
        if (!isUnregistered) {
            isUnregistered = true;
            screen.discardView(this);
            ((MyActivity) getContext()).enableNavigationDrawerIndicator();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        screen.discardView(this);
        unregisterView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing the flag on each attach lets the next detach or unregisterView release the
        // screen again; the drawer indicator stays disabled until then.
        isUnregistered = false;
        screen.takeView(this);
        ((MyActivity) getContext()).disableNavigationDrawerIndicator();
    }
}
