/*
 * Turns a parsed item tag into a layout node that holds a click URL, a layout resource, an action,
 * a set of tags, a style, and either one shorthand text or a list of child content nodes. The
 * tag-reading constructor first applies the item's attributes over the action and layout handed in
 * by the caller, then walks the children. ListNode hands in its own action and layout this way.
 * The static layoutIds table maps lowercase layout names to layout resources, and ListNode and the
 * direct-build constructor share it. getLayoutId and getStyle settle final values at read time: a
 * non-NONE action overrides the stored layout, and a missing style is filled from the stylesheet
 * default on the first call and then kept.
 */
package nu.bi.coreapp.layoutnodes;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import nu.bi.coreapp.R;
import nu.bi.coreapp.styles.ItemStyle;
import nu.bi.coreapp.styles.Stylesheet;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TextNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class ItemNode extends TagNode {

    public ItemStyle   mStyle;
    public final ArrayList<TagNode> mElements;    // contains MarkdownNode | ImageNode | WebviewNode | AdNode
    /**
     * An absolute URL: relative values from attributes get baseUrl prepended. It stays null when
     * no non-empty href or clickUrl is given.
     */
    public String mClickUrl;
    public String mItemId;
    public String mText;
    public boolean mDefaultFlag = false;
    /**
     * Stays 0 unless a maxlines attribute supplies a number.
     */
    public int mMaxLines = 0;
    public int mLayoutId = R.layout.item_relative;
    public Action mAction;
    /**
     * Starts empty, so getItemTags never returns null unless a caller assigns null.
     */
    public HashSet<String> mItemTags = new HashSet<>();
    /**
     * Builds an item directly from parts, with no action, so the given layout is used.
     */
    public ItemNode(final ArrayList<TagNode> elements, String url, String layout, String itemId, String[] tags, boolean isDefault) {
        super(Label.ITEM);
        mAction = Action.NONE;
        mElements = elements;
        mClickUrl = url;
        mItemId = itemId;
        mDefaultFlag = isDefault;
        if (layout != null && !layout.isEmpty()) {
            // The name is lowercased before lookup, and unknown names keep the relative default.
            // For example "Linear" gives item_linear, while "grid" leaves item_relative.
            Integer layoutId = layoutIds.get(layout.toLowerCase());
            mLayoutId = (null != layoutId) ? layoutId : mLayoutId;
        }

        if (tags != null) {
            // A set drops duplicates, so tags {"a","b","a"} become {"a","b"}.
            mItemTags = new HashSet<>(Arrays.asList(tags));
        }
    }

    public enum Action { NONE, INFO, FAV }

    /**
     * Keys are all lowercase, and every lookup in these files lowercases the name first. The
     * getLayoutId fallback and the two-argument constructor unbox the "fav_r" and "relative"
     * entries, so those keys must stay in the table.
     */
    public static final ArrayMap<String, Integer> layoutIds = new ArrayMap<>();
    static {
        layoutIds.put("linear", R.layout.item_linear);
        layoutIds.put("relative", R.layout.item_relative);
        layoutIds.put("list1", R.layout.recyclerview_list_item);
        layoutIds.put("fav_r", R.layout.item_fav_r);
    }

    public ItemNode(TagNode itemNode, String baseUrl) {
        // Delegates with action NONE and the relative layout, so only the tag's own attributes can
        // change them.
        this (itemNode, baseUrl, Action.NONE, layoutIds.get("relative"));
    }

    /**
     * The action and layoutId arguments act as defaults. Attributes read below replace them, and
     * children are read only after all attributes.
     */
    public ItemNode(TagNode itemNode, String baseUrl, Action action, int layoutId) {
        super(itemNode.getName());

        mAction = action;
        mLayoutId = layoutId;

        // read attributes
        AttributeList attrList = itemNode.getAttrList();
        if (null != attrList) {
            Iterator<Attribute> iter = attrList.getIterator();
            while (iter.hasNext()) {
                Attribute a = iter.next();
                // Names are matched case-sensitively here, so "clickUrl" and "maxlines" must
                // appear exactly in that form.
                switch (a.getName()) {
                    // option to specify action for item
                    case "action":
                        try {
                            // For example "fav" or "Fav" gives FAV. An unknown value resets to
                            // NONE even when the parent list passed another action.
                            mAction = Action.valueOf(a.getValue().toUpperCase(Locale.ROOT));
                        } catch (IllegalArgumentException e) {
                            mAction = Action.NONE;
                        }
                        break;
                    case "href":
                    case "clickUrl":
                        String url = a.getValue();
                        if (!url.isEmpty())
                            mClickUrl = (httpRegex.matcher(url).matches()) ? url : String.format("%s%s", baseUrl, url);
                        break;
                    // support for different layouts
                    case "layout":
                        Integer attrLayoutId = layoutIds.get(a.getValue().toLowerCase());
                        mLayoutId = (null != attrLayoutId) ? attrLayoutId : mLayoutId;
                        break;
                    case "tags":
                        // Whitespace is removed before splitting on '|', so "news | sport|news"
                        // gives {"news","sport"}. A later tags attribute replaces the earlier set
                        // instead of adding to it.
                        String valStr = a.getValue().replaceAll("\\s","");
                        String[] tags = valStr.split("\\|");
                        mItemTags = new HashSet<>(Arrays.asList(tags));
                        break;
                    // custom style
                    case "style":
                        mStyle = (ItemStyle) Stylesheet.getStyle("item", a.getValue(), null);
                        break;
                    case "maxlines":
                        // A non-numeric value throws NumberFormatException out of the constructor,
                        // because nothing here catches it.
                        mMaxLines = Integer.parseInt(a.getValue());
                        break;
                    case "id":
                        mItemId = a.getValue();
                        break;
                    case "default":
                        // Any value other than a case-insensitive "true" gives false.
                        mDefaultFlag = a.getValue().equalsIgnoreCase("true");
                        break;
                }
            }
        }

        // read content (children)
        mElements = new ArrayList<>();
        TreeNode node = itemNode.getChild();
        // Shorthand form: when the first child is a text leaf, only that text is kept. Later
        // siblings are not read and mElements stays empty. An item with no children keeps none.
        if (node != null && node.isLeaf() && node.getType() == TreeNodeType.TEXT) {
            // shorthand item
            mText = ((TextNode)node).getText();
        } else {
            // expanded item
            // read child tags in this tag: md, img, webview or adview
            // (textNode - whitespace - are silently ignored)
            while (null != node) {
                // Non-tag children, such as whitespace text between tags, are skipped.
                if (node.getType() == TreeNodeType.TAG) {
                    TagNode childTag = (TagNode) node;
                    // Child tags with any other label are ignored.
                    switch (childTag.mLabel) {
                        case IMG:
                            mElements.add(new ImageNode(childTag, baseUrl));
                            break;
                        case MD:
                            MarkdownNode mdNode = new MarkdownNode(childTag, baseUrl);
                            mElements.add(mdNode);
                            // Each md child overwrites mText, so with several md children the text
                            // of the last one is kept.
                            mText = mdNode.getText();
                            break;
                        case WEBVIEW:
                            mElements.add(new WebviewNode(childTag));
                            break;
                        case ADVIEW:
                            mElements.add(new AdNode(childTag));
                            break;
                    }
                }
                node = node.getSibling();
            }
        }
    }

    public Action getAction() {
        return mAction;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    public int getElementCount() {
        // Guards against a null list, which the direct-build constructor could receive.
        return (mElements == null) ? 0 : mElements.size();
    }

    public ArrayList<TagNode> getElements() {
        return mElements;
    }

    public String getItemId() {
        return mItemId;
    }

    public Set<String> getItemTags() { return mItemTags; }

    public int getLayoutId() {
        // Any action other than NONE switches to the fav_r layout and ignores mLayoutId.
        return (mAction == Action.NONE) ? mLayoutId : layoutIds.get("fav_r");
    }

    public int getMaxLines() {
        return mMaxLines;
    }

    public ItemStyle getStyle() {
        // Looked up once and then cached in mStyle, so later stylesheet changes are not picked up
        // by this node.
        if (null == mStyle) {
            mStyle = (ItemStyle) Stylesheet.getStyle("item", "default", null);
        }
        return mStyle;
    }

    public String getText() {
        return mText;
    }

    public boolean isDefault() {
        return mDefaultFlag;
    }

    /**
     * Converts the argument, not this node, so item.toMenuItem(other) builds from other.
     */
    public MenuItemNode toMenuItem(ItemNode itemNode) {
        return new MenuItemNode(itemNode);
    }
}
