/*
 * Builds a list layout node from a list tag. It reads the list-level attributes first, then makes
 * an ItemNode for each item child and hands each one the list's action and layout as defaults. It
 * keeps the first valid filter child. A second constructor assembles a list from nodes that are
 * already built. Tab display is held in mShowTab and mAutoTab, which setters can change after
 * parsing, and a missing style is filled lazily from the stylesheet default.
 */
package nu.bi.coreapp.layoutnodes;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import nu.bi.coreapp.styles.ListStyle;
import nu.bi.coreapp.styles.Stylesheet;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class ListNode extends TagNode {

    public enum AutoTab { HIDE, SHOW, OFF }

    public String mTitle;
    public String mId;     // ID for this list
    public boolean mShowTab = false;
    public ListStyle mStyle;
    public final ArrayList<ItemNode> mItems;
    public FilterNode mFilter;
    /**
     * Final and true, so useDivider always returns true.
     */
    public final boolean mDividerEnabled = true;
    /**
     * -1 means no height was given by a divider-height attribute.
     */
    public int mDividerHeight = -1;
    public AutoTab mAutoTab = AutoTab.HIDE;
    public ItemNode.Action mAction = ItemNode.Action.NONE;
    /**
     * Starts at the relative layout, so items inherit it unless a layout attribute names a known
     * entry.
     */
    public int mLayoutId = ItemNode.layoutIds.get("relative");
    /**
     * 0 unless a maxselected attribute parses as an integer.
     */
    public int mMaxSelected = 0;

    public ItemNode.Action getAction() {
        return mAction;
    }

    public AutoTab getAutoTab() {
        return mAutoTab;
    }

    public int getDividerHeight() {
        return mDividerHeight;
    }

    public FilterNode getFilter() {
        return mFilter;
    }

    public String getId() {
        return mId;
    }

    /**
     * A negative or out-of-range index returns null instead of throwing. For example, index 3 on a
     * 3-item list gives null.
     */
    public ItemNode getItemAt(int index) {
        if (null != mItems && !mItems.isEmpty()) {
            if (index >=0 && index < mItems.size()) {
                return mItems.get(index);
            }
        }
        return null;
    }

    public int getItemCount() {
        // Never null, since both constructors assign a new list.
        return mItems.size();
    }

    public ArrayList<ItemNode> getItems() {
        return mItems;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    public int getMaxSelected() {
        return mMaxSelected;
    }

    public ListStyle getStyle() {
        if (null == mStyle) {
            mStyle = (ListStyle) Stylesheet.getStyle("list", "default", null);
        }
        return mStyle;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public boolean isShowTab() {
        return mShowTab;
    }

    public void setAutoTab(AutoTab autoTab) {
        mAutoTab = autoTab;
    }

    public void setShowTab(boolean showTab) {
        mShowTab = showTab;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean useDivider() {
        return mDividerEnabled;
    }

    public ListNode(TagNode listTag, String baseUrl) {
        super(listTag.getName());

        AttributeList attrList = listTag.getAttrList();
        if (null != attrList) {
            Iterator<Attribute> iter = attrList.getIterator();
            while (iter.hasNext()) {
                Attribute a = iter.next();
                // Names are lowercased first, so "showTab", "ShowTab" and "showtab" all match.
                switch (a.getName().toLowerCase()) {
                    case "title":
                        mTitle = a.getValue();
                        break;
                    case "id":
                        mId = a.getValue();
                        break;
                    case "showtab":
                        mShowTab = a.getValue().equalsIgnoreCase("true");
                        break;
                    case "style":
                        mStyle = (ListStyle) Stylesheet.getStyle("list", a.getValue(), null);
                        break;
                    case "divider-height":
                        // A non-numeric value throws NumberFormatException out of the constructor,
                        // unlike maxselected below.
                        mDividerHeight = Integer.parseInt(a.getValue());
                        break;
                    case "autotab":
                        try {
                            mAutoTab = AutoTab.valueOf(a.getValue().toUpperCase(Locale.ROOT));
                        } catch (IllegalArgumentException e) {
                            // Unknown values fall back to HIDE, the same as the field default.
                            mAutoTab = AutoTab.HIDE;
                        }
                        break;
                    case "action":
                        try {
                            mAction = ItemNode.Action.valueOf(a.getValue().toUpperCase(Locale.ROOT));
                        } catch (IllegalArgumentException e) {
                            // illegal values fall back to NONE
                            mAction = ItemNode.Action.NONE;
                        }
                        break;
                    case "maxselected":
                        try {
                            // For example "3" gives 3, and "abc" gives 0.
                            mMaxSelected = Integer.parseInt(a.getValue());
                        } catch (NumberFormatException e) {
                            mMaxSelected = 0;
                        }
                        break;
                    case "layout":
                        // An unknown name keeps the current layout, which is the relative default
                        // or an earlier layout attribute.
                        Integer layoutId = ItemNode.layoutIds.get(a.getValue().toLowerCase());
                        mLayoutId = (null != layoutId) ? layoutId : mLayoutId;
                        break;
                }
            }
        }

        // Items are built only after every attribute is read, so the list's action and layout are
        // final whatever order the attributes came in.
        mItems = new ArrayList<>();
        FilterNode filter;
        TreeNode node = listTag.getChild();
        while (null != node) {
            if (node.getType() == TreeNodeType.TAG) {
                TagNode childTag = (TagNode) node;
                switch (childTag.mLabel) {
                    case ITEM:
                        // Keep track of the list's own action and layout and spread it to the items
                        mItems.add(new ItemNode(childTag, baseUrl, mAction, mLayoutId));
                        break;
                    case FILTER:
                        // Only the first valid filter is kept. An invalid filter is dropped and
                        // does not stop a later valid one from being taken.
                        if (mFilter == null) {
                            filter = new FilterNode(childTag);
                            if (filter.isValid()) mFilter = filter;
                        }
                        break;
                }
            }
            node = node.getSibling();
        }
    }

    /**
     * Takes ItemNode and FilterNode entries as they are. If several FilterNodes are present the
     * last one wins, and other node types are dropped. Action and layout keep their field
     * defaults, since there are no attributes to read.
     */
    public ListNode(String listTitle, ArrayList<TagNode> childNodes, @Nullable String listId, @Nullable String style) {
        super(Label.LIST);

        mTitle = listTitle;
        mId = listId;
        mItems = new ArrayList<>();
        for (TagNode node: childNodes) {
            if (node instanceof ItemNode) mItems.add((ItemNode) node);
            else if (node instanceof FilterNode) mFilter = (FilterNode) node;
        }

        // A null style leaves mStyle null, so getStyle supplies the default later.
        if (null != style) mStyle = (ListStyle) Stylesheet.getStyle("list", style, null);
    }
}
