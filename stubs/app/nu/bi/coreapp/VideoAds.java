package nu.bi.coreapp;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the video ad service, which is not rebuilt here: it loads and shows no ads, so the
 * app's code runs on without them.
 */
public final class VideoAds {
    public static void initAds(Context context) {
    }

    public static void showAd(Activity activity) {
    }
}
