/*
 * Describes an Android share intent, parsed from a tag or built from loose attributes. It holds an
 * intent action, a map of intent extras and a title that defaults to "Share To". Attributes go
 * through two static lookup tables: action values map to Android intent action strings, and other
 * attribute names map to EXTRA keys. Names that are in neither table are ignored.
 */
package nu.bi.coreapp.layoutnodes;

import androidx.collection.SimpleArrayMap;

import java.util.HashMap;
import java.util.Iterator;

import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TextNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class ShareIntentNode extends TagNode {
    /**
     * Maps action attribute values to Android intent action strings; it is filled in the static
     * block.
     */
    public static final SimpleArrayMap actionMap;
    /**
     * Maps lower-cased attribute names to Android intent extra keys; it is filled in the static
     * block.
     */
    public static final SimpleArrayMap extraKeyMap;
    /**
     * Stays null until an action attribute with a mapped value is read.
     */
    public String action;
    /**
     * Keys are Android extra names and values are the raw attribute values; only applyAttributes
     * fills it.
     */
    public final HashMap extras;
    public String title;

    public ShareIntentNode(TagNode tag) {
        super(tag.getName());
        this.title = "Share To";
        this.extras = new HashMap();
        applyAttributes(tag.getAttrList());
        TreeNode child = tag.getChild();
        // Only a first child that is a text leaf replaces the title; any other content keeps
        // "Share To".
        if (child != null && child.isLeaf() && child.getType() == TreeNodeType.TEXT) {
            this.title = ((TextNode) child).getText();
        }
    }

    public final void applyAttributes(AttributeList attrList) {
        if (attrList != null) {
            Iterator<Attribute> it = attrList.getIterator();
            while (it.hasNext()) {
                Attribute attr = it.next();
                String attrName = attr.getName().toLowerCase();
                // The value, not the name, is looked up, and the lookup is case-sensitive:
                // action="send" maps to android.intent.action.SEND, but "Send" gives null.
                if (attrName.equals("action")) {
                    String value = (String) actionMap.get(attr.getValue());
                    this.action = value;
                    // An unmapped action leaves action null and returns at once, so attributes
                    // after it are never read; extras stored before it are kept.
                    if (value == null) {
                        attr.getValue();
                        return;
                    }
                } else {
                    // Extras are keyed on the lower-cased name, so Subject="Hi" stores "Hi" under
                    // android.intent.extra.SUBJECT and a later duplicate overwrites it. A title
                    // attribute becomes an extra, not the node's title.
                    String key = (String) extraKeyMap.get(attrName);
                    if (key != null) {
                        this.extras.put(key, attr.getValue());
                    }
                }
            }
        }
    }

    public String getAction() {
        return this.action;
    }

    public HashMap<String, String> getExtras() {
        // Returns the map itself, so callers' changes are seen by this node.
        return this.extras;
    }

    public String getTitle() {
        return this.title;
    }

    static {
        actionMap = new SimpleArrayMap();
        actionMap.put("send", "android.intent.action.SEND");
        actionMap.put("view", "android.intent.action.VIEW");
        extraKeyMap = new SimpleArrayMap();
        extraKeyMap.put("email", "android.intent.extra.EMAIL");
        extraKeyMap.put("subject", "android.intent.extra.SUBJECT");
        extraKeyMap.put("text", "android.intent.extra.TEXT");
        extraKeyMap.put("title", "android.intent.extra.TITLE");
    }

    /**
     * Builds a node named Share from loose attributes; the title argument is applied after the
     * attributes, and null keeps the default.
     */
    public ShareIntentNode(AttributeList attrList, String title) {
        super("Share");
        this.title = "Share To";
        this.extras = new HashMap();
        applyAttributes(attrList);
        if (title != null) {
            this.title = title;
        }
    }
}
