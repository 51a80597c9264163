/*
 * Replaces a run of text with a solid horizontal bar in the given colour, thickness and padding.
 */
package nu.bi.coreapp.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class HorizontalLineSpan extends ReplacementSpan {

    public final Paint paint = new Paint();
    public final int thickness;
    public final int padding;

    public HorizontalLineSpan(int color, int thickness, int padding) {
        paint.setColor(color);
        this.thickness = thickness;
        this.padding = padding;
    }

    /**
     * Reserves height only above the baseline: thickness 4 and padding 8 give ascent and top of
     * -12, with descent and bottom 0. Returning Integer.MAX_VALUE as the width makes the span take
     * the rest of the line.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            fm.ascent = -thickness - padding;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        // Centres the bar between top and bottom; the bar is the full thickness tall, so a
        // thickness of 1 still draws one pixel.
        int lineY = (top + bottom) / 2;
        int halfThickness = thickness / 2;

        // Draws with the span's own coloured paint rather than the one passed in, from x out to
        // Integer.MAX_VALUE. With top 0, bottom 12 and thickness 4, the bar covers y 4 to 8.
        canvas.drawRect(x, lineY - halfThickness, Integer.MAX_VALUE, lineY - halfThickness + thickness, this.paint);
    }
}
