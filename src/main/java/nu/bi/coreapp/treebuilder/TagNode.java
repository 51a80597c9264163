package nu.bi.coreapp.treebuilder;

import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A tag node in the treenode set. Tag
 * nodes represent layout tags, <list/>,
 * <list>...</list>, etc.
 *
 */
public class TagNode extends NamedEntity
{

    /**
     * Tag names map to labels by upper-casing, so a tag named "bottom_nav" gets BOTTOM_NAV. Any
     * unlisted name gets UNKNOWN, and renaming a constant changes which tags map to it.
     */
    public static enum Label { UNKNOWN, APP, MD, LIST, CARDS, CARD, WEBVIEW, TABS, IMG, MENU, DOC, DOCS, DRAWER, ITEM, MENUITEM, SHARE, ADVIEW, STYLE, ANALYSIS, BOTTOM_NAV, BOTTOM_NAVS, DIALOG, BUTTON, FILTER, OPTION, BOOKMARK };

    /**
     * The label of the tag
     */
    public Label mLabel;

    /**
     * Linked list of attributes for the element
     */
    public AttributeList attrList = null;

    /**
     * An HTTP URL format regular expression pattern
     */
    protected static final Pattern httpRegex = Pattern.compile("http[s]*://.+");

    /**
     * Constructor
     */
    public TagNode()
    {
        // This constructor leaves mLabel null rather than UNKNOWN, and leaves the name null.
        super(TreeNodeType.TAG);
    }

    /**
     * Constructor
     *
     * @param name Name of the tag
     */
    public TagNode(String name)
    {
        super(TreeNodeType.TAG, name);
        try
        {
            // valueOf throws IllegalArgumentException for a name with no matching label, which is
            // caught below. A null name throws NullPointerException, which is not caught.
            mLabel = Label.valueOf(getName().toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException e)
        {
           mLabel = Label.UNKNOWN;
        }
    }

    /**
     * Constructor
     *
     * @param label Label of the tag
     */
    public TagNode(Label label)
    {
        // The name comes from the label, so it is upper case; Label.LIST gives the name "LIST".
        super(TreeNodeType.TAG, label.toString());
        mLabel = label;
    }

    /**
     * Constructor
     *
     * @param name      Name of the tag
     * @param prefix    Namespace prefix
     * @param namespace Namespace
     */
    public TagNode(String name, String prefix, String namespace)
    {
        super(TreeNodeType.TAG, name, prefix, namespace);
        try
        {
            // Only the name takes part in the match. The prefix is ignored.
            mLabel = Label.valueOf(getName().toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException e)
        {
            mLabel = Label.UNKNOWN;
        }
    }

    /**
     * Get the attribute list of this element
     *
     * @return The attribute list
     */
    public AttributeList getAttrList()
    {
        return attrList;
    }

    /**
     * Set the attribute list of this element
     *
     * @param al The attribute list
     */
    public void setAttrList(AttributeList al)
    {
        attrList = al;
    }

    /**
     * Searches for an attribute with the passed name
     * in this tag and returns it if successful and
     * null otherwise.
     *
     * @param attrName Name of the attribute to find
     * @return The attribute object with the matching name of this tag otherwise
     *         returns null.
     */
    public Attribute findAttribute(String attrName)
    {
        Attribute pAttr = null;
        AttributeList alist = this.getAttrList();
        // A tag with no attributes holds a null list rather than an empty one.
        if (alist == null)
        {
            return null;
        }
        Iterator<Attribute> iter = alist.getIterator();
        while (iter.hasNext())
        {
            Attribute attr = iter.next();
            // Names are compared ignoring case, and the first match wins when a name repeats.
            if (attr.getName().equalsIgnoreCase(attrName))
            {
                pAttr = attr;
                break;
            }
        }
        return pAttr;
    }

    /**
     * Finds the first child that is tag and has
     * the given type
     *
     * @param type         Type of tag to find
     * @return The first TagNode maching the
     *         given type if found or null
     */
    public TagNode findChildTag(Label type)
    {
        TreeNode child;
        TagNode node = null;
        child = this.getChild();
        while (child != null)
        {
            node = child.getType() == TreeNodeType.TAG ? (TagNode) child : null;
            if (node != null && node.mLabel == type)
            {
                return node;
            }
            child = child.getSibling();
        }
        return null;
    }
}
