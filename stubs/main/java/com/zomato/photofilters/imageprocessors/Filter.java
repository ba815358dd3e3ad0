package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * Stand-in for the photo-filter library's filter, written in Java: a named colour transform that
 * each pixel of the bitmap goes through. The colour matrix is 4x5 (red, green, blue, alpha rows,
 * each four factors and an offset), as android.graphics.ColorMatrix lays it out.
 */
public class Filter {
    private final String name;
    private final float[] matrix;

    public Filter(String name, float[] matrix) {
        this.name = name;
        this.matrix = matrix;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes the filtered pixels back into the given bitmap, which must be mutable, and returns it.
     */
    public Bitmap processFilter(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float a = p >>> 24, r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            pixels[i] = channel(3, r, g, b, a) << 24 | channel(0, r, g, b, a) << 16
                    | channel(1, r, g, b, a) << 8 | channel(2, r, g, b, a);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private int channel(int row, float r, float g, float b, float a) {
        int o = row * 5;
        float v = matrix[o] * r + matrix[o + 1] * g + matrix[o + 2] * b + matrix[o + 3] * a + matrix[o + 4];
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
