/*
 * Decodes a picture file at a reduced size and writes Bitmaps back out as JPEG files.
 */
package com.calrarex.pay.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtil {
    private static final int MAX_SIDE = 1280;
    private static final int DEFAULT_QUALITY = 30;

    /**
     * Decodes the picture scaled down by a power of two until both sides fit in 1280 px.
     */
    public static Bitmap getimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For example, 4000x3000 gives 2000x1500 at sample 2, which is still too wide, so the
        // sample becomes 4 and the result is 1000x750. An unreadable file leaves the bounds
        // non-positive, so the sample stays 1 and decoding returns null.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        return revitionImageSize(path, sample);
    }

    public static void saveBitmap2File(Bitmap bitmap, String path, int quality) throws IOException {
        // Creates or overwrites the file, and the stream is closed even if compress throws;
        // compress's own result is ignored.
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }

    public static void saveBitmap2File(Bitmap bitmap, String path) throws IOException {
        saveBitmap2File(bitmap, path, DEFAULT_QUALITY);
    }

    public static Bitmap revitionImageSize(String path, int inSampleSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Values below 1 are raised to 1.
            options.inSampleSize = Math.max(inSampleSize, 1);
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
