package nu.bi.coreapp;

import android.view.View;

/** Forwards the click to {@link BinuActivity}. */
public final class BinuClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        // Every click goes to the snackbar, with the clicked view passed along.
        BinuActivity.showActionSnackbar(v);
    }
}
