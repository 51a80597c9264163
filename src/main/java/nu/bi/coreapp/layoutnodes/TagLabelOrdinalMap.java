/*
 * Builds the general table from TagNode.Label ordinal to case number for eleven labels: LIST 1,
 * TABS 2, CARDS 3, MD 4, IMG 5, WEBVIEW 6, ADVIEW 7, SHARE 8, ANALYSIS 9, BUTTON 10 and BOOKMARK
 * 11. Labels not listed, such as FILTER or ITEM, keep 0. These numbers differ from the media
 * table, where IMG is 1 rather than 5, so a value only means something alongside the table it came
 * from.
 */
package nu.bi.coreapp.layoutnodes;

import nu.bi.coreapp.treebuilder.TagNode;

public abstract class TagLabelOrdinalMap
{
    // Maps TagNode.Label ordinals to switch case indices
    public static final int[] caseByOrdinal = new int[TagNode.Label.values().length];

    /**
     * Every entry sits in its own try/catch on NoSuchFieldError, so a label missing when this runs
     * leaves only its own slot at 0.
     */
    static
    {
        try
        {
            caseByOrdinal[TagNode.Label.LIST.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.TABS.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.CARDS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.MD.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.IMG.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.WEBVIEW.ordinal()] = 6;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.ADVIEW.ordinal()] = 7;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.SHARE.ordinal()] = 8;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.ANALYSIS.ordinal()] = 9;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.BUTTON.ordinal()] = 10;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.BOOKMARK.ordinal()] = 11;
        }
        catch (NoSuchFieldError e) {}
    }
}
