package nu.bi.coreapp;

import android.content.Context;
import android.view.View;

/**
 * Every click, whatever the view, goes to the log-permission check and send.
 */
public final class SendLogClickListener implements android.view.View.OnClickListener {
    public final Context context;

    public SendLogClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        MenuActionUtil.ensureLogPermissionThenSend(this.context);
    }
}
