package nu.bi.coreapp.treebuilder;

/**
 * Marks the end of an element, or of the document, while
 * the tree is built; it is never added to the tree.
 */
public class EndTag extends NamedEntity
{
    /**
     * Constructor
     *
     * @param name Name of the closed tag
     */
    public EndTag(String name)
    {
        super(TreeNodeType.TAG, name);
    }
}
