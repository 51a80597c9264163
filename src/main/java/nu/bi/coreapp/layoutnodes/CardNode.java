/*
 * Models a card: an optional title, a CardStyle from the stylesheet's "cards" group, and the item
 * children of the tag. Each item child is parsed into an ItemNode with the same baseUrl. The
 * accessors guard against an empty list and fall back to the default card style.
 */
package nu.bi.coreapp.layoutnodes;

import java.util.ArrayList;
import java.util.Iterator;

import nu.bi.coreapp.styles.CardStyle;
import nu.bi.coreapp.styles.Stylesheet;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class CardNode extends TagNode {

    public final ArrayList<ItemNode> items;
    public String title;
    public CardStyle style;

    public CardNode(TagNode nodeData, String baseUrl) {
        super(nodeData.getName());
        AttributeList attributeList = nodeData.getAttrList();
        if (attributeList != null) {
            Iterator iterator = attributeList.getIterator();
            while (iterator.hasNext()) {
                Attribute attribute = (Attribute) iterator.next();
                // Names are matched exactly as written, so "Title" would be ignored.
                switch (attribute.getName()) {
                    default:
                        break;
                    case "layout":
                        // layout attributes are not supported
                        attribute.getValue();
                        break;
                    case "title":
                        title = attribute.getValue();
                        break;
                    case "style":
                        // Looks the named style up in the "cards" group; if this leaves style
                        // null, getStyle below supplies the default.
                        style = (CardStyle) Stylesheet.getStyle("cards", attribute.getValue(), null); //Get style
                        break;
                }
            }
        }
        items = new ArrayList<>();

        for (TreeNode curr = nodeData.getChild(); curr != null; curr = curr.getSibling()) {
            if (curr.getType() == TreeNodeType.TAG) {
                TagNode child = (TagNode) curr;
                // Only item tags are kept; other children are ignored.
                switch (child.mLabel) {
                    case ITEM:
                        items.add(new ItemNode(child, baseUrl));
                        break;
                }
            }
        }
    }

    public ItemNode getItemAt(int position) {
        // Both ends are checked, so a negative or too large position yields null.
        if (items != null && !items.isEmpty() && position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public ArrayList<ItemNode> getItems() {
        // Returns null, not an empty list, when the card has no items.
        return items != null && !items.isEmpty() ? items : null;
    }

    public CardStyle getStyle() {
        if (style == null) {
            // The default is looked up on the first call and cached in style, so later calls reuse
            // it.
            style = (CardStyle) Stylesheet.getStyle("cards", "default", null);
        }
        return style;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
