package nu.bi.coreapp.treebuilder;

import java.util.Iterator;

/**
 * Generates an XML string representation of
 * the tree rooted from the given node.
 * The input should be a sequence of treenodes
 * in the form of
 * <pre>
 *     M-rects-----M-rects-----M-rects--...--M-rects
 *     |           |           |...
 *     child       child       child
 * </pre>
 * and not a ragged hierarchy, i.e.,
 *
 * <pre>
 *     M-rects-M-rects-M-rects...-M-rects
 *       |       |             |
 *       C     M-rects...-M-rects
 *              |       ...|
 *              C       C(hildren)
 * </pre>
 *
 */

public class TreeToXML
{
    /**
     * Internal buffer used to build the string
     */
    public StringBuffer buffer = null;

    /**
     * The root of the tree to generate
     */
    public final TreeNode root;

    /**
     * Current document depth in tree
     */
    public int depth;

    /**
     * Constructor
     *
     * @param rootNode The treenode to represent in XML string form
     *
     */
    public TreeToXML(TreeNode rootNode)
    {
        root = rootNode;
    }

    /**
     * Writes the opening tag, then the children, with each non-leaf level indented four more
     * spaces. For example, "app" with attribute x="1" and a single leaf child tag "list" gives
     * <app x="1"><list/></app>.
     */
    public final void appendNode(TreeNode node)
    {
        final int TABSTEP = 4;

        // indent
        if (depth > 0)
        {
            buffer.append('\n');
        }
        for (int i = 0; i < depth; i++)
        {
            buffer.append(' ');
        }
        depth += TABSTEP;
        // append tag element
        appendElement(node);
        
        // check if all siblings are leaves
        boolean allLeaves = true;
        // A leaf tag was already closed with "/>" by appendElement, so only non-leaf tags get a
        // closing tag here.
        if (!node.isLeaf())
        {
            // check if children are leaves
            TreeNode child = node.getChild();
            while(child != null)
            {
                if(!child.isLeaf())
                {
                    allLeaves = false;
                }
                child = child.getSibling();
            }
            // append children
            child = node.getChild();
            while(child != null)
            {
                if (!child.isLeaf())
                {
                    appendNode(child);
                }
                else
                {
                    appendElement(child);
                }
                child = child.getSibling();
            }
            // append closing for this element if tag
            if (node.getType() == TreeNodeType.TAG)
            {
                // The closing tag uses the same toString as the opening one, so any prefix
                // matches.
                String name = node.toString();
                buffer.append("</").append(name).append('>');
            }
        }
        // append closing
        assert(depth > 0);
        depth -= TABSTEP;
        // If any child is not a leaf, a newline and the outer indent follow the closing tag.
        if (!allLeaves)
        {
            buffer.append('\n');
            for (int i = 0; i < depth; i++)
            {
                buffer.append(' ');
            }
        }
    }
    
    public final void appendElement(TreeNode node)
    { 
        // get node type
        TreeNodeType nodeType = node.getType();
        if (nodeType == TreeNodeType.TAG)
        {
            // Tag element
            String name = node.toString();
            // Attribute values are written between double quotes, with & " < > escaped.
            buffer.append("<").append(name);
            // get attributes associated with this element
            TagNode el = (TagNode) node;
            AttributeList alist = el.getAttrList();
            if (alist != null)
            {
                Iterator iter = alist.getIterator();
                while (iter.hasNext()) // per each attribute
                {
                    Attribute attr = (Attribute) iter.next();
                    buffer.append(' ');
                    String attrName = attr.toString();
                    buffer.append(attrName).append("=\"");
                    String attrValue = attr.getValue();
                    buffer.append(attrValue.replace("&", "&amp;").replace("\"", "&quot;")
                            .replace("<", "&lt;").replace(">", "&gt;")).append('"');
                }
            }
            // check if element contains subelements
            if (node.isLeaf())
            {
                buffer.append("/>");
            }
            else
            {
                buffer.append('>');
            }
        }
        else // check if Comment
        {
            // Non-tag nodes are written as their text. TEXT is not trimmed here, and comments are
            // wrapped in "<!--" and "-->" on a new line.
            String text = node.toString();
            if (nodeType  == TreeNodeType.COMMENT)
            {
                text = "\n<!--" + text + "-->";
            }
            buffer.append(text);
        }
    }
    
    /**
     * Generates a string representation of the
     * tree rooted at the given node.
     * 
     * @return XML string representation of this tree
     */
    public String toString()
    {
        // A fresh buffer on every call keeps repeated calls from piling up output.
        buffer = new StringBuffer();
        TreeNode node = root;
        while (node != null)
        {
            depth = 0;
            // Each top-level sibling starts again at depth 0 and ends with a newline.
            appendNode(node);
            buffer.append('\n');
            node = node.getSibling();
        }
        
        return buffer.toString();
    }
}
