/*
 * Advances the welcome pager one page per click. On the last page it instead loads the regular
 * content and clears sc_firstrun in the "MainActivity" preferences, as Skip does.
 */
package nu.bi.coreapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class NextClickListener implements View.OnClickListener {
    public final WelcomeFragment fragment;
    public final ViewPager pager;

    public NextClickListener(WelcomeFragment fragment, ViewPager vp) {
        this.fragment = fragment;
        pager = vp;
    }

    @Override
    public final void onClick(View v) {
        int position = pager.getCurrentItem();
        int pageCount = pager.getAdapter().getCount();
        // With 3 pages, positions 0 and 1 move forward and position 2 finishes.
        if (position == pageCount - 1) {
            BinuActivity binuActivity = (BinuActivity) fragment.getActivity();
            binuActivity.loadRemoteContent(null);
            Activity activity = fragment.getActivity();
            Context context = activity.getApplicationContext();
            SharedPreferences prefs = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("sc_firstrun", false);
            // apply() writes asynchronously, after the load call has already been made.
            edit.apply();
        } else {
            pager.setCurrentItem(position + 1);
        }
    }
}
