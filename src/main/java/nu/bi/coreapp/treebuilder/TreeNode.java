package nu.bi.coreapp.treebuilder;

/**
 * A node of the treenode set: its first child and its next sibling
 */
public class TreeNode
{
    /**
     * The node type
     */
    public final TreeNodeType type;

    /**
     * The first child, or null for a leaf
     */
    public TreeNode child = null;

    /**
     * The next sibling, or null for the last one
     */
    public TreeNode sibling = null;

    /**
     * Constructor
     *
     * @param type Node type
     */
    public TreeNode(TreeNodeType type)
    {
        this.type = type;
    }

    public TreeNodeType getType()
    {
        return type;
    }

    public TreeNode getChild()
    {
        return child;
    }

    public void setChild(TreeNode child)
    {
        this.child = child;
    }

    public TreeNode getSibling()
    {
        return sibling;
    }

    public void setSibling(TreeNode sibling)
    {
        this.sibling = sibling;
    }

    /**
     * @return true if the node has no child
     */
    public boolean isLeaf()
    {
        return child == null;
    }
}
