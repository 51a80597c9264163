/*
 * Dialog button listener that closes the dialog and then opens its URL in whichever app handles
 * ACTION_VIEW.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class UrlOpenClickListener implements DialogInterface.OnClickListener {

    public final Context context;
    public final String url;

    public UrlOpenClickListener(Context ctx, String url) {
      context = ctx;
      this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      // A ticked Util.checkBox sets showPaidAlertDialog to false; an unticked one sets it to true.
      Util.showPaidAlertDialog = !Util.checkBox.isChecked();
    }
  }
