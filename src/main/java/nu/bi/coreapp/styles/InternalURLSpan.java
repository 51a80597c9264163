/*
 * Link span for in-app addresses. On click it opens a ContentFragment for the URL in the
 * main_content container and records the change on the back stack.
 */
package nu.bi.coreapp.styles;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import nu.bi.coreapp.ContentFragment;
import nu.bi.coreapp.R;

public class InternalURLSpan extends ClickableSpan
{

    public static final String TAG = "InternalURLSpan";

    public final String url;

    public InternalURLSpan(String url)
    {
        // Strips a leading "binu-" prefix, so "binu-home" becomes "home"; other URLs are kept as
        // given.
        this.url = url.startsWith("binu-")? url.substring(5) : url;
    }

    @Override
    public void onClick(View view)
    {
        Context context = view.getContext();

        if(url != null)
        {
            ContentFragment contentFragment = ContentFragment.newInstance(url);
            // The view's context must be an AppCompatActivity, or this cast throws
            // ClassCastException.
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;

            // addToBackStack lets the Back button return to the content that was replaced.
            appCompatActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_content, contentFragment)
                    .addToBackStack(null)
                    .commit();
        }
        else
        {
            Toast.makeText(context, R.string.url_missing, Toast.LENGTH_SHORT).show();
        }
    }
}
