/*
 * Writes each frame to the GIF through animated-gif-lib; this stub ignores the encoding type,
 * while the library uses it to choose its encoding method.
 */
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;

/**
 * Stand-in for the native GIF encoder library: writes a real animated GIF (looping forever)
 * through animated-gif-lib, one frame per encodeFrame call.
 */
public class GifEncoder {

    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST, ENCODING_TYPE_FAST, ENCODING_TYPE_NORMAL_LOW_MEMORY, ENCODING_TYPE_STABLE_HIGH_MEMORY
    }

    private AnimatedGifEncoder encoder;
    private int width;
    private int height;

    public void init(int width, int height, String path, EncodingType encodingType) throws FileNotFoundException {
        this.width = width;
        this.height = height;
        encoder = new AnimatedGifEncoder();
        if (!encoder.start(path)) {
            throw new FileNotFoundException(path);
        }
        encoder.setRepeat(0);
        encoder.setSize(width, height);
    }

    public void encodeFrame(Bitmap bitmap, int delayMs) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, Math.min(w, width), Math.min(h, height), pixels, 0, w);
        encoder.setDelay(delayMs);
        encoder.addFrame(image);
    }

    public void close() {
        encoder.finish();
    }
}
