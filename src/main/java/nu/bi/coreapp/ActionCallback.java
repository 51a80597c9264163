/*
 * Runs once the stylesheet is done: executes each pending dialog node with the owner's context and
 * share intent, then refreshes the owning activity's navigation, title and options menu from its
 * app node.
 */
package nu.bi.coreapp;

import java.util.ArrayList;
import java.util.Iterator;

import nu.bi.coreapp.layoutnodes.AppNode;
import nu.bi.coreapp.layoutnodes.DialogNode;
import nu.bi.coreapp.layoutnodes.ShareIntentNode;

public final class ActionCallback implements AppNode.Callback {
    public final ArrayList dialogNodes;
    public final ShareIntentNode shareIntent;
    public final AppPageCallback owner;

    public ActionCallback(AppPageCallback callback, ArrayList dialogNodes, ShareIntentNode shareIntent) {
        this.owner = callback;
        this.dialogNodes = dialogNodes;
        this.shareIntent = shareIntent;
    }

    @Override
    public final void onStylesheetDone() {
        // A null list skips the dialogs, but navigation, title and menu are still refreshed.
        if (dialogNodes != null) {
            Iterator<DialogNode> it = dialogNodes.iterator();
            while (it.hasNext()) {
                DialogNode dn = it.next();
                dn.execute(owner.context, shareIntent);
            }
        }
        owner.activity.setupNavigation(owner.state);
        AppNode appNode = owner.activity.appNode;
        String title = appNode.getTitle();
        // A missing title becomes an empty string, so setTitle never receives null.
        if (title == null) {
            title = "";
        }
        owner.activity.setTitle(title);
        owner.activity.invalidateOptionsMenu();
    }
}
