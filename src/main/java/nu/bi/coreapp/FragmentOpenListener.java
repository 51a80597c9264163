/*
 * On click, opens a new ContentFragment for url in R.id.main_content and adds the transaction to
 * the back stack, so Back returns to the previous content.
 */
package nu.bi.coreapp;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class FragmentOpenListener implements View.OnClickListener {
    public final String url;
    public final ViewGroup container;

    public FragmentOpenListener(String url, ViewGroup container) {
        this.url = url;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = ContentFragment.newInstance(url);

        // The container's context must be an AppCompatActivity for this cast to succeed.
        FragmentManager fm = ((AppCompatActivity)container.getContext()).getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        t.replace(R.id.main_content, fragment).addToBackStack(null).commit();
    }
}
