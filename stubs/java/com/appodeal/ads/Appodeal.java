/*
 * Stand-in for the Appodeal ad SDK (not served by any registry this project reaches). It shows no
 * ads: each call is logged under the tag "Appodeal" so a run can see which ad type was initialised
 * or shown.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;

    private static final String TAG = "Appodeal";

    public static void disableLocationPermissionCheck() {
        Log.i(TAG, "disableLocationPermissionCheck");
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        Log.i(TAG, "initialize " + appKey + " " + adTypes + " consent=" + consent);
    }

    public static void setBannerViewId(int bannerViewId) {
        Log.i(TAG, "setBannerViewId " + bannerViewId);
    }

    /**
     * Returns nothing here, whereas the SDK's show returns a boolean telling whether an ad was
     * shown.
     */
    public static void show(Activity activity, int adTypes) {
        Log.i(TAG, "show " + adTypes);
    }

    public static void onResume(Activity activity, int adTypes) {
        Log.i(TAG, "onResume " + adTypes);
    }
}
