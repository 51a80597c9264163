/*
 * Opens a ContentFragment for the URL in main_content on the back stack, with the same argument
 * flags as the plain click listener. The activity is taken from the owner's context at click time,
 * so that context must be a BinuActivity.
 */
package nu.bi.coreapp;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class OpenFragmentFromHolderClickListener implements View.OnClickListener {
    public final ItemViewBuilder owner;
    public final String clickUrl;

    public OpenFragmentFromHolderClickListener(ItemViewBuilder owner, String clickUrl) {
        this.owner = owner;
        this.clickUrl = clickUrl;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = ContentFragment.newInstance(clickUrl);
        // The bundle is used without a null check, so ContentFragment.newInstance must always
        // attach arguments.
        Bundle args = fragment.getArguments();
        args.putBoolean("showDefault", true);
        args.putInt("position", -1);
        BinuAppAttributes appAttrib = BinuActivity.getAppAttributes();
        args.putBoolean("overrideTitle", appAttrib != null && appAttrib.overrideTitle);
        ((BinuActivity) owner.context)
                .getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment).addToBackStack(null).commit();
    }
}
