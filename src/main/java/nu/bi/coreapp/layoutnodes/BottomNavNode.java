/*
 * Holds one bottom navigation bar, an id and an ordered list of menu items, built from a
 * bottom_nav tag or supplied directly. Lookups by segment id, by default flag and by position all
 * work on menuItems. They return -1 or null when nothing fits.
 */
package nu.bi.coreapp.layoutnodes;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;

import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class BottomNavNode extends TagNode {
    public static final String DEFAULT = "default";
    public final ArrayList<MenuItemNode> menuItems;
    /**
     * Used as the id when the tag has no bnid attribute, so AppNode files such a bar under
     * "default".
     */
    public String id = DEFAULT;

    public BottomNavNode(TagNode nodeData, String baseUrl) {
        super(nodeData.getName());
        TreeNodeType type = nodeData.getType();
        // Anything other than a bottom_nav tag is rejected with an exception, so callers must
        // check the label before constructing.
        if (type != TreeNodeType.TAG || nodeData.mLabel != Label.BOTTOM_NAV) {
            throw new IllegalArgumentException("Node must be TAG:bottom_nav, got " + type + ":" + nodeData.mLabel);
        }

        AttributeList attributeList = nodeData.getAttrList();
        if (attributeList != null) {
            Iterator iterator = attributeList.getIterator();
            while (iterator.hasNext()) {
                Attribute attr = (Attribute) iterator.next();
                // The name is not lowercased here, so only exactly "bnid" sets the id.
                switch (attr.getName()) {
                    case "bnid":
                        id = attr.getValue();
                        break;
                }
            }
        }

        // id can only be null here if a bnid attribute carried a null value.
        if (id == null) {
            throw new IllegalArgumentException("Id attribute must be defined");
        }

        menuItems = new ArrayList<>();

        for (TreeNode curr = nodeData.getChild(); curr != null; curr = curr.getSibling()) {
            TagNode child = curr.getType() == TreeNodeType.TAG ? (TagNode) curr : null;
            // Only menuitem tags become items; text and other tags among the children are skipped.
            if (child != null && child.mLabel == Label.MENUITEM) {
                menuItems.add(new MenuItemNode(child, baseUrl));
            }
        }
    }

    /**
     * The list is stored as given, and a null id keeps "default".
     */
    public BottomNavNode(ArrayList<MenuItemNode> items, @Nullable String id) {
        this.menuItems = items;
        if (id != null) {
            this.id = id;
        }
    }

    public int findMenuItemBySegment(String segmentId) {
        if (menuItems != null && !menuItems.isEmpty()) {
            for (MenuItemNode menuItemNode : menuItems) {
                // Returns the position of the first item whose segment id equals segmentId.
                if (menuItemNode.getBottomNavSegmentId().equals(segmentId)) {
                    return menuItems.indexOf(menuItemNode);
                }
            }
        }
        return -1;
    }

    public int getCount() {
        return menuItems.size();
    }

    public int getDefaultMenuItemPosition() {
        if (menuItems != null && !menuItems.isEmpty()) {
            for (MenuItemNode menuItemNode : menuItems) {
                if (menuItemNode.isDefault()) {
                    return menuItems.indexOf(menuItemNode);
                }
            }
        }
        return -1;
    }

    public String getId() {
        return id;
    }

    @Nullable
    public MenuItemNode getMenuItemAt(int position) {
        // A position at or past the end, or an empty list, yields null.
        if (menuItems != null && !menuItems.isEmpty() && position < menuItems.size()) {
            return menuItems.get(position);
        } else {
            return null;
        }
    }

    public ArrayList<MenuItemNode> getMenuItems() {
        // An empty list is reported as null, so callers test for null rather than for emptiness.
        return menuItems != null && !menuItems.isEmpty() ? menuItems : null;
    }

    public boolean isEmpty() {
        return menuItems.isEmpty();
    }


}
