/*
 * Styles a Material TabLayout from "tabs.<name>" attributes. The constructor reads the
 * selected-text and indicator settings on top of Style's shared fields. apply pushes these, plus
 * the inherited colours, padding, height and font size, onto the layout and its tab text views.
 */
package nu.bi.coreapp.styles;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.google.android.material.tabs.TabLayout;

import nu.bi.coreapp.Util;

public class TabStyle extends Style {

    /**
     * These defaults stay when the stylesheet has no "tabs.<name>" entry, because the constructor
     * returns before reading any overrides.
     */
    public int selectedColor = Color.parseColor("red");
    public int indicatorColor = Color.parseColor("green");
    public int indicatorHeight = 8;

    public TabStyle(String name) {
        super("tabs." + name);
        int dividerColor = Color.parseColor("green");
        int dividerThickness = 8;

        if (styleAttrs == null)
            return;

        selectedColor = getColor("selected-color", styleAttrs, selectedColor);
        boolean visible = getString("visible", styleAttrs, "true").equalsIgnoreCase("true");
        indicatorColor = getColor("indicator-color", styleAttrs, indicatorColor);
        indicatorHeight = getInt("indicator-height", styleAttrs, indicatorHeight);
        dividerColor = getColor("divider-color", styleAttrs, dividerColor);
        dividerThickness = getInt("divider-thickness", styleAttrs, dividerThickness);

        SimpleArrayMap styles = new SimpleArrayMap();

        try {
            TabStyle s = (TabStyle) this.clone();
            s.parse("tabs." + name + ".item");
            styles.put("item", s);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void apply(Object obj) {
        if (obj instanceof TabLayout){
            TabLayout v = (TabLayout)obj;
            v.setTabTextColors(mColor, selectedColor);
            v.setBackgroundColor(mBGColor);
            v.setSelectedTabIndicatorColor(indicatorColor);
            v.setSelectedTabIndicatorHeight(Util.dpToPixel(indicatorHeight));

            v.setPadding(Util.dpToPixel(mPaddingLeft), Util.dpToPixel(mPaddingTop), Util.dpToPixel(mPaddingRight), Util.dpToPixel(mPaddingBottom));

            // Negative heights pass through unconverted, so the layout constants MATCH_PARENT (-1)
            // and WRAP_CONTENT (-2) can be given directly; other values are treated as dp.
            if (mHeight < 0)
                v.getLayoutParams().height = mHeight;
            else
                v.getLayoutParams().height = Util.dpToPixel(mHeight);

            // Expects the first child to be a ViewGroup holding one ViewGroup per tab. Only
            // TextViews placed directly in a tab get mFontSize, in sp, so the tabs must exist
            // before apply is called.
            ViewGroup vg = (ViewGroup) v.getChildAt(0);
            for(int j = 0; j < vg.getChildCount(); j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                for (int i = 0; i < vgTab.getChildCount(); i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView)
                        ((TextView) tabViewChild).setTextSize(mFontSize);
                }
            }
        }
    }
}
