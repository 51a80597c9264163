/*
 * Builds a table indexed by TagNode.Label ordinal that gives the media labels IMG, WEBVIEW, MD and
 * ADVIEW the case numbers 1 to 4. Every other label reads as 0, which callers can treat as no
 * match.
 */
package nu.bi.coreapp.layoutnodes;

import nu.bi.coreapp.treebuilder.TagNode;

public abstract class MediaTagLabelOrdinalMap
{
    // Maps media TagNode.Label ordinals to switch case indices
    public static final int[] caseByOrdinal = new int[TagNode.Label.values().length];

    /**
     * Each assignment has its own try, so a missing constant skips only that entry and the rest
     * are still filled.
     */
    static
    {
        try
        {
            caseByOrdinal[TagNode.Label.IMG.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.WEBVIEW.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.MD.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[TagNode.Label.ADVIEW.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
    }
}
