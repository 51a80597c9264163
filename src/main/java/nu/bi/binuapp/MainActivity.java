/*
 * Assembles the launch settings for the standalone app and hands them to the base activity.
 * onCreate reads build constants and resource values into a Bundle, stores it with
 * setAppAttributes, and then runs the base onCreate. The stop and destroy callbacks only forward
 * to the base class.
 */
package nu.bi.binuapp;

import android.content.res.Resources;
import android.os.Bundle;

import nu.bi.coreapp.BinuActivity;
import nu.bi.coreapp.BinuAppAttributes;

public final class MainActivity extends BinuActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Resources res = getResources();
        Bundle appAttrs = new Bundle();
        appAttrs.putString("deployment", BuildConfig.PROXY_NAME);
        appAttrs.putInt("binuAppId", res.getInteger(R.integer.binuAppId));
        appAttrs.putString("appNodeUrl", getString(R.string.homeUrl));
        appAttrs.putString("welcomeUrl", getString(R.string.onBoardingUrl));
        appAttrs.putString("mode", BinuAppAttributes.DeployMode.STANDALONE.name());
        appAttrs.putInt("buildId", res.getInteger(R.integer.buildId));
        appAttrs.putString("productCode", getString(R.string.productCode));
        appAttrs.putString("channel", getString(R.string.channel));
        appAttrs.putBoolean("showVideoAd", false);
        // Colors are signed ARGB ints written as decimal strings, so an opaque color comes out
        // negative: 0xFF000000 becomes "-16777216".
        appAttrs.putString("abColor", Integer.toString(res.getColor(R.color.actionBarColor)));
        appAttrs.putString("sbColor", Integer.toString(res.getColor(R.color.statusBarColor)));
        appAttrs.putBoolean("abDarkIcon", res.getBoolean(R.bool.useDarkActionBarIcons));
        appAttrs.putBoolean("showSplash", res.getBoolean(R.bool.useSplashScreen));
        appAttrs.putBoolean("useLocation", res.getBoolean(R.bool.locationPermission));
        appAttrs.putBoolean("useStorage", res.getBoolean(R.bool.storagePermission));
        appAttrs.putString("configUrl", BuildConfig.CONFIG_URL);
        // The attributes are stored before super.onCreate, so they are already in place when the
        // base setup runs.
        setAppAttributes(appAttrs);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
