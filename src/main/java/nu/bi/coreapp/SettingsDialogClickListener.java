/*
 * Handles the buttons of a settings dialog. The positive button saves the start URL, show-image,
 * cache-indicator, first-run and always-free values to preferences and pushes always-free to the
 * proxy settings. The positive case has no break, so it falls into the default case, which applies
 * show-image and indicators to the running app. Any other button except negative applies those two
 * switches without saving anything. The start URL and first-run flag are only stored, and take
 * effect when Constants.Config is next built.
 */
package nu.bi.coreapp;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

public final class SettingsDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final SharedPreferences preferences;
    public final EditText urlText;
    public final Switch imageSwitch;
    public final Switch indicatorSwitch;
    public final CheckBox firstRunBox;
    public final CheckBox alwaysFreeBox;

    public SettingsDialogClickListener(SharedPreferences preferences, EditText urlText, Switch imageSwitch, Switch indicatorSwitch, CheckBox firstRunBox, CheckBox alwaysFreeBox) {
        this.preferences = preferences;
        this.urlText = urlText;
        this.imageSwitch = imageSwitch;
        this.indicatorSwitch = indicatorSwitch;
        this.firstRunBox = firstRunBox;
        this.alwaysFreeBox = alwaysFreeBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Negative changes nothing.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case DialogInterface.BUTTON_POSITIVE:
                preferences.edit().putString(Constants.PREF_KEY_STARTURL,
                        urlText.getText().toString())
                        .putBoolean(Constants.PREF_KEY_SHOW_IMAGE,
                                imageSwitch.isChecked())
                        .putBoolean(Constants.PREF_KEY_IMAGE_CACHE_INDICATOR,
                                indicatorSwitch.isChecked())
                        .putBoolean(Constants.PREF_KEY_FIRST_RUN,
                                firstRunBox.isChecked())
                        .putBoolean(Constants.PREF_KEY_ALWAYS_FREE,
                                alwaysFreeBox.isChecked()).apply();
                // The live proxy setting is updated at once, in addition to the saved preference.
                nu.bi.binuproxy.BinuProxy.getSettings().setAlwaysFree(alwaysFreeBox.isChecked());
            // The positive case falls through to here.
            default:
                Util.setShowImage(imageSwitch.isChecked());
                // This toggles indicators on the shared Picasso instance, which affects every
                // image request.
                ImageLoader.setIndicatorsEnabled(indicatorSwitch.isChecked());
                break;
        }

    }
}
