/*
 * Parses a Menu tag into a list of MenuItemNodes and keeps only entries whose action resolves to a
 * known MenuAction. The constructor first checks that it got a TAG named Menu in any letter case
 * and throws IllegalArgumentException otherwise. It then reads the expandable flag and the
 * menuitem children. A second constructor wraps a list that was already built.
 */
package nu.bi.coreapp.layoutnodes;

import java.util.ArrayList;
import java.util.Iterator;

import nu.bi.coreapp.MenuAction;
import nu.bi.coreapp.styles.Style;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class MenuNode extends TagNode {

    public boolean mExpandable = false;
    public final ArrayList<MenuItemNode> mMenuItems;

    public MenuItemNode getMenuItemAt(int index){
        // An index at or beyond the size returns null.
        if (null != mMenuItems && !mMenuItems.isEmpty() && index < mMenuItems.size()) {
            return mMenuItems.get(index);
        }
        return null;
    }

    public ArrayList<MenuItemNode> getMenuItems() {
        // Returns null rather than an empty list, so callers must check for null.
        return (null == mMenuItems || mMenuItems.isEmpty()) ? null : mMenuItems;
    }

    public boolean isEmpty() {
        return mMenuItems.isEmpty();
    }

    public boolean isExpandable() {
        return mExpandable;
    }

    public MenuNode(TagNode menuNode, String baseUrl) {
        super(menuNode.getName());

        // precondition
        TreeNodeType type = menuNode.getType();
        String name = menuNode.getName();
        // "Menu", "menu" and "MENU" are all accepted.
        if (!(type==TreeNodeType.TAG && name.equalsIgnoreCase("Menu"))) {
            throw new IllegalArgumentException("Node must be TAG:Menu, got " + type + ":" + name);
        }

        // read attributes
        AttributeList attrList = menuNode.getAttrList();
        if (null!=attrList) {
            Iterator<Attribute> iter = attrList.getIterator();
            while (iter.hasNext()) {
                Attribute a = iter.next();
                // Matched case-sensitively: only "expandable" in lowercase is read.
                switch (a.getName()) {
                    case "expandable":
                        mExpandable = a.getValue().equalsIgnoreCase("true");
                        break;
                }
            }
        }

        // get the child elements
        mMenuItems = new ArrayList<>();
        TreeNode node = menuNode.getChild();
        // The loop ends at the first child that is not a TAG. A text node such as whitespace
        // before or between items stops any later items from being read.
        while (null != node && node.getType() == TreeNodeType.TAG) {
            TagNode child = (TagNode) node;
            // Tag children other than MENUITEM are skipped without ending the loop.
            switch (child.mLabel) {
                case MENUITEM:
                    MenuItemNode menuItemNode = new MenuItemNode(child, baseUrl);
                    MenuAction action = menuItemNode.getAction();
                    // skip items without a built-in action, as the options menu does
                    if (null == action || action == MenuAction.UNKNOWN)
                        break;
                    mMenuItems.add(menuItemNode);
                    break;
            }
            node = node.getSibling();
        }
    }

    /**
     * Create a MenuNode directly from an array of menuItems.
     *
     * @param menuItems array of MenuItemNode to add to this list
     * @param style not used
     */
    public MenuNode(ArrayList<MenuItemNode> menuItems, Style style) {
        // The given list is stored as is, not copied, so later changes by the caller show through
        // this node.
        mMenuItems = menuItems;
    }
}
