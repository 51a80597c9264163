/*
 * Styles vertical lists from the "list.<name>" style. The constructor reads the divider colour and
 * height, then clones itself into an "item" style. apply() acts on the type it receives: a
 * RecyclerView gets background, padding and a divider decoration; any other ViewGroup is treated
 * as a row and gets the item style's background, padding and height; a LinearLayoutManager is set
 * to vertical. Any other object is ignored.
 */
package nu.bi.coreapp.styles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nu.bi.coreapp.Util;

public class ListStyle extends Style
{
    public SimpleArrayMap itemStyles;

    public int dividerColor;
    /**
     * Divider thickness in pixels, handed straight to the decoration without conversion.
     */
    public int dividerHeight = 1;

    /**
     * Final and set to VERTICAL; it is the orientation apply() gives a LinearLayoutManager.
     */
    public final int orientation = LinearLayoutManager.VERTICAL;

    /**
     * Draws a bar of the given height under each visible child, from the RecyclerView's left
     * padding to its width minus its right padding. No item offsets are added, and drawing happens
     * in onDrawOver, so the bar is painted over whatever lies just below each child.
     */
    public static class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration
    {

        public final Drawable divider;
        public final int height;

        public SimpleDividerItemDecoration(Context context, int orientation, Drawable divider, int height) {

            this.divider = divider;
            this.height = height;
        }

        public SimpleDividerItemDecoration(Context context, int height)
        {

            // This constructor always uses a light grey ColorDrawable.
            divider = new ColorDrawable(Color.LTGRAY);
            this.height = height;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
        {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The bar starts just past the child's bottom margin. For example, a child with
                // bottom 100, margin 8 and height 1 gets a bar from 108 to 109.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + height;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    public SimpleDividerItemDecoration mItemDecoration;

    public ListStyle(String name)
    {
        super("list." + name);

        // Named colour used when no attributes exist or the "divider" key is absent.
        dividerColor = Color.parseColor("lightgray");

        // An early return leaves itemStyles null; a row ViewGroup is then styled with this style's
        // own values, which the "item" entry built below would only copy.
        if (styleAttrs == null)
        {
            return;
        }

        dividerColor = getColor("divider", styleAttrs, dividerColor);
        dividerHeight = getInt("divider-height", styleAttrs, 1);

        // styles for item in list
        itemStyles = new SimpleArrayMap();

        try
        {
            // The clone starts from the list's values, then parse runs with the "list.<name>.item"
            // key. apply() uses this clone for row ViewGroups.
            ListStyle item = (ListStyle) clone();
            item.parse("list." + name + ".item");
            itemStyles.put("item", item);
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
    }

    public void apply(Object view)
    {
        if (view instanceof RecyclerView)
        {
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setBackgroundColor(mBGColor);
            recyclerView.setPadding(Util.dpToPixel(mPaddingLeft), Util.dpToPixel(mPaddingTop),
                    Util.dpToPixel(mPaddingRight), Util.dpToPixel(mPaddingBottom));

            // Each call adds another decoration to the RecyclerView; mItemDecoration holds only
            // the most recent one.
            mItemDecoration = new SimpleDividerItemDecoration(recyclerView.getContext(), orientation, new ColorDrawable(dividerColor), dividerHeight);
            recyclerView.addItemDecoration(mItemDecoration);

            return;
        }
        else if (view instanceof ViewGroup)
        {
            ListStyle itemStyle = itemStyles == null ? this : (ListStyle) itemStyles.get("item");

            ViewGroup viewGroup = (ViewGroup) view;
            viewGroup.setBackgroundColor(itemStyle.mBGColor);
            viewGroup.setPadding(Util.dpToPixel(itemStyle.mPaddingLeft), Util.dpToPixel(itemStyle.mPaddingTop),
                    Util.dpToPixel(itemStyle.mPaddingRight), Util.dpToPixel(itemStyle.mPaddingBottom));

            // Negative heights are layout constants and are passed unchanged; other values are dp
            // and go through Util.dpToPixel.
            if (itemStyle.mHeight < 0)
            {
                viewGroup.getLayoutParams().height = itemStyle.mHeight;
            }
            else
            {
                viewGroup.getLayoutParams().height = Util.dpToPixel(itemStyle.mHeight);
            }

            return;
        }
        else if(view instanceof LinearLayoutManager)
        {
            // GridLayoutManager extends LinearLayoutManager, so a grid manager passed here is also
            // set to vertical.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) view;
            linearLayoutManager.setOrientation(orientation);
            return;
        }
    }
}
