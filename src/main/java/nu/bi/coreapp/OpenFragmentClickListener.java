/*
 * Each click builds a new ContentFragment for the URL and sets showDefault to true, position to -1
 * and overrideTitle from the app attributes. The fragment is swapped into main_content with a
 * back-stack transaction.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Shows the content for clickUrl in main_content on the back stack, so Back returns here.
 * context must be a BinuActivity.
 */
public final class OpenFragmentClickListener implements View.OnClickListener {
    public final String clickUrl;
    public final Context context;

    public OpenFragmentClickListener(Context context, String clickUrl) {
        this.clickUrl = clickUrl;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = ContentFragment.newInstance(clickUrl);
        Bundle args = fragment.getArguments();
        // Without an arguments bundle the flags are skipped, but the fragment is still shown.
        if (args != null) {
            args.putBoolean("showDefault", true);
            args.putInt("position", -1);
            BinuAppAttributes appAttrib = BinuActivity.getAppAttributes();
            // overrideTitle is false when app attributes are unavailable.
            args.putBoolean("overrideTitle", appAttrib != null && appAttrib.overrideTitle);
        }
        ((BinuActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment).addToBackStack(null).commit();
    }
}
