/*
 * compressImage re-encodes src as a JPEG into dest. It calls onSuccess only when decoding, writing
 * and compress all succeed, and onFailed otherwise.
 */
package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * Stand-in for the native (libjpeg, JNI) image compressor net.bither.util.NativeUtil, which no
 * registry serves: the JPEG is written with Bitmap.compress. Runs on the caller's thread.
 */
public class NativeUtil {

    public interface NativeCompressListener {
        void onSuccess(String src);

        void onFailed(String src);
    }

    public static void compressImage(String src, String dest, int quality, boolean optimize, NativeCompressListener listener) {
        if (writeJpeg(src, dest, quality)) {
            listener.onSuccess(src);
        } else {
            listener.onFailed(src);
        }
    }

    static boolean writeJpeg(String src, String dest, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(dest);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
