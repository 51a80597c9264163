/*
 * Click handler that clears the proxy library's HTTP cache and confirms with a short toast.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import nu.bi.binuproxy.http.Http;

public final class CacheClearListener implements View.OnClickListener
{
	public final Context context;

	public CacheClearListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(View v) {
		Http.clearCache();
		Toast.makeText(context, "cache cleared", Toast.LENGTH_SHORT).show();
	}
}
