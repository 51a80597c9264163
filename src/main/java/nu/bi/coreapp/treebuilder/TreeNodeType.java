package nu.bi.coreapp.treebuilder;

/**
 * The kinds of node in a treenode set
 */
public enum TreeNodeType
{
    TAG, TEXT, COMMENT, ENTITY_REF, ATTRIBUTE
}
