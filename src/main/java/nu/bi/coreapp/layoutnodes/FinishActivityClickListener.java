/*
 * Dialog button listener that dismisses the dialog and then finishes the context's activity only
 * when IntUtil.minusOne of the node's onExit value returns 0. The context must be an Activity, or
 * the cast throws ClassCastException.
 */
package nu.bi.coreapp.layoutnodes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import nu.bi.coreapp.IntUtil;

public final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    public final DialogNode node;
    public final Context context;

    public FinishActivityClickListener(DialogNode node, Context context) {
        this.node = node;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int dialogId) {
        dialog.dismiss();
        if (IntUtil.minusOne(this.node.onExit) != 0) {
            return;
        }
        ((Activity) this.context).finish();
    }
}
