/*
 * fastblur shrinks the source by SCALE, runs boxPass once along rows and once along columns, and
 * returns the blurred bitmap at the reduced size. The source bitmap is never changed or recycled.
 */
package com.zendanor.app.widget;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap cheaply: the image is scaled down first and then box-blurred horizontally and
 * vertically. The result is the small blurred copy; an ImageView scales it back up.
 */
public class GsdFastBlur {

    /** Downscale factor applied before blurring. */
    private static final int SCALE = 8;

    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        // Math.max keeps each side at least one pixel. For example, a 1080x20 source becomes
        // 135x2, and a 5x5 one becomes 1x1.
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pix = new int[w * h];
        small.getPixels(pix, 0, w, 0, 0, w, h);
        // A radius of 0 or less skips blurring and returns the plain downscaled copy.
        if (radius > 0) {
            // Running columns over the rows' output gives a square (2r+1)x(2r+1) box; radius 2
            // averages up to 5x5 pixels.
            pix = boxPass(pix, w, h, radius, true);
            pix = boxPass(pix, w, h, radius, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each pixel with its neighbours within r along rows or columns (edges clamp). */
    private static int[] boxPass(int[] src, int w, int h, int r, boolean horizontal) {
        int[] dst = new int[src.length];
        int len = horizontal ? w : h;
        int lines = horizontal ? h : w;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped to the line, so edge pixels average fewer neighbours and n
                // counts them. For example, i=0 with r=2 averages pixels 0..2, so n=3.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = src[horizontal ? line * w + k : k * w + line];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would turn alpha
                    // above 127 negative.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                dst[horizontal ? line * w + i : i * w + line] =
                        (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return dst;
    }
}
