/*
 * Handles the buttons of a rating dialog. Neutral resets the navigation count both in the stored
 * preferences and in SessionManager. Negative records a decline in the given preferences. Positive
 * hands off to MenuActionUtil.mi_rateApp.
 */
package nu.bi.coreapp.layoutnodes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import nu.bi.binuproxy.session.SessionManager;
import nu.bi.coreapp.MenuActionUtil;

public final class RateAppClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final SharedPreferences preferences;

    public RateAppClickListener(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                // The count is written to the "BinuProxy" preferences file, which need not be the
                // same object as the preferences field; SessionManager's count is reset too, so
                // both agree.
                this.context.getSharedPreferences("BinuProxy", Context.MODE_PRIVATE).edit().putInt("nav_count", 0).apply();
                SessionManager.resetNavCount();
                return;
            case DialogInterface.BUTTON_NEGATIVE:
                this.preferences.edit().putBoolean("declined_rate_app", true).apply();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                MenuActionUtil.mi_rateApp(this.context);
                return;
            // Any other button index does nothing.
            default:
                return;
        }
    }
}
