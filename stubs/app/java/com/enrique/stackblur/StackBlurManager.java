/*
 * Stand-in for the stack blur library (com.enrique.stackblur, not served by Maven Central): a real
 * blur of the bitmap's pixels, two box-blur passes each way, close to a stack blur's result.
 */
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class StackBlurManager {

    private final Bitmap source;

    public StackBlurManager(Bitmap source) {
        this.source = source;
    }

    /**
     * a blurred mutable copy of the bitmap; the source is left as it was
     */
    public Bitmap process(int radius) {
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            blurRows(pixels, turned, w, h, radius);
            blurRows(turned, pixels, h, w, radius);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * blurs each row of in (w x h) with a running sum over 2r+1 pixels, edges repeated, and
     * writes it turned (h x w) to out, so a second call blurs the columns and turns it back
     */
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(w - 1, Math.max(0, i))];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
                int add = in[row + Math.min(w - 1, x + r + 1)];
                int drop = in[row + Math.max(0, x - r)];
                a += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
