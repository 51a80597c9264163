/*
 * Builds the navigation drawer's list of menu items from a DRAWER tag, keeping only MENUITEM
 * children whose action is not UNKNOWN. The getters return null rather than an empty list or an
 * out-of-range item. getDefaultMenuItemPosition finds the first item marked default.
 */
package nu.bi.coreapp.layoutnodes;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;

import nu.bi.coreapp.MenuAction;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class DrawerNode extends TagNode {

	public final ArrayList items;

	public int getCount() {
		return this.items.size();
	}

	/**
	 * Returns null for an empty list or a position at or past the end.
	 */
	public MenuItemNode getMenuItemAt(final int position) {
		if (items == null || items.isEmpty() || position >= items.size())
			return null;
		return (MenuItemNode) items.get(position);
	}

	public ArrayList<MenuItemNode> getMenuItems() {
		// Callers get null, not an empty list, when there are no items.
		return (items == null || items.isEmpty()) ? null : items;
	}

	/**
	 * Uses the given list itself as items; url is not read.
	 */
	public DrawerNode(ArrayList<MenuItemNode> items, @Nullable String url) {
		this.items = items;
	}

	/**
	 * @return position of the default menu item, -1 if there is none
	 */
	public int getDefaultMenuItemPosition() {
		if (items != null && !items.isEmpty()) {
			for (Object i : items) {
				MenuItemNode item = (MenuItemNode)i;
				if (item.isDefault())
					return items.indexOf(item);
			}
		}
		return -1;
	}

	/**
	 * Throws IllegalArgumentException unless the node is a TAG labelled DRAWER. Attribute names
	 * here are matched case-sensitively, unlike in the other layout nodes.
	 */
	public DrawerNode(final TagNode tag, final String url) {
		super(tag.getName());
		final TreeNodeType type = tag.getType();
		if (type == TreeNodeType.TAG && tag.mLabel == TagNode.Label.DRAWER) {
			final AttributeList attributes = tag.getAttrList();
			if (attributes != null) {
				final Iterator<Attribute> iter = attributes.getIterator();
				while (iter.hasNext()) {
					final Attribute attr = iter.next();
					switch (attr.getName()) {
						case "expandable":
							attr.getValue().equalsIgnoreCase("true");
							break;
						case "layout":
							attr.getValue();
							break;
					}
				}
			}

			items = new ArrayList<>();

			TreeNode node = tag.getChild();
			// The walk stops at the first child that is not a tag, such as a text node, so menu
			// items after it are not read.
			while (node != null && node.getType() == TreeNodeType.TAG) {
				final TagNode menuItem = (TagNode) node;
				// Create MenuItem; UNKNOWN actions are left out, as the drawer menu leaves them out
				final MenuItemNode item = menuItem.mLabel == TagNode.Label.MENUITEM ? new MenuItemNode(menuItem, url) : null;
				if (item != null && item.getAction() != MenuAction.UNKNOWN)
					items.add(item);
				node = node.getSibling();
			}
		} else {
			throw new IllegalArgumentException(
					"Node must be TAG:Drawer, got " + type + ":" + tag.mLabel.toString());
		}
	}

	/**
	 * @return true if there are no menu items
	 */
	public boolean isEmpty() {
		return items.isEmpty();
	}

}
