package nu.bi.coreapp.layoutnodes;

import nu.bi.coreapp.treebuilder.TagNode;

/**
 * Lookup table indexed by TagNode.Label ordinal. Labels not listed here keep the value zero, which
 * no case uses, so a switch over it takes its default branch.
 */
public abstract class TagLabelOrdinalMap
{
    // Maps TagNode.Label ordinals to switch case indices
    public static final int[] $SwitchMap$nu$bi$coreapp$treebuilder$TagNode$Label = new int[TagNode.Label.values().length];

    /**
     * Each entry sits in its own try so that a label missing from the enum at runtime skips only
     * that entry, and class initialization still succeeds.
     */
    static
    {
        try
        {
            // Case indices run 1 to 11 in this order; renumbering one changes which case a switch
            // using this table takes.
            $SwitchMap$nu$bi$coreapp$treebuilder$TagNode$Label[TagNode.Label.LIST.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$nu$bi$coreapp$treebuilder$TagNode$Label[TagNode.Label.TABS.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$nu$bi$coreapp$treebuilder$TagNode$Label[TagNode.Label.CARDS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$nu$bi$coreapp$treebuilder$TagNode$Label[TagNode.Label.MD.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$nu$bi$coreapp$treebuilder$TagNode$Label[TagNode.Label.IMG.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$nu$bi$coreapp$treebuilder$TagNode$Label[TagNode.Label.WEBVIEW.ordinal()] = 6;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$nu$bi$coreapp$treebuilder$TagNode$Label[TagNode.Label.ADVIEW.ordinal()] = 7;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$nu$bi$coreapp$treebuilder$TagNode$Label[TagNode.Label.SHARE.ordinal()] = 8;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$nu$bi$coreapp$treebuilder$TagNode$Label[TagNode.Label.ANALYSIS.ordinal()] = 9;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$nu$bi$coreapp$treebuilder$TagNode$Label[TagNode.Label.BUTTON.ordinal()] = 10;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$nu$bi$coreapp$treebuilder$TagNode$Label[TagNode.Label.BOOKMARK.ordinal()] = 11;
        }
        catch (NoSuchFieldError e) {}
    }
}
