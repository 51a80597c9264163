/*
 * Loads an app page over HTTP and reacts to the result. On a server failure it removes the splash
 * view and shows an error dialog built from a template. On a network problem it shows a toast and
 * finishes the activity. On success the body is parsed as XML into a tag tree whose root must be
 * an APP node, and the tree is installed on the activity. Then the dialogs, navigation and title
 * are set up at once, or the stylesheet is fetched first through an ActionCallback that carries
 * the dialog nodes and the share intent. Parse and content errors show a toast and close the
 * activity, unless the developer menu is included.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import nu.bi.binuproxy.http.HttpBinuGet;
import nu.bi.binuproxy.session.SessionManager;
import nu.bi.coreapp.layoutnodes.DialogNode;
import nu.bi.coreapp.layoutnodes.ShareIntentNode;
import nu.bi.coreapp.layoutnodes.StylesheetNode;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeBuilder;

import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Response;

public final class AppPageCallback extends HttpBinuGet {
		public final BinuActivity activity;
		public final Context context;
		public final Bundle state;

		/**
		 * activity and context arrive as separate parameters, though both are typed BinuActivity;
		 * context is the one used for raw resources, drawables, dialogs and dialog nodes.
		 */
		public AppPageCallback(final BinuActivity activity, final String url, final HashMap header, final BinuActivity context, final Bundle state) {
			super(url, header);
			this.activity = activity;
			this.context = context;
			this.state = state;
		}

    @Override
		public final void onFailure(@NonNull Call call, @NonNull Response response) {
      super.onFailure(call, response);
      activity.contentView.removeView(activity.findViewById(R.id.splash_content));
      String url = call.request().url().toString();
      // The app config's error text receives the raw error_msg file contents, and the placeholders
      // are filled from this request; for example, a 404 reply turns [errcode] into 404 and
      // [errdesc] into the response message.
      String errorText = SessionManager.getAppConfig().getErrorText(Util.readRawFile(this.context, R.raw.error_msg))
        .replace("[url]", url)
        .replace("[domain]", nu.bi.binuproxy.Util.getDomain(url))
        .replace("[errdesc]", response.message())
        .replace("[errcode]", Integer.toString(response.code()));
      Drawable errIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_alert);
			// The dialog is skipped while the activity is already finishing; pressing its button
			// finishes the activity.
			if (!activity.isFinishing()) {
        Util.showInfoDialog(context, activity.getString(R.string.server_error), errorText, errIcon, (dialog, which) -> activity.finish());
      }
    }

    @Override
		public final void onNetworkingProblem(@NonNull Call call, @NonNull Throwable t) {
      activity.contentView.removeView(activity.findViewById(R.id.splash_content));
      super.onNetworkingProblem(call, t);
			Toast.makeText(activity.getApplicationContext(),
                     activity.getString(R.string.network_error),
                     Toast.LENGTH_LONG).show();
			activity.finish();
    }

    @Override
		public final void onSuccess(final @NonNull Response response, final @NonNull String txt) {
      TreeBuilder treeBuilder = new TreeBuilder();
			try {
        // An empty body goes to the IOException handler, which shows a toast and then falls
        // through to the finish call after the try.
        if (txt.isEmpty()) throw new IOException("No Content");
				TagNode root = (TagNode) treeBuilder.parseXML(new StringReader(txt));
				// A missing root or a root other than APP is reported as a ClassCastException, so
				// it is handled like an XML parse error.
				if (root == null || root.mLabel != TagNode.Label.APP)
					throw new ClassCastException(root == null ? null : root.toString());
				activity.initAppNode(root, this.mUrl);
        activity.contentView.removeView(activity.findViewById(R.id.splash_content));
				StylesheetNode stylesheetNode = activity.appNode.getStylesheet();
				ArrayList<DialogNode> dialogNodes = activity.appNode.getDialogNodes();
				ShareIntentNode shareIntentNode = activity.appNode.getShareIntent();
				// && binds tighter than ||, so setup runs here when a stylesheet node exists with
				// empty text, or when there is no style URL; otherwise the stylesheet is fetched
				// first.
				if (stylesheetNode != null && stylesheetNode.getText().isEmpty() || activity.appNode.getStyleUrl() == null) {
					if (dialogNodes != null) {
						// Each dialog node runs in list order with the same share intent node.
						for (DialogNode dn : dialogNodes) dn.execute(context, shareIntentNode);
					}
					activity.setupNavigation(state);
					final String title = activity.appNode.getTitle();
					activity.setTitle(title != null ? title : "");
					// Invalidating makes the options menu be rebuilt for the newly installed app
					// node.
					activity.invalidateOptionsMenu();
          return;
				}
        else activity.appNode.fetchStylesheet(new ActionCallback(this, dialogNodes, shareIntentNode));
        // Returning skips the finish call at the end of the method, so the activity stays open
        // after a successful load.
        return;
			} catch (IOException e) {
				Log.e("BinuActivity", "onSuccess: IOException " + mUrl, e);
				Toast.makeText(activity.getApplicationContext(),
						"Invalid App page " + e, Toast.LENGTH_LONG)
						.show();
			} catch (XmlPullParserException | ClassCastException e) {
        if (e instanceof XmlPullParserException) Util.printXMLPullError((XmlPullParserException) e, mUrl);
        else Log.e("BinuActivity", "onSuccess: " + txt.substring(0, Math.min(100, txt.length() - 1)), e);
        activity.contentView.removeView(activity.findViewById(R.id.splash_content));
        Toast.makeText(activity.getApplicationContext(), "Invalid App page", Toast.LENGTH_SHORT).show();
        // With the developer menu included, the activity stays open on the server config screen
        // instead of finishing.
        if (BinuActivity.appAttributes.includeDevMenu) MenuActionUtil.mi_serverConfigs(context);
        else activity.finish();
        return;
      }
			// Reached only after the IOException handler.
			activity.finish();
    }
  }
