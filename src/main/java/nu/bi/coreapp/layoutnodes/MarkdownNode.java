/*
 * Builds a markdown content node from an md tag. It joins the tag's direct text and
 * entity-reference leaves into mText and reads the display attributes. Attributes named share_*
 * are gathered into a separate list for a share intent, and a share child tag takes precedence
 * over them. A second constructor makes a node from plain text and an optional style name.
 */
package nu.bi.coreapp.layoutnodes;

import androidx.annotation.Nullable;

import java.util.Iterator;

import nu.bi.coreapp.Util;
import nu.bi.coreapp.styles.MarkdownStyle;
import nu.bi.coreapp.styles.Stylesheet;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.EntityRefNode;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TextNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class MarkdownNode extends TagNode {
    public String mText;
    public String mTitle = "";
    public MarkdownStyle mStyle;
    public String mClickUrl;
    public ShareIntentNode mShareIntent;
    public String mAction;
    public String mBinuContext;
    /**
     * -1 means no weight was given. The weight attribute and setWeight change it.
     */
    public int mWeight = -1;

    public MarkdownNode(String text, @Nullable String style) {
        super(Label.MD.toString());

        mText = text;
        // A null or empty style name leaves mStyle null, so getStyle falls back to the default.
        if (null != style && !style.isEmpty()) {
            mStyle = (MarkdownStyle) Stylesheet.getStyle("md", style, null);
        }
    }

    public String getAction() {
        return mAction;
    }

    public String getBinuContext() {
        return mBinuContext;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    public ShareIntentNode getShareIntent() {
        return mShareIntent;
    }

    public MarkdownStyle getStyle() {
        if (null == mStyle) {
            mStyle = (MarkdownStyle) Stylesheet.getStyle("md", "default", null);
        }
        return mStyle;
    }

    public String getText() {
        return mText;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }

    public MarkdownNode(TagNode mdNode, String baseUrl) {
        super(mdNode.getName());

        // Starts empty so the text leaves below can be appended. An md tag with no text children
        // yields "".
        mText = "";
        AttributeList shareAttributes = new AttributeList();
        AttributeList mdAttributes = mdNode.getAttrList();
        if (mdAttributes != null) {
            Iterator<Attribute> iter = mdAttributes.getIterator();
            while (iter.hasNext()) {
                Attribute a = iter.next();
                // The name is lowercased once, so both the share prefix test and the switch are
                // case-insensitive.
                String name = a.getName().toLowerCase();

                // share_foo=bar -> { key=foo, value=bar }
                if (name.startsWith("share_")) {
                    // replace strips every "share_" in the name, not only the prefix. For example
                    // "share_text" becomes "text".
                    Attribute shareAttr = new Attribute(name.replace("share_",""));
                    shareAttr.setValue(a.getValue());
                    shareAttributes.insert(shareAttr);
                    // Skips the switch, so share attributes never set ordinary fields.
                    continue;
                }

                switch (name.toLowerCase()) {
                    case "clickurl":
                        String url = a.getValue();
                        // A value that httpRegex does not match is joined to baseUrl with no
                        // separator added.
                        mClickUrl = (httpRegex.matcher(url).matches()) ? url : String.format("%s%s", baseUrl, url);
                        break;
                    case "linkify":
                        a.getValue();
                        break;
                    case "scrollable":
                        a.getValue().equalsIgnoreCase("true");
                        break;
                    case "style":
                        mStyle = (MarkdownStyle) Stylesheet.getStyle("md", a.getValue(), null);
                        break;
                    case "title":
                        mTitle = a.getValue();
                        break;
                    case "action":
                        mAction = a.getValue();
                        break;
                    case "binucontext":
                        mBinuContext = a.getValue();
                        break;
                    case "weight":
                        // -1 is passed as the fallback value for the integer conversion.
                        mWeight = Util.getIntValue(a.getValue(), -1);
                        break;
                }
            }
        }

        // A share child tag wins: when it exists, any share_* attributes are not used.
        TagNode shareNode = mdNode.findChildTag(Label.SHARE);
        if (null != shareNode) {
            mShareIntent = new ShareIntentNode(shareNode);
        } else if (shareAttributes.hasAttributes()) {
            mShareIntent = new ShareIntentNode(shareAttributes, "Share");
        }

        TreeNode treeNode = mdNode.getChild();
        while (null != treeNode) {
            // Only leaf children of TEXT or ENTITY_REF type add to the text, in document order.
            // Other children are passed over.
            if (treeNode.isLeaf()) {
                if (treeNode.getType() == TreeNodeType.TEXT) {
                    mText += ((TextNode) treeNode).getText();
                } else if (treeNode.getType() == TreeNodeType.ENTITY_REF) {
                    mText += ((EntityRefNode) treeNode).getText();
                }
            }
            treeNode = treeNode.getSibling();
        }
    }
}
