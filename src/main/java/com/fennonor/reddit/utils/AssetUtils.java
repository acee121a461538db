package com.fennonor.reddit.utils;

import com.fennonor.reddit.App;
import com.fennonor.reddit.rest.MockRedditService;

public class AssetUtils {

    /**
     * Reads the asset fileName as text through App.context, as MockRedditService.readAsset does
     * (lines joined with "\n"; a missing asset gives "").
     */
    public static String loadDataFromFile(String fileName) {
        return MockRedditService.readAsset(App.context.getAssets(), fileName);
    }
}
