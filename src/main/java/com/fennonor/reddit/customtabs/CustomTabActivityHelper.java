package com.fennonor.reddit.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;

public class CustomTabActivityHelper {

    /**
     * Opens the Uri in a custom tab of a browser that offers them. With no such browser, the
     * fallback opens it instead.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent.Builder builder, Uri uri,
                                     CustomTabFallback fallback) {
        // Null when no installed package offers the custom tabs service.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            fallback.openUri(activity, uri);
        } else {
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * Opens the Uri when no custom tab can be shown.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }
}
