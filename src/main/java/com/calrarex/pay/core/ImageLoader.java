/*
 * Wraps Glide 3 loads into an ImageView, or into a bitmap request that the caller completes. Each
 * load skips a null view or an empty url and catches exceptions thrown while the request is built,
 * only printing them.
 */
package com.calrarex.pay.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 3 wrapper. An empty url only shows the placeholder; a load that Glide refuses (e.g. for a
 * destroyed activity) is dropped.
 */
public class ImageLoader {

    public static void load(ImageView view, String url) {
        // -1 stands for "no placeholder" throughout this class.
        load(view, -1, url);
    }

    public static void load(ImageView view, int placeholderRes, String url) {
        if (view == null) return;
        if (StringUtils.isEmpty(url)) {
            // With an empty url, Glide is never called, and without a placeholder the view keeps
            // whatever image it already had.
            if (placeholderRes != -1) view.setImageResource(placeholderRes);
            return;
        }
        try {
            DrawableRequestBuilder<String> builder = Glide.with(view.getContext()).load(url);
            // The placeholder is shown while the request is loading.
            if (placeholderRes != -1) builder = builder.placeholder(placeholderRes);
            builder.into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This overload takes no placeholder, so an empty url leaves the view unchanged.
     */
    public static void load(ImageView view, String url, BitmapTransformation transformation) {
        if (view == null || StringUtils.isEmpty(url)) return;
        try {
            Glide.with(view.getContext()).load(url).transform(transformation).into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an unstarted bitmap request that the caller must finish, for example with into. It
     * returns null for a null context, an empty url or a failure, so callers must check for null.
     */
    public static BitmapRequestBuilder<String, Bitmap> load(Context context, String url) {
        if (context == null || StringUtils.isEmpty(url)) return null;
        try {
            return Glide.with(context).load(url).asBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void loadAsBitmap(ImageView view, String url) {
        loadAsBitmap(view, -1, url);
    }

    /**
     * Same as the drawable overload, but decodes as a Bitmap.
     */
    public static void loadAsBitmap(ImageView view, int placeholderRes, String url) {
        if (view == null) return;
        if (StringUtils.isEmpty(url)) {
            if (placeholderRes != -1) view.setImageResource(placeholderRes);
            return;
        }
        try {
            BitmapRequestBuilder<String, Bitmap> builder = Glide.with(view.getContext()).load(url).asBitmap();
            if (placeholderRes != -1) builder = builder.placeholder(placeholderRes);
            builder.into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
