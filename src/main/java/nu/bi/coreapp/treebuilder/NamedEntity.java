package nu.bi.coreapp.treebuilder;

/**
 * Implements a TreeNode that has a name, an optional
 * namespace prefix and an optional namespace.
 */
public class NamedEntity extends TreeNode
{
    /**
     * The name of the tag/attribute
     */
    public String  name = null;

    /**
     * The namespace of the tag/attribute
     */
    public String namespace = null;

    /**
     * The namespace prefix e.g. app from "app:style"
     */
    public String prefix = null;

    /**
     * Constructs a NamedEntity node with the
     * specified type.
     *
     * @param type Node type
     */
    public NamedEntity(TreeNodeType type)
    {
        // Name, prefix and namespace all stay null, so toString returns null until setName is
        // called.
        super(type);
    }

    /**
     * Constructs a NamedEntity node with the
     * specified name and type.
     *
     * @param type Node type
     * @param name Name of the node
     */
    public NamedEntity(TreeNodeType type, String name)
    {
        super(type);
        // TagNode derives its label from this name, so a null name there throws.
        this.name = name;
    }

    /**
     * Constructs a NamedEntity node with the
     * specified name and type and namespace.
     *
     * @param type Node type
     * @param name Name of the node
     * @param prefix Namespace prefix of the node
     * @param namespace namespace of the node
     */
    public NamedEntity(TreeNodeType type, String name, String prefix, String namespace)
    {
        // Prefix and namespace may be null. toString leaves out a null prefix, and the namespace
        // is never printed.
        super(type);
        this.name = name;
        this.prefix = prefix;
        this.namespace = namespace;
    }

    /**
     * Returns the name of this entity
     *
     * @return The name of this entity
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the namespace of this entity
     *
     * @return The namespace of this entity
     */
    public String getNamespace()
    {
        return namespace;
    }

    /**
     * Returns the prefix of this entity
     *
     * @return The prefix of this entity
     */
    public String getPrefix()
    {
        return prefix;
    }

    /**
     * Sets the name of this entity
     *
     * @param name The name of this entity
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Sets the namespace of this entity
     *
     * @param namespace The namespace of this entity
     */
    public void setNamespace(String namespace)
    {
        // This is the only setter for the namespace field.
        this.namespace = namespace;
    }

    /**
     * Sets the prefix of this entity
     *
     * @param prefix The namespace prefix of this entity
     */
    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    /**
     * Get the node text which is the tag name
     *
     * @return Node text
     */
    public String toString()
    {
        // With no prefix the text is the bare name. For example, prefix "app" with name "style"
        // gives "app:style".
        String nodeText = name;

        if (this.prefix != null)
        {
            // If the prefix is set but the name is null, this produces "app:null".
            nodeText = this.prefix+":"+name;
        }
        return nodeText;
    }

}
