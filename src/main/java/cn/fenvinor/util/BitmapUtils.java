/*
 * Decodes, creates, scales, rotates and saves Bitmaps, with most methods catching failures and
 * giving null or false instead of throwing. Throwable is caught, so an OutOfMemoryError on a large
 * image also ends as null. The region loaders decode only part of an image through
 * BitmapRegionDecoder, and nextPowerOf2 and log2 are plain integer helpers.
 */
package cn.fenvinor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap tryCreateBitmap(int width, int height) {
        try {
            // ARGB_8888 takes four bytes per pixel, so 1000 x 1000 needs 4,000,000 bytes.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap loadBitmap(String filename, int inSampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 4 decodes a quarter of the width and height, one sixteenth of the
        // pixels.
        opts.inSampleSize = inSampleSize;
        try {
            return BitmapFactory.decodeFile(filename, opts);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap scaleBitmap(Bitmap src, int w, int h) {
        try {
            return Bitmap.createScaledBitmap(src, w, h, true);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap rotateBitmap(Bitmap src, int degrees) {
        try {
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.setRotate(degrees);

            // The result is a new bitmap sized to the rotated bounds, so a 200 x 100 source turned
            // 90 degrees comes out 100 x 200.
            return Bitmap.createBitmap(src, 0, 0,
                    src.getWidth(), src.getHeight(), matrix, true);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 检查是否为GIF动画
     */
    public static boolean isGifImage(String filename) {
        boolean gifImage = false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so no pixels are allocated; an unreadable file leaves
            // outMimeType null and the result false.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);
            if ("image/gif".equals(options.outMimeType)) {
                gifImage = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gifImage;
    }

    public static Bitmap loadBitmapRegion(File file, RectF srcRegion) {
        String filename = file.getAbsolutePath();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opts);

        Rect region = new Rect();
        // srcRegion holds fractions of the image size: for a 4000 x 3000 image, (0.25, 0.5, 0.75,
        // 1.0) becomes left 1000, top 1500, right 3000, bottom 3000.
        region.left = (int) (srcRegion.left * opts.outWidth);
        region.right = (int) (srcRegion.right * opts.outWidth);
        region.top = (int) (srcRegion.top * opts.outHeight);
        region.bottom = (int) (srcRegion.bottom * opts.outHeight);
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(filename, false);
            // Null options decode the region at full resolution.
            Bitmap bitmap = decoder.decodeRegion(region, null);
            decoder.recycle();
            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap loadBitmapRegion(String filename, Rect region, int inSampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = inSampleSize;
        opts.inJustDecodeBounds = false;
        opts.inPreferQualityOverSpeed = true;
        opts.inTempStorage = new byte[16 * 1024];

        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(filename, false);
            Bitmap bitmap = decoder.decodeRegion(region, opts);
            decoder.recycle();
            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the largest power of two not above n, capped at 16: 3 gives 2, 6 gives 4, 12 gives
     * 8, 40 gives 16; n outside 1 to 2^30 throws.
     */
    public static int nextPowerOf2(int n) {
        if (n <= 0 || n > 0x40000000) {
            throw new IllegalArgumentException("n is invalid: " + n);
        }
        if (n <= 8) {
            if (n == 3) {
                return 2;
            }
            if (n > 4 && n < 8) {
                return 4;
            }
            return n;
        }
        return n < 16 ? 8 : 16;
    }

    public static boolean compress(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            if (isSuccess) {
                // The sync forces the bytes to storage before true is returned.
                out.getFD().sync();
            }
            return isSuccess;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int log2(int n) {
        if (n == 1) {
            return 0;
        }
        int r = 0;
        int t = n;
        // Counts halvings until t reaches 1, giving the floor of log base 2: 12 goes 6, 3, 1 for
        // 3; any n below 2 gives 0.
        while (t > 1) {
            ++r;
            t >>= 1;
        }
        return r;
    }
}
