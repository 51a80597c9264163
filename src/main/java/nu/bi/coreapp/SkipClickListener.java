package nu.bi.coreapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Skip pressed: load the regular content and mark the first run as done.
 */
public final class SkipClickListener implements View.OnClickListener {
    public final WelcomeFragment fragment;

    public SkipClickListener(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Loads the regular content, then clears sc_firstrun in the "MainActivity" preferences.
        // apply() writes asynchronously.
        BinuActivity binuActivity = (BinuActivity) fragment.getActivity();
        binuActivity.loadRemoteContent(null);
        Activity activity = fragment.getActivity();
        Context context = activity.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("sc_firstrun", false);
        edit.apply();
    }
}
