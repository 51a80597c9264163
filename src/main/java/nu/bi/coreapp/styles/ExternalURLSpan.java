/*
 * Click handler for links in styled text. It passes a non-null URL, with the clicked view's
 * context, to Util.paidAlertDialog, and shows the url_missing toast when the span holds null.
 */
package nu.bi.coreapp.styles;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import nu.bi.coreapp.R;
import nu.bi.coreapp.Util;

public class ExternalURLSpan extends ClickableSpan {

    public static final String TAG = "ExternalURLSpan";

    public final String url;

    public ExternalURLSpan(String url) {
        this.url = url;

    }

    @Override
    public void onClick(View view) {

        Context context = view.getContext();

        if(url != null)
        {
            Util.paidAlertDialog(context, url);
        }
        else
        {
            Toast.makeText(context, R.string.url_missing, Toast.LENGTH_SHORT).show();
        }
    }
}
