/*
 * Applies an "item.<name>" style to a ViewGroup by setting its layout height and background
 * colour; other objects are ignored.
 */
package nu.bi.coreapp.styles;

import android.view.ViewGroup;

import nu.bi.coreapp.Util;

public class ItemStyle extends Style
{

    public ItemStyle(String name)
    {
        super("item." + name);
    }

    public void apply(Object view)
    {
        if(view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup)view;

            // The view must already have layout params. Negative heights are layout constants such
            // as MATCH_PARENT (-1) or WRAP_CONTENT (-2) and are used as-is; zero or more goes
            // through Util.dpToPixel.
            if(mHeight < 0) {
                viewGroup.getLayoutParams().height = mHeight;
            } else {
                viewGroup.getLayoutParams().height = Util.dpToPixel(mHeight);
            }

            viewGroup.setBackgroundColor(mBGColor);
        }
    }

}
