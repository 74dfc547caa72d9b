/*
 * getSize widens the line's metrics only as far as the image needs, splitting the extra height
 * evenly above and below. draw places the image midway in the line after removing any extra line
 * spacing.
 */
package com.calrarex.pay.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan centred on its text line. With a line spacing multiplier above 1 the line's bottom
 * holds the extra spacing, which is left out of the centring.
 */
public class VerticalImageSpan extends ImageSpan {
    private float lineSpacingMultiplier;

    public VerticalImageSpan(Drawable drawable, float lineSpacingMultiplier) {
        super(drawable);
        this.lineSpacingMultiplier = lineSpacingMultiplier;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        int width = d.getBounds().right;
        if (fm != null) {
            // Same line height as the text around it unless the image is taller.
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int textHeight = pfm.descent - pfm.ascent;
            int imageHeight = d.getBounds().bottom;
            // Worked example: a text ascent of -20 and descent of 5 give 25. A 40-pixel image
            // grows the line by 15, so the ascent becomes -27 and the descent 13, with the odd
            // pixel going below. A shorter image leaves the metrics as the text's.
            int grow = Math.max(0, imageHeight - textHeight);
            fm.ascent = pfm.ascent - grow / 2;
            fm.descent = pfm.descent + (grow - grow / 2);
            fm.top = Math.min(pfm.top, fm.ascent);
            fm.bottom = Math.max(pfm.bottom, fm.descent);
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineHeight = bottom - top;
        if (lineSpacingMultiplier > 1f) {
            // Example: a 60-pixel line with multiplier 1.5 gives 40, and a 30-pixel image then
            // sits at top plus 5.
            int textHeight = (int) (lineHeight / lineSpacingMultiplier);
            // The last line may have no extra spacing.
            if (textHeight >= fm.descent - fm.ascent) {
                // Used only if the result still fits the text's own height; otherwise the whole
                // line height is kept.
                lineHeight = textHeight;
            }
        }
        int transY = top + (lineHeight - d.getBounds().bottom) / 2;
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
