package com.norrevex.gif_creator.utils;

import android.graphics.Bitmap;

public class UtilImages {

    /**
     * Fits the bitmap within maxSize on both sides, keeping its ratio; a bitmap that already fits
     * comes back as it is. For example, 1280x720 with 320 gives 320x180.
     */
    public static Bitmap scaleDown(Bitmap realImage, int maxSize, boolean filter) {
        float ratio = Math.min(
                (float) maxSize / realImage.getWidth(),
                (float) maxSize / realImage.getHeight());
        if (ratio >= 1) {
            return realImage;
        }
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * The part of the bitmap between left and right, top and bottom.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap, int left, int top, int bottom, int right) {
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
