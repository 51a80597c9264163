package nu.bi.coreapp.treebuilder;

/**
 * A text node in the treenode set
 */
public class TextNode extends TreeNode
{
    /**
     * Node text
     */
    public String mText;

    /**
     * Constructor
     *
     * @param text Text associated with the node
     */
    public TextNode(String text)
    {
        super(TreeNodeType.TEXT);
        // The text is stored untrimmed. TreeToString trims TEXT nodes only when printing.
        mText = text;
    }

    /**
     * Constructor
     *
     * @param type Node type
     * @param text Text associated with the node
     */
    public TextNode(TreeNodeType type, String text)
    {
        // TreeBuilder uses this form to store comments with type COMMENT. The printers choose the
        // comment wrapping from getType, not from the class.
        super(type);
        mText = text;
    }

    /**
     * Get the node text
     *
     * @return Node text
     */
    public String getText()
    {
        return mText;
    }

    /**
     * Get the node text
     *
     * @return Node text
     */
    public String toString()
    {
        return mText;
    }
}
