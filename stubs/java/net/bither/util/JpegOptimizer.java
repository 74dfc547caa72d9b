/*
 * doOptim decodes src and re-encodes it at quality. It keeps the new bytes only when the saving,
 * in percent, reaches threshold; otherwise it copies the source unchanged into destDir and reports
 * a gain of 0. For example, 200000 bytes re-encoded to 150000 is a gain of 25.00, which is kept
 * when threshold is 25 or less.
 */
package net.bither.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Stand-in for net.bither.util.JpegOptimizer, which no registry serves (in the original it runs
 * a bundled jpegoptim binary). Here the JPEG is re-encoded with Bitmap.compress; no tool is used.
 * The result line has jpegoptim's CSV form:
 * src,WxH,24bit,N,originalSize,newSize,percent,optimized|skipped
 */
public class JpegOptimizer {

    public interface OptimResultHandler {
        void onResult(boolean optimized, String msg);
    }

    private final String src;
    private final String destDir;
    private final int threshold;
    private final int quality;
    private final boolean preserve;

    public JpegOptimizer(String tool, String src, String destDir, int threshold, int quality, boolean preserve) {
        this.src = src;
        this.destDir = destDir;
        this.threshold = threshold;
        this.quality = quality;
        this.preserve = preserve;
    }

    /**
     * No binary to unpack: re-encoding needs no tool.
     */
    public static void extract(Context context, String toolPath) {
    }

    public void doOptim(OptimResultHandler handler) {
        File srcFile = new File(src);
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            handler.onResult(false, src + ",decode failed");
            return;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            long originalSize = srcFile.length();
            long newSize = bytes.size();
            double gain = originalSize > 0 ? (originalSize - newSize) * 100.0 / originalSize : 0;
            boolean keep = gain >= threshold;
            File destFile = new File(destDir, srcFile.getName());
            FileOutputStream out = new FileOutputStream(destFile);
            try {
                if (keep) {
                    bytes.writeTo(out);
                } else {
                    InputStream in = new FileInputStream(srcFile);
                    try {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    newSize = originalSize;
                    gain = 0;
                }
            } finally {
                out.close();
            }
            if (preserve) {
                destFile.setLastModified(srcFile.lastModified());
            }
            handler.onResult(true, src + "," + width + "x" + height + ",24bit,N," + originalSize + "," + newSize + ","
                    + String.format(java.util.Locale.US, "%.2f", gain) + "," + (keep ? "optimized" : "skipped"));
        } catch (Exception e) {
            e.printStackTrace();
            handler.onResult(false, src + "," + e.getMessage());
        } finally {
            bitmap.recycle();
        }
    }
}
