package com.calrarex.pay.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class TipViewUtil {

    /**
     * Rounded badge background; a colour that does not parse ("null") gives the default orange.
     */
    public static Drawable getDrawableUseColor(Context context, String color) {
        int c;
        try {
            c = Color.parseColor(color);
        } catch (Exception e) {
            c = Color.parseColor("#FF8A00");
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(c);
        drawable.setCornerRadius(3 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }
}
