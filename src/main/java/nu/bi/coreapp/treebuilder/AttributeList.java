package nu.bi.coreapp.treebuilder;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Utility class for a linked list of Attribute
 */
public class AttributeList
{
    /**
     * The first attribute in the list
     */
    public Attribute first = null;
    /**
     * The last attribute in the list
     */
    public Attribute last = null;

    /**
     * Append an Attribute to the list
     *
     * @param attrib Attribute to append
     */
    public void append(Attribute attrib)
    {
        // A null attribute is ignored, so callers can pass a lookup result without checking it.
        if (attrib == null)
        {
            return;
        }

        // An empty list has a null first. The first attribute becomes both head and tail, so the
        // next append has a tail to link onto.
        if (first == null)
        {
            first = attrib;
            last = attrib;
        }
        else
        {
            // Linking goes through setNext on the tail. An attribute should therefore belong to
            // one list only.
            last.setNext(attrib);
            last = attrib;
        }
    }

    /**
     * Get an iterator of the attributes present
     * in the list.
     *
     * @return Iterator for the list
     */
    public Iterator getIterator()
    {
        return new AttributeIterator(first);
    }

    /**
     * Check if the list has any values
     *
     * @return true if the list is non-empty,
     *         false if the list is empty
     */
    public boolean hasAttributes()
    {
        return first != null;
    }

    /**
     * Insert an Attribute at the front of the list
     *
     * @param attrib Attribute to insert
     */
    public void insert(Attribute attrib)
    {
        if (attrib  == null)
        {
            return;
        }

        if (first == null)
        {
            first = attrib;
            last = attrib;
        }
        else
        {
            // The new head points at the old head. The tail is unchanged, so last stays as it is.
            attrib.setNext(first);
            first = attrib;
        }
    }

    /**
     * Copy the Name-Value pairs in this
     * list to a HashMap
     *
     * @return The HashMap with the Name-Value pairs
     *         of this list
     */
    public HashMap<String, String> toMap()
    {
        HashMap<String, String> pairs = new HashMap<String, String>();

        Iterator iter = this.getIterator();
        while (iter.hasNext())
        {
            Attribute attr = (Attribute) iter.next();
            // A repeated name keeps only its last value. Names are compared exactly, with case
            // significant.
            pairs.put(attr.getName(), attr.getValue());
        }
        return pairs;
    }
}
