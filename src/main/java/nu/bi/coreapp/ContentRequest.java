/*
 * Fetches a URL with HttpBinuGet, parses the response body as XML into a TagNode tree, and hands
 * the fragment a DocNode to load, replacing its content or not according to replaceContent.
 */
package nu.bi.coreapp;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import nu.bi.binuproxy.http.HttpBinuGet;
import nu.bi.coreapp.layoutnodes.DocNode;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeBuilder;

import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Response;

public final class ContentRequest extends HttpBinuGet {
    public final ContentFragment fragment;
    public final boolean replaceContent;


    public ContentRequest(ContentFragment fragment, String url, HashMap<String, String> hdrs, boolean replaceContent) {
        super(url, hdrs);

        this.fragment = fragment;
        this.replaceContent = replaceContent;
    }

    @Override
    public void onSuccess(Response response, String body) {
        TagNode root = null;
        TreeBuilder builder = new TreeBuilder();

        try {
            root = (TagNode)builder.parseXML(new StringReader(body));
        } catch (IOException e) {
            Log.e("ContentFragment", "onSuccess: " + mUrl, e);
        } catch(XmlPullParserException e) {
            Util.printXMLPullError(e, mUrl);
        }

        // On an IO or XML parse error, or when the root is not a DOC tag, an error DocNode built
        // from the content_error string is used, so loadDoc always receives a document for mUrl.
        DocNode doc = root == null || root.mLabel != TagNode.Label.DOC ? new DocNode(fragment.getString(R.string.content_error), mUrl) : new DocNode(root, mUrl);
        fragment.loadDoc(doc, replaceContent);
    }
}
