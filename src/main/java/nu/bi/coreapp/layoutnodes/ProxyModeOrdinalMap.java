/*
 * Gives each BinuWebView.ProxyMode a case number through a table indexed by ordinal: DIRECT 1,
 * INAPP 2, URLPROXY 3, and 0 for any other mode.
 */
package nu.bi.coreapp.layoutnodes;

import nu.bi.coreapp.BinuWebView;

public abstract class ProxyModeOrdinalMap
{
    // Maps BinuWebView.ProxyMode ordinals to switch case indices
    public static final int[] caseByOrdinal = new int[BinuWebView.ProxyMode.values().length];

    static
    {
        try
        {
            caseByOrdinal[BinuWebView.ProxyMode.DIRECT.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[BinuWebView.ProxyMode.INAPP.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseByOrdinal[BinuWebView.ProxyMode.URLPROXY.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
    }
}
