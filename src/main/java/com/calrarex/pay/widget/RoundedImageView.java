/*
 * Draws the image clipped to a rounded rectangle that covers the whole view, with the corner
 * radius taken from a dimension resource.
 */
package com.calrarex.pay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calrarex.pay.R;

/**
 * ImageView drawn inside a rounded rectangle.
 */
public class RoundedImageView extends ImageView {
    /**
     * Reused on every draw to avoid allocating in onDraw.
     */
    private Path path = new Path();
    private RectF rect = new RectF();
    private float radius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = getResources().getDimension(R.dimen.papasdk_rounded_image_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Saving and restoring to this count keeps the clip from applying to anything drawn after
        // the image. The background is drawn before onDraw and so is not clipped.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
