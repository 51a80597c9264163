/*
 * Reacts to proxy initialisation. On failure it shows a network error toast and closes the
 * activity. On success it initialises video ads, then shows either the welcome pages or the
 * regular content.
 */
package nu.bi.coreapp;

import android.os.Bundle;
import android.widget.Toast;

import nu.bi.binuproxy.BinuProxy;

public final class InitFinishedListener implements BinuProxy.OnInitFinishedListener {
    public final BinuActivity activity;
    public final Bundle bundle;
    public final BinuActivity toastActivity;
    public InitFinishedListener(BinuActivity activity, Bundle bundle, BinuActivity toastActivity) {
        this.activity = activity;
        this.bundle = bundle;
        this.toastActivity = toastActivity;
    }

    @Override
    public final void onFailure() {
        Toast.makeText(toastActivity, R.string.network_error, Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public final void onSuccess() {
        VideoAds.initAds(activity.getApplicationContext());
        // On the first run the welcome pages come first; Skip, Next and Finish load the app page.
        String welcomeUrl = BinuActivity.getAppAttributes().welcomeUrl;
        // The welcome fragment replaces the main content only when the config marks a first run
        // and the welcome URL is non-empty. The splash view is removed first.
        if (Constants.mConfig.mFirstRun && !welcomeUrl.isEmpty()) {
            activity.contentView.removeView(activity.findViewById(R.id.splash_content));
            // commitAllowingStateLoss lets the swap go through even after the activity state was
            // saved.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, WelcomeFragment.newInstance(welcomeUrl, false)).commitAllowingStateLoss();
        } else {
            activity.loadRemoteContent(bundle);
        }
    }
}
