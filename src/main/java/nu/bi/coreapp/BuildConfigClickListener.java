/*
 * Click handler that reads the raw build_config resource, formats it with Util.jsonPrint and shows
 * it in a dialog that can only be closed with its OK button.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class BuildConfigClickListener implements View.OnClickListener {
    public final Context context;

    public BuildConfigClickListener(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        String message = Util.readRawFile(context, R.raw.build_config);
        // Removes a leading quote, a trailing quote and every backslash, so escaped inner quotes
        // become plain quotes.
        message = message.replaceAll("^\"|\"$|\\\\", ""); // Strip surrounding quotes and backslashes

        message = Util.jsonPrint(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Build Config")
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null);
        AlertDialog alert = builder.create();
        alert.show();

        // The message view is looked up after show(), once the dialog's views exist.
        TextView alertText = alert.findViewById(android.R.id.message);
        alertText.setTextSize(12);
    }
}
