/*
 * Holds one selectable option: its value, its display text and a default flag. It is built either
 * from a parsed tag or directly from strings. The tag constructor reads the value and default
 * attributes, then joins the text of the tag's direct leaf children into the display text, which
 * toString also returns.
 */
package nu.bi.coreapp.layoutnodes;

import java.util.Iterator;

import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.EntityRefNode;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TextNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class OptionNode extends TagNode {
    public static final String OPTION_ALL = "#ALL";
    public static final String OPTION_SELECTED = "#SELECTED";
    public boolean defaultFlag;
    public String text;
    public String value;

    public OptionNode(TagNode tag) {
        super(tag.getName());
        this.defaultFlag = false;
        this.value = "";
        this.text = "";
        AttributeList attrList = tag.getAttrList();
        if (attrList != null) {
            Iterator<Attribute> it = attrList.getIterator();
            while (it.hasNext()) {
                Attribute attr = it.next();
                // Attribute names are matched ignoring case, but values keep their case; default
                // counts only when its value is "true" in any case.
                String name = attr.getName().toLowerCase();
                if (name.equals("value")) {
                    this.value = attr.getValue();
                } else if (name.equals("default")) {
                    this.defaultFlag = attr.getValue().equalsIgnoreCase("true");
                }
            }
        }
        // Only direct leaf children are read, and text and entity-reference pieces are appended in
        // document order, so children "Tom ", an entity ref and "Jerry" give their getText results
        // joined in that sequence; nested tags are skipped.
        for (TreeNode child = tag.getChild(); child != null; child = child.getSibling()) {
            if (child.isLeaf()) {
                if (child.getType() == TreeNodeType.TEXT) {
                    this.text += ((TextNode) child).getText();
                } else if (child.getType() == TreeNodeType.ENTITY_REF) {
                    this.text += ((EntityRefNode) child).getText();
                }
            }
        }
    }

    /**
     * Builds an option without a source tag, so the TagNode superclass comes from its no-argument
     * constructor.
     */
    public OptionNode(String value, String text, boolean flag) {
        this.value = value;
        this.text = text;
        this.defaultFlag = flag;
    }

    /**
     * This overloads rather than overrides Object.equals, so code calling equals(Object) does not
     * reach it; values compare ignoring case, so "Yes" matches "yes".
     */
    public boolean equals(OptionNode option) {
        return this.value.equalsIgnoreCase(option.value);
    }

    public String getText() {
        return this.text;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isDefault() {
        return this.defaultFlag;
    }

    public void setDefault() {
        this.defaultFlag = true;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
