/*
 * Models a tab bar as an ordered list of MenuItemNode entries, plus a title, a visibility flag and
 * a TabStyle. It is built from a parsed tag, keeping its MENUITEM children, or from a ListNode,
 * keeping items that have a click URL. Lookups by position, by default flag and by URL all index
 * into that same list. The style is fetched lazily from Stylesheet's tabs group when none was
 * named.
 */
package nu.bi.coreapp.layoutnodes;

import java.util.ArrayList;
import java.util.Iterator;

import nu.bi.coreapp.styles.Stylesheet;
import nu.bi.coreapp.styles.TabStyle;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class TabNode extends TagNode {
    /**
     * Holds MenuItemNode objects in display order; positions returned by the lookups index into
     * it.
     */
    public final ArrayList menuItems;
    /**
     * Null until a style attribute resolves or getStyle first runs.
     */
    public TabStyle style;
    public String title;
    public boolean visible = true;

    public TabNode(TagNode tag, String baseUrl) {
        super(tag.getName());
        AttributeList attrList = tag.getAttrList();
        if (attrList != null) {
            Iterator<Attribute> it = attrList.getIterator();
            while (it.hasNext()) {
                Attribute attr = it.next();
                // Unlike the other nodes here, names are matched case-sensitively, so Show="false"
                // is ignored and the tab stays visible.
                String name = attr.getName();
                switch (name) {
                    case "show":
                        // Any value other than "true", in any case, hides the tab.
                        this.visible = attr.getValue().equalsIgnoreCase("true");
                        break;
                    case "style":
                        // Looked up during construction, so the named style must already be
                        // registered; if this stores null, getStyle later falls back to the
                        // default tab style.
                        this.style = (TabStyle) Stylesheet.getStyle("tabs", attr.getValue(), null);
                        break;
                    case "title":
                        this.title = attr.getValue();
                        break;
                    default:
                        break;
                }
            }
        }
        this.menuItems = new ArrayList();
        // Only direct MENUITEM tag children become items, in document order; text and other tags
        // are skipped.
        for (TreeNode child = tag.getChild(); child != null; child = child.getSibling()) {
            if (child.getType() == TreeNodeType.TAG) {
                TagNode childTag = (TagNode) child;
                if (childTag.mLabel == TagNode.Label.MENUITEM) {
                    this.menuItems.add(new MenuItemNode(childTag, baseUrl));
                }
            }
        }
    }

    /**
     * Builds the tab bar from a ListNode, labelled TABS, taking the list's title and the given
     * visibility.
     */
    public TabNode(ListNode listNode, boolean tabVisibility) {
        super(TagNode.Label.TABS.toString());
        this.visible = tabVisibility;
        this.title = listNode.getTitle();
        this.menuItems = new ArrayList();
        Iterator<ItemNode> it = listNode.getItems().iterator();
        while (it.hasNext()) {
            ItemNode item = it.next();
            // Items with a null or empty click URL are dropped, so positions can differ from the
            // list's own: items A, B (no URL), C give tabs A at 0 and C at 1.
            if (item.getClickUrl() != null && !item.getClickUrl().isEmpty()) {
                this.menuItems.add(new MenuItemNode(item));
            }
        }
    }

    public int getCount() {
        return this.menuItems.size();
    }

    /**
     * Returns the index of the first item flagged as default, 0 when none is flagged, and -1 when
     * there are no items.
     */
    public int getDefaultMenuItemPosition() {
        if (this.menuItems != null && !this.menuItems.isEmpty()) {
            Iterator it = this.menuItems.iterator();
            while (it.hasNext()) {
                MenuItemNode item = (MenuItemNode) it.next();
                if (item.isDefault()) {
                    return this.menuItems.indexOf(item);
                }
            }
            return 0;
        }
        return -1;
    }

    public MenuItemNode getMenuItemAt(int position) {
        // Out-of-range positions, including -1 from the other lookups, return null rather than
        // throwing.
        if (this.menuItems != null && !this.menuItems.isEmpty() && position >= 0 && position < this.menuItems.size()) {
            return (MenuItemNode) this.menuItems.get(position);
        }
        return null;
    }

    public ArrayList<MenuItemNode> getMenuItems() {
        // An empty list is reported as null, not as an empty list, and a non-empty result is the
        // internal list itself.
        if (this.menuItems != null && !this.menuItems.isEmpty()) {
            return this.menuItems;
        }
        return null;
    }

    /**
     * Compares click URLs ignoring case and returns the first match's index, or -1 when nothing
     * matches or there are no items; each item's getClickUrl must be non-null here.
     */
    public int getPosition(String url) {
        if (this.menuItems != null && !this.menuItems.isEmpty()) {
            Iterator it = this.menuItems.iterator();
            while (it.hasNext()) {
                MenuItemNode item = (MenuItemNode) it.next();
                if (item.getClickUrl().equalsIgnoreCase(url)) {
                    return this.menuItems.indexOf(item);
                }
            }
            return -1;
        }
        return -1;
    }

    public TabStyle getStyle() {
        // Resolved on the first call and cached, and a style set at construction is kept.
        if (this.style == null) {
            this.style = (TabStyle) Stylesheet.getStyle("tabs", "default", null);
        }
        return this.style;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Checks the same list as getCount, so it is true exactly when getCount is 0.
     */
    public boolean isEmpty() {
        return this.menuItems.isEmpty();
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
