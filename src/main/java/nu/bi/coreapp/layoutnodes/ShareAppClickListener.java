/*
 * Handles the buttons of a share dialog with the same pattern as RateAppClickListener. Neutral
 * resets the navigation count in the BinuProxy preferences and in SessionManager. Negative stores
 * declined_share_app. Positive stores shared_app and then launches MenuActionUtil.mi_share with
 * the held ShareIntentNode.
 */
package nu.bi.coreapp.layoutnodes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MenuItem;

import nu.bi.binuproxy.session.SessionManager;
import nu.bi.coreapp.MenuActionUtil;

public final class ShareAppClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences preferences;
    public final Context context;
    /**
     * Describes the share intent passed on to mi_share when the positive button is pressed.
     */
    public final ShareIntentNode shareNode;

    public ShareAppClickListener(SharedPreferences preferences, Context context, ShareIntentNode shareNode) {
        this.preferences = preferences;
        this.context = context;
        this.shareNode = shareNode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                this.context.getSharedPreferences("BinuProxy", Context.MODE_PRIVATE).edit().putInt("nav_count", 0).apply();
                SessionManager.resetNavCount();
                return;
            case DialogInterface.BUTTON_NEGATIVE:
                this.preferences.edit().putBoolean("declined_share_app", true).apply();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                // The flag is saved before mi_share runs, so it is set whatever happens inside the
                // share step.
                this.preferences.edit().putBoolean("shared_app", true).apply();
                // No menu item is involved here, so null is passed, cast to MenuItem to match the
                // parameter type.
                MenuActionUtil.mi_share(this.context, (MenuItem) null, this.shareNode);
                return;
            default:
                return;
        }
    }
}
