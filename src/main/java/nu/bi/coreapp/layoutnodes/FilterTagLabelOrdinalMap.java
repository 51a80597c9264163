/*
 * Builds a lookup table from TagNode.Label ordinal to a small case number: FILTER gets 1, ITEM
 * gets 2, and every other label keeps the default 0.
 */
package nu.bi.coreapp.layoutnodes;

import nu.bi.coreapp.treebuilder.TagNode;

public abstract class FilterTagLabelOrdinalMap
{
    // Maps filter TagNode.Label ordinals to switch case indices
    public static final int[] caseByOrdinal = new int[TagNode.Label.values().length];

    static
    {
        // A NoSuchFieldError is swallowed, so a label absent at run time leaves its slot at 0
        // instead of failing class initialisation.
        try
        {
            caseByOrdinal[TagNode.Label.FILTER.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.ITEM.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
    }
}
