package android.graphics;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host stand-in for the camera frame compressor (Robolectric's own writes no bytes): converts the
 * NV21 frame to ARGB and writes it as a JPEG through Bitmap.compress.
 */
@Implements(YuvImage.class)
public class ShadowJpegYuvImage {
    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int width = realImage.getWidth();
        int height = realImage.getHeight();
        // Reads every frame as NV21 with rows exactly width bytes long, ignoring the image's
        // format and strides, unlike Android's YuvImage, which honours both and also accepts YUY2.
        byte[] yuv = realImage.getYuvData();
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max((yuv[y * width + x] & 0xff) - 16, 0);
                int v = (yuv[uvRow + (x & ~1)] & 0xff) - 128;
                int u = (yuv[uvRow + (x & ~1) + 1] & 0xff) - 128;
                int c = 1192 * luma;
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        Bitmap part = Bitmap.createBitmap(bitmap, rectangle.left, rectangle.top, rectangle.width(), rectangle.height());
        return part.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
