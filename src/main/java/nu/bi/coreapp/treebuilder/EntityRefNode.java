package nu.bi.coreapp.treebuilder;

/**
 * Reference to an encoded literal, e.g. '&aring'
 */
public class EntityRefNode extends TreeNode
{
    /**
     * The actual entity text
     */
    public final String text;

    /**
     * Constructs an instance with the passed text
     *
     * @param text Entity text
     */
    public EntityRefNode(String text)
    {
        super(TreeNodeType.ENTITY_REF);
        // The text is kept exactly as given, and toString returns it unchanged for the printers.
        this.text = text;
    }

    /**
     * Get the node text
     *
     * @return Node text
     */
    public String getText()
    {
        return text;
    }

    /**
     * Get the node text
     *
     * @return Node text
     */
    public String toString()
    {
        return text;
    }

    /**
     * Constructs an instance with the passed type and text
     *
     * @param type Node type
     * @param text Entity text
     */
    public EntityRefNode(TreeNodeType type, String text)
    {
        // Lets a caller choose a node type other than ENTITY_REF while keeping the same text
        // storage.
        super(type);
        this.text = text;
    }
}
