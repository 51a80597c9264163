/*
 * Represents a saved link with a title, thumbnail, description and validity in days. It can be
 * built from a bookmark tag in the layout tree or from a set of "key=value" strings. The tag
 * constructor resolves the thumbnail URL, gives the node a generated id and gathers the tag's text
 * as a description. The set constructor reads only title, thumbnail and days. toItemNode turns
 * either form into a list item for display.
 */
package nu.bi.coreapp.layoutnodes;

import android.support.v4.media.ListsAndStrings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import nu.bi.coreapp.Util;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.EntityRefNode;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TextNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class BookmarkNode extends TagNode {
    public static final String TAG = "BookmarkNode";
    public static final String ATTR_THUMBNAIL_URL = "thumbUrl";
    public static final String ATTR_TITLE = "title";
    public static final String ATTR_DAYS_VALID = "days";
    public static final String TOKEN_DELIMITER = "=";

    public final String clickUrl;
    public String id;
    public String thumbUrl;
    public String title;
    public String description;
    /**
     * Kept when no days value is given; 2 is also the fallback passed to Util.getIntValue for the
     * days text.
     */
    public int validDays = 2; // default

    public BookmarkNode(TagNode nodeData, String clickUrl, String baseUrl) {
        super(nodeData.getName());
        this.clickUrl = clickUrl;
        String id = null;
        AttributeList attributeList = nodeData.getAttrList();
        if (attributeList != null) {
            Iterator iterator = attributeList.getIterator();
            while (iterator.hasNext()) {
                Attribute curr = (Attribute) iterator.next();
                switch (curr.getName().toLowerCase()) {
                    case "id":
                        id = curr.getValue();
                        break;
                    case "thumburl":
                        String url = curr.getValue();
                        // An empty thumburl leaves thumbUrl null instead of resolving to the bare
                        // base URL.
                        if (!url.isEmpty()) {
                            thumbUrl = httpRegex.matcher(url).matches() ? url :
                                    ListsAndStrings.concat(baseUrl, url);
                        }
                        break;
                    case "title":
                        title = curr.getValue();
                        break;
                    case "days":
                        validDays = Util.getIntValue(curr.getValue(), 2);
                        break;
                    default:
                        break;
                }
            }
        }
        // The id attribute, or "f" when it is missing, is only a prefix: Util.generateId() is
        // always appended to it.
        this.id = (id == null ? "f" : id) + Util.generateId();

        for (TreeNode curr = nodeData.getChild(); curr != null; curr = curr.getSibling()) {
            if (curr.isLeaf()) {
                if (curr.getType() == TreeNodeType.TEXT) {
                    // Text and entity-reference leaves are joined in document order; child tags
                    // are skipped, and description stays null when there are no such leaves.
                    description = (description == null ? "" : description) + ((TextNode) curr).getText();
                } else if (curr.getType() == TreeNodeType.ENTITY_REF) {
                    description = (description == null ? "" : description) + ((EntityRefNode) curr).getText();
                }
            }
        }
    }

    public BookmarkNode(String clickUrl, Set<String> input) {
        super(Label.BOOKMARK);
        this.clickUrl = clickUrl;

        for (String item : input) {
            // With limit 2 the split happens at the first '=' only, so a value that holds '='
            // stays whole: "thumbUrl=a?b=c" gives key "thumbUrl" and value "a?b=c".
            String keyValue[] = item.split(TOKEN_DELIMITER, 2);
            // Keys are matched case-sensitively against the ATTR_ constants and unknown keys are
            // ignored; id and description stay null in this form.
            switch (keyValue[0]) {
                case ATTR_TITLE:
                    title = keyValue[1];
                    break;
                case ATTR_THUMBNAIL_URL:
                    thumbUrl = keyValue[1];
                    break;
                case ATTR_DAYS_VALID:
                    validDays = Util.getIntValue(keyValue[1], 2);
                    break;
            }
        }
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getThumbURL() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getValidDays() {
        return validDays;
    }

    public ItemNode toItemNode() {
        ArrayList<TagNode> nodes = new ArrayList<>();
        // The image takes weight 33 and the title markdown 66, with clickUrl passed on as the
        // item's URL.
        nodes.add(new ImageNode(thumbUrl, 33, null));
        MarkdownNode mdNode = new MarkdownNode(title, "bookmark_listmd");
        mdNode.setWeight(66);
        nodes.add(mdNode);
        return new ItemNode(nodes, this.clickUrl, "fav_r", null, null, false);
    }
}
