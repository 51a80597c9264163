/*
 * Fetches a welcome document over HTTP for a WelcomeFragment and turns the response into a
 * DocNode. The body is parsed as XML. If parsing fails or the root is not a DOC tag, an error
 * document is built from the content_error string instead. The result and its title are cached on
 * the fragment, and views are added only while the fragment still has an activity. Both failure
 * paths show a toast, then open the server config menu in dev mode or finish the activity.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import nu.bi.binuproxy.http.HttpBinuGet;
import nu.bi.coreapp.layoutnodes.DocNode;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeBuilder;

import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Response;

public final class WelcomeDocLoader extends HttpBinuGet {

    public final WelcomeFragment fragment;

    public WelcomeDocLoader(WelcomeFragment fragment, String url, HashMap<String, String> headers) {
        super(url, headers);
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Response response, String serverContent) {
        Context ctx = fragment.getContext();
        DocNode docNode = null;
        TagNode top = null;
        TreeBuilder builder = new TreeBuilder();

        // Parse errors are logged and leave top null, which falls through to the error document.
        try {
            top = (TagNode) builder.parseXML(new StringReader(serverContent));
        } catch (IOException ex) {
            Log.e("WelcomeFragment", "onSuccessMarkdown: " + mUrl, ex);
        } catch (XmlPullParserException ex) {
            Util.printXMLPullError(ex, mUrl);
        }
        if (top != null && top.mLabel == TagNode.Label.DOC) {
            docNode = new DocNode(top, mUrl);
        } else {
            docNode = new DocNode(fragment.getString(R.string.content_error), mUrl);
        }
        fragment.doc = docNode;
        fragment.title = docNode.getTitle();

        AppCompatActivity act = (AppCompatActivity) fragment.getActivity();

        // A detached fragment still keeps the doc, so onActivityCreated can add views from that
        // cache later.
        if (act != null) {
            act.invalidateOptionsMenu();
            // The title is applied only when the fragment was asked to override it.
            if (fragment.overrideTitle && fragment.title != null) {
                act.setTitle(fragment.title);
            }
            fragment.addViews(ctx, docNode, false);
        }
    }

    @Override
    public final void onFailure(Call call, Response response) {
        Toast.makeText(fragment.getActivity().getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
        if (Constants.mConfig.mUseDevMenu) {
            MenuActionUtil.mi_serverConfigs(fragment.getActivity());
        } else {
            fragment.getActivity().finish();
        }
    }

    @Override
    public final void onNetworkingProblem(Call call, Throwable throwable) {
        Toast.makeText(fragment.getActivity().getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
        if (Constants.mConfig.mUseDevMenu) {
            MenuActionUtil.mi_serverConfigs(fragment.getActivity());
        } else {
            fragment.getActivity().finish();
        }
    }
}
