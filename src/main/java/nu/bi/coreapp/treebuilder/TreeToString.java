package nu.bi.coreapp.treebuilder;

/**
 * Generates a string representation of
 * the tree rooted from the given node.
 * The input should be a sequence of
 * treenodes.
 * i.e.,
 *     M-rects-----M-rects-----M-rects--...--M-rects
 *     |           |           |...
 *     child       child       child
 * and not a ragged hierarchy, i.e.,
 *     M-rects-M-rects-M-rects...-M-rects
 *       |       |
 *       C     M-rects-M-rects...-M-rects
 *              |       |
 *              C       C 
 */

public class TreeToString
{
    /**
     * Used for string building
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
     * @param rootNode The treenode to represent in string form
     *
     */
    public TreeToString(TreeNode rootNode)
    {
        root = rootNode;
    }
    
    /**
     * Writes the node in angle brackets. Leaf children go inline; other children go on new lines
     * indented two more spaces. buffer must already be set by toString. For example, "app" with
     * one text child "hi" gives "<app hi > ".
     */
    public final void appendNode(TreeNode node)
    {
        final int TABSTEP = 2;
        
        // The top level starts at depth 0 and gets no leading newline.
        if (depth > 0)
        {
            buffer.append('\n');
        }
        for (int i = 0; i < depth; i++)
        {
            buffer.append(' ');
        }
        // append tag
        buffer.append('<');
        depth += TABSTEP;
        // check if leaf or literal
        TreeNodeType type = node.getType();
        String nodeText = node.toString();
        // TEXT is trimmed, so whitespace-only text prints nothing. Comments are wrapped in "<--"
        // and "-->" on a new line.
        if (type == TreeNodeType.TEXT)
        {
            nodeText = nodeText.trim();
        }
        else if (type == TreeNodeType.COMMENT)
        {
            nodeText = "\n<--" + nodeText + "-->";
        }
        if (nodeText.length() > 0)
        {
            buffer.append(nodeText).append(' ');
        }

        // check if all siblings are leaves
        boolean allLeaves = true;
        // If any child is not a leaf, the closing bracket goes on its own indented line.
        if (!node.isLeaf())
        {
            TreeNode child = node.getChild();
            while (child != null)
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
                    TreeNodeType nodeType = child.getType();
                    String text = child.toString();
                    
                    if (nodeType == TreeNodeType.TEXT)
                    {
                        text = text.trim();
                    }
                    else if (nodeType == TreeNodeType.COMMENT)
                    {
                        text = "\n<--" + text + "-->";
                    }
                    if (text.length() > 0)
                    {
                        buffer.append(text).append(' ');
                    }
                }
                child = child.getSibling();
            }
        }
        // append closing
        assert(depth > 0);
        // Depth is lowered before the closing bracket so it lines up with the opening one.
        depth -= TABSTEP;
        if (!allLeaves)
        {
            buffer.append('\n');
            for (int i = 0; i < depth; i++)
            {
                buffer.append(' ');
            }
        }
        buffer.append('>');
        buffer.append(' ');
    }
    
    /**
     * Generates a string representation of the
     * subtree rooted at the given node.
     * 
     * @return String form of XML representation of the subtree
     */
    public String toString()
    {
        // A fresh buffer on every call keeps repeated calls from piling up output.
        buffer = new StringBuffer();
        TreeNode node = root;
        while (node != null)
        {
            // Each top-level sibling starts again at depth 0 and ends with a newline.
            depth = 0;
            appendNode(node);
            buffer.append('\n');
            node = node.getSibling();
        }
        
        return buffer.toString();
    }
}
