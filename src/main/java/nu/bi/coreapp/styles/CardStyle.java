/*
 * Styles card-based lists from the "cards.<name>" style. The constructor reads the column count
 * and orientation, then clones itself into an "item" style used for the individual cards. apply()
 * acts on the runtime type it is given: a CardView gets colour, padding, elevation, corner radius
 * and margins from the item style, while a GridLayoutManager or StaggeredGridLayoutManager gets
 * the span count and orientation. Any other object is ignored.
 */
package nu.bi.coreapp.styles;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import nu.bi.coreapp.Util;

public class CardStyle extends Style
{
    /**
     * Span count for the grid managers; it stays 1 when the style has no attributes or no
     * "columns" key.
     */
    public int columns = 1;
    public int orientation = LinearLayoutManager.VERTICAL;

    public SimpleArrayMap itemStyles;

    /**
     * These default to 4. The item clone gets its own values from the item.* keys in the
     * constructor.
     */
    public float elevation = 4;
    public float cornerRadius = 4;
    public float maxElevation = 4;

    public CardStyle(String name)
    {
        super("cards." + name);

        // Returning here leaves itemStyles null; a CardView is then styled with this style's own
        // values, which the "item" entry built below would only copy.
        if(styleAttrs == null)
        {
            return;
        }

        columns = getInt("columns", styleAttrs, 1);

        // Lower-casing accepts forms like "Horizontal" or "VERTICAL". Any other string matches no
        // case and leaves orientation at VERTICAL.
        switch (getString("orientation", styleAttrs, "vertical").toLowerCase())
        {
            case "vertical":
            {
                orientation = LinearLayoutManager.VERTICAL;
                break;
            }
            case "horizontal":
            {
                orientation = LinearLayoutManager.HORIZONTAL;
                break;
            }
        }

        itemStyles = new SimpleArrayMap();

        try
        {
            // The clone starts from this style's values, including columns and orientation. parse
            // is then run with the "cards.<name>.item" key, and the result is what apply() reads
            // for each CardView.
            CardStyle item = (CardStyle)clone();
            item.parse("cards." + name + ".item");
            itemStyles.put("item", item);

            // These are read from the outer style's attributes under item-prefixed keys after
            // parse has run, so they replace whatever parse left in these three fields. A missing
            // key gives 4.
            item.cornerRadius = getFloat("item.corner-radius", styleAttrs, 4);
            item.elevation = getFloat("item.elevation", styleAttrs, 4);
            item.maxElevation = getFloat("item.max-elevation", styleAttrs, 4);
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
    }

    public void apply(Object view)
    {
        if(view instanceof CardView)
        {
            // Uses the item clone when one was built; otherwise this style's own values.
            CardStyle cardStyle = itemStyles == null ? this : (CardStyle) itemStyles.get("item");

            CardView cardView = (CardView)view;
            cardView.setCardBackgroundColor(cardStyle.mBGColor);
            // Compat padding reserves room inside the card for its shadow, so the elevation set
            // below stays visible.
            cardView.setUseCompatPadding(true);
            cardView.setContentPadding(Util.dpToPixel(cardStyle.mPaddingLeft), Util.dpToPixel(cardStyle.mPaddingTop),
                    Util.dpToPixel(cardStyle.mPaddingRight), Util.dpToPixel(cardStyle.mPaddingBottom));
            cardView.setCardElevation(cardStyle.elevation);
            cardView.setMaxCardElevation(cardStyle.maxElevation);
            cardView.setRadius(cardStyle.cornerRadius);

            // Fresh params replace any earlier ones on the card: the width fills the parent, the
            // height wraps the content, and the margins come from the chosen style.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Util.dpToPixel(cardStyle.mMarginLeft), Util.dpToPixel(cardStyle.mMarginTop),
                    Util.dpToPixel(cardStyle.mMarginRight), Util.dpToPixel(cardStyle.mMarginBottom));
            cardView.setLayoutParams(layoutParams);

        }
        else if (view instanceof GridLayoutManager)
        {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) view;
            // With columns 2 and VERTICAL, the grid lays out two cards per row.
            gridLayoutManager.setSpanCount(columns);
            gridLayoutManager.setOrientation(orientation);
        }
        else if(view instanceof StaggeredGridLayoutManager)
        {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) view;
            staggeredGridLayoutManager.setSpanCount(columns);
            staggeredGridLayoutManager.setOrientation(orientation);

        }

    }



}
