/*
 * Recolours an alert dialog's buttons when it appears: the negative button turns black and the
 * positive button takes the alertButtonContinue colour resource.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

public final class ButtonColorizer implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final Context context;

    public ButtonColorizer(AlertDialog alertDialog, Context ctx) {
      dialog = alertDialog;
      context = ctx;
    }

    /**
     * This runs on show because getButton returns the buttons only after the dialog has been
     * shown.
     */
    @Override public final void onShow(DialogInterface dialogInterface) {
      dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.alertButtonContinue));
    }
  }
