/*
 * Glide's StandardGifDecoder with a BitmapProvider that allocates a fresh bitmap, byte array or
 * int array on every request. Its release methods do nothing, so freed buffers are left to the
 * garbage collector.
 */
package draderex;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * GIF decoder with a plain bitmap provider: every frame gets a new bitmap and nothing is pooled.
 */
public class GifDecoder extends StandardGifDecoder {

    public GifDecoder() {
        super(new BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            // Because this does nothing, no bitmap is reused between frames.
            @Override
            public void release(Bitmap bitmap) {
            }

            @Override
            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            @Override
            public void release(byte[] bytes) {
            }

            @Override
            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            @Override
            public void release(int[] array) {
            }
        });
    }
}
