package nu.bi.coreapp.treebuilder;

/**
 * An attribute of a tag, linked to the next attribute of the same tag.
 * It prints as prefix:name like any NamedEntity.
 */
public class Attribute extends NamedEntity
{
    /**
     * The attribute value
     */
    public String value = null;

    /**
     * The attribute type as the parser reports it, e.g. "CDATA"
     */
    public String attrType = null;

    /**
     * The next attribute in the list
     */
    public Attribute next = null;

    /**
     * Constructor
     *
     * @param name Name of the attribute
     */
    public Attribute(String name)
    {
        super(TreeNodeType.ATTRIBUTE, name);
    }

    /**
     * Constructor
     *
     * @param name      Name of the attribute
     * @param prefix    Namespace prefix
     * @param namespace Namespace
     */
    public Attribute(String name, String prefix, String namespace)
    {
        super(TreeNodeType.ATTRIBUTE, name, prefix, namespace);
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setAttrType(String attrType)
    {
        this.attrType = attrType;
    }

    public Attribute getNext()
    {
        return next;
    }

    public void setNext(Attribute next)
    {
        this.next = next;
    }
}
