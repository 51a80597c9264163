/*
 * Describes a button from the layout tree: its label text, target URL, border flag and kind. The
 * constructor reads attributes by lowercased name and resolves a relative URL against baseUrl. It
 * then joins the text and entity-reference leaves below the tag into text.
 */
package nu.bi.coreapp.layoutnodes;

import android.support.v4.media.ListsAndStrings;

import java.util.Iterator;
import java.util.Locale;

import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.EntityRefNode;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TextNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class ButtonNode extends TagNode {

    public String getText() {
        return text;
    }

    /**
     * Starts empty and is only appended to, so getText returns "" rather than null for a button
     * with no text.
     */
    public String text = "";

    public String clickUrl;
    public boolean borderless = false;

    /**
     * Stays NAV when no type attribute is given, and becomes UNKNOWN when one is given but names
     * no constant.
     */
    public ButtonType buttonType = ButtonType.NAV;

    public enum ButtonType {
        NAV,
        REFRESH,
        UNKNOWN
    }

    public ButtonNode(TagNode nodeData, String baseUrl) {
        super(nodeData.getName());
        AttributeList attributeList = nodeData.getAttrList();
        if (attributeList != null) {
            Iterator iterator = attributeList.getIterator();
            while (iterator.hasNext()) {
                Attribute curr = (Attribute) iterator.next();
                switch (curr.getName().toLowerCase()) {
                    case "l_icon": {
                        curr.getValue();
                        break;
                    }
                    case "r_icon": {
                        curr.getValue();
                        break;
                    }
                    case "clickurl":
                    // clickurl and href are interchangeable, and when both appear the later one
                    // wins. An empty value leaves clickUrl unchanged, which is null if it was
                    // never set.
                    case "href": {
                        String url = curr.getValue();
                        if (!url.isEmpty()) {
                            clickUrl = httpRegex.matcher(url).matches() ? url :
                                    ListsAndStrings.concat(baseUrl, url);
                        }
                        break;
                    }
                    case "borderless":
                        // Only "true", ignoring case, turns the border off.
                        borderless = curr.getValue().equalsIgnoreCase("true");
                        break;
                    case "type":
                        try {
                            // "refresh" in any case becomes REFRESH through Locale.ROOT
                            // uppercasing; a value like "reload" makes valueOf throw and ends as
                            // UNKNOWN.
                            buttonType = ButtonType.valueOf(curr.getValue().toUpperCase(Locale.ROOT));
                        } catch (IllegalArgumentException ex) {
                            buttonType = ButtonType.UNKNOWN;
                        }
                        break;
                }
            }
        }
        // Only leaf children count, so text inside nested tags is not part of the label.
        for (TreeNode curr = nodeData.getChild(); curr != null; curr = curr.getSibling()) {
            if (curr.isLeaf()) {
                if (curr.getType() == TreeNodeType.TEXT) {
                    text += ((TextNode) curr).getText();
                } else if (curr.getType() == TreeNodeType.ENTITY_REF) {
                    text += ((EntityRefNode) curr).getText();
                }
            }
        }
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public boolean isBorderless() {
        return borderless;
    }

}
