/*
 * Represents one menu entry: an action, a click URL, an icon, label text, a group and
 * bottom-navigation ids. It can be built from a menuitem tag, an ItemNode, a DocNode or plain
 * strings. Only the tag constructor reads attributes, gathers text children and fills a missing
 * title. The other constructors set just the fields they are given and leave the action null,
 * except the string constructor, which maps a name to a MenuAction.
 */
package nu.bi.coreapp.layoutnodes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import nu.bi.coreapp.MenuAction;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.EntityRefNode;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TextNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class MenuItemNode extends TagNode {

    public MenuAction mAction;
    /**
     * Message, title and text start as "" so the tag constructor can append text and test for
     * empty values without null checks.
     */
    public String mMessage = "";
    public String mTitle = "";
    public String mClickUrl;
    public String mIconUrl;        // icon URL
    /**
     * Group 0 unless a valid action or a groupid attribute changes it.
     */
    public int mGroupId = 0;
    public String mText = "";      // label for this action
    public boolean mIsDefault = false;
    public String mBottomNavId;
    public String mBottomNavSegmentId;

    public MenuAction getAction() {
        return mAction;
    }

    public String getBottomNavId() {
        // Returns "default" when no bnid attribute was read.
        return (null != mBottomNavId) ? mBottomNavId : "default";
    }

    public String getBottomNavSegmentId() {
        return mBottomNavSegmentId;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getText() {
        // Trimmed on every call, because only the tag constructor trims mText itself.
        return mText.trim();
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    public void setIsDefault(boolean enabled) {
        mIsDefault = enabled;
    }

    public MenuItemNode(TagNode menuItemNode, String baseUrl) {
        super(menuItemNode.getName());

        // read attributes
        AttributeList attrList = menuItemNode.getAttrList();
        if (null != attrList) {
            Iterator<Attribute> iter = attrList.getIterator();
            while (iter.hasNext()) {
                Attribute a = iter.next();
                switch (a.getName().toLowerCase()) {
                    case "action":
                        try {
                            mAction = MenuAction.valueOf(a.getValue().toUpperCase(Locale.ROOT));
                            // A valid action puts the item in group Integer.MAX_VALUE - 1.
                            // Attribute order matters: a groupid after the action overrides this
                            // group, and one before it is overwritten.
                            mGroupId = Integer.MAX_VALUE - 1; // MenuAction group ID
                        } catch (IllegalArgumentException e) {
                            // Unknown names give UNKNOWN and leave the group unchanged. MenuNode
                            // drops such items.
                            mAction = MenuAction.UNKNOWN;
                        }
                        break;
                    case "href":
                    case "clickurl":
                        String url = a.getValue();
                        mClickUrl = (httpRegex.matcher(url).matches()) ? url : String.format("%s%s", baseUrl, url);
                        break;
                    case "icon":
                    case "img":
                        // Reuses the url variable declared in the href case, since all cases share
                        // one switch scope.
                        url = a.getValue();
                        mIconUrl = (httpRegex.matcher(url).matches()) ? url : String.format("%s%s", baseUrl, url);
                        break;
                    case "groupid":
                        try {
                            mGroupId = Integer.parseInt(a.getValue());
                        } catch (NumberFormatException e) {
                            // A non-numeric groupid resets the group to 0, which also discards a
                            // group set by an earlier action.
                            mGroupId = 0;
                        }
                        break;
                    case "default":
                        mIsDefault = a.getValue().equalsIgnoreCase("true");
                        break;
                    case "msg":
                        mMessage = a.getValue();
                        break;
                    case "title":
                        mTitle = a.getValue();
                        break;
                    case "bnid":
                        mBottomNavId = a.getValue();
                        break;
                    case "segmentid":
                        mBottomNavSegmentId = a.getValue();
                        break;
                    case "style":
                        a.getValue();
                        break;
                }
            }
        }

        TreeNode node = menuItemNode.getChild();
        while (null != node) {
            if (node.isLeaf()) {
                if (node.getType() == TreeNodeType.TEXT) {
                    mText += ((TextNode) node).getText();
                } else if (node.getType() == TreeNodeType.ENTITY_REF) {
                    mText += ((EntityRefNode) node).getText();
                }
            }
            node = node.getSibling();
        }
        // Trimmed after all text leaves are joined, so leading and trailing whitespace from the
        // markup is removed.
        mText = mText.trim();
        // If Title is not found, set a default title
        if (mTitle.isEmpty()) mTitle = (!mText.isEmpty()) ? mText : (mAction != null && mAction != MenuAction.UNKNOWN) ? mAction.getTitle() : mText;
    }

    /**
     * Create MenuItemNode from ItemNode
     * @param item the ItemNode to convert
     */
    public MenuItemNode(ItemNode item) {
        super(Label.MENUITEM);
        mClickUrl = item.getClickUrl();
        // try to localize the right strings from itemNode elements
        ArrayList<TagNode> elements = item.getElements();
        for (TagNode elem: elements) {
            if (elem instanceof ImageNode) {
                mIconUrl = ((ImageNode)elem).getUrl();
            } else if (elem instanceof MarkdownNode) {
                mText = ((MarkdownNode)elem).getText();
            }
        }
    }

    /**
     * Create a MenuItemNode from a DocNode
     * @param doc DocNode to convert from
     */
    public MenuItemNode(DocNode doc) {
        super(Label.MENUITEM);
        mClickUrl = doc.getRefUrl();
        mText = doc.getTitle();
    }

    /**
     * Create a MenuItemNode from string attributes
     * @param title    the text string
     * @param iconUrl  the icon image URL
     * @param actionName the action name to invoke on click, mapped through MenuAction
     * @param isDefault flag for this action being the default action
     */
    public MenuItemNode(String title, String iconUrl, String actionName, boolean isDefault) {
        super(Label.MENUITEM);
        mText = title;
        mIconUrl = iconUrl;
        try {
            // The name is matched case-insensitively, and unknown names give UNKNOWN. Unlike the
            // tag constructor, the group stays 0.
            mAction = MenuAction.valueOf(actionName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            mAction = MenuAction.UNKNOWN;
        }
        mIsDefault = isDefault;
    }
}
