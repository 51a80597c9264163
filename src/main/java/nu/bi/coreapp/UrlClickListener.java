package nu.bi.coreapp;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens url as a content page in main_content, on the back stack.
 */
public final class UrlClickListener implements View.OnClickListener {
    public final String url;

    public UrlClickListener(String url) {
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        ((AppCompatActivity) v.getContext()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, ContentFragment.newInstance(url)).addToBackStack(null).commit();
    }
}
