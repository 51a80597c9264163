/*
 * Fetches a stylesheet over HTTP through HttpBinuGet, registers it with Stylesheet, and then tells
 * the AppNode callback it is done. The body is first parsed as XML, where a STYLE root supplies
 * its first child's text as CSS. A body that is not XML is registered whole as raw CSS. Each of
 * the three response handlers ends by calling onStylesheetDone when a callback was given, so the
 * caller is signalled on failure too.
 */
package nu.bi.coreapp.layoutnodes;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import nu.bi.binuproxy.http.HttpBinuGet;
import nu.bi.coreapp.styles.Stylesheet;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeBuilder;
import nu.bi.coreapp.treebuilder.TreeNode;

import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Response;

public final class StylesheetLoader extends HttpBinuGet {
    /**
     * May be null, in which case completion is not reported.
     */
    public final AppNode.Callback callback;

    public StylesheetLoader(String url, HashMap cookies, AppNode.Callback callback) {
        super(url, cookies);
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, Response response) {
        // The base handler runs first, then completion is signalled even though nothing was
        // registered.
        super.onFailure(call, response);
        if (this.callback != null) {
            this.callback.onStylesheetDone();
        }
    }

    @Override
    public final void onNetworkingProblem(Call call, Throwable throwable) {
        // As in onFailure, a network error still signals completion after the base handling.
        super.onNetworkingProblem(call, throwable);
        if (this.callback != null) {
            this.callback.onStylesheetDone();
        }
    }

    @Override
    public final void onSuccess(Response response, String text) {
        // A null or empty body registers nothing, but still reaches the callback below.
        if (text != null && !text.isEmpty()) {
            TreeBuilder builder = new TreeBuilder();
            try {
                TreeNode first = builder.parseXML(new StringReader(text));
                TagNode root = first instanceof TagNode ? (TagNode) first : null;
                // XML is used only when its first node is a STYLE tag, and its first child's text
                // is the CSS; an empty STYLE has none. Any other first node registers nothing.
                if (root != null && root.mLabel == TagNode.Label.STYLE) {
                    TreeNode child = root.getChild();
                    String css = child == null ? "" : child.toString();
                    Stylesheet.parseStyleSheet(css);
                }
            } catch (IOException e) {
                // A read error is logged with the request URL and nothing is registered; the
                // callback still fires afterwards.
                Log.e("AppNode", "onSuccessMarkdown: IOException " + this.mUrl, e);
            } catch (XmlPullParserException e) {
                // Not XML: treat the whole response as a plain stylesheet
                Stylesheet.parseStyleSheet(text);
            }
        }
        // Reached after every parse outcome caught above, including the IOException path.
        if (this.callback != null) {
            this.callback.onStylesheetDone();
        }
    }
}
