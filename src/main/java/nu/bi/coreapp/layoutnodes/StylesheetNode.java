/*
 * Holds the text of a style tag. When built from a parsed tag with non-empty text, it registers
 * that text with Stylesheet as a side effect of construction.
 */
package nu.bi.coreapp.layoutnodes;

import nu.bi.coreapp.styles.Stylesheet;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TextNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class StylesheetNode extends TagNode {
    public String text;

    public StylesheetNode(TagNode tag, String baseUrl) {
        super(tag.getName());
        this.text = "";
        TreeNode child = tag.getChild();
        // Only a first child that is a text leaf is used; other content leaves the text empty and
        // nothing is registered.
        if (child != null && child.isLeaf() && child.getType() == TreeNodeType.TEXT) {
            this.text = ((TextNode) child).getText();
        }
        if (this.text != null && !this.text.isEmpty()) {
            Stylesheet.parseStyleSheet(this.text);
        }
    }

    /**
     * Wraps the given text under the MD label without parsing or registering it.
     */
    public StylesheetNode(String text) {
        super(TagNode.Label.MD.toString());
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
