/*
 * Plays GIF frames in an ImageView. setBytes parses the whole GIF into a new decoder, and
 * showFirstFrame shows frame 0. startAnimation runs a thread that advances, shows and sleeps until
 * stopAnimation. Decoder access is locked on the decoder so the two frame paths never interleave,
 * and every frame reaches the view through a post to the main looper.
 */
package draderex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * An ImageView that plays a GIF's frames in a loop, each for its own delay. Its methods may be
 * called from any thread; frames are shown on the UI thread. Once stopped it stays stopped, so a
 * loader thread that starts it after its screen has closed starts nothing.
 */
public class GifDecoderView extends ImageView {
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private GifDecoder decoder;
    /**
     * This is volatile so the animation loop sees the false that stopAnimation writes from another
     * thread.
     */
    private volatile boolean animating;
    /**
     * It is set once and never cleared, and it is read and written only inside the synchronized
     * methods.
     */
    private boolean stopped;
    private Thread animationThread;

    public GifDecoderView(Context context) {
        super(context);
    }

    public void setBytes(byte[] bytes) {
        GifDecoder newDecoder = new GifDecoder();
        newDecoder.read(bytes);
        // The decoder is assigned only after read finishes, so no caller sees a half-parsed one. A
        // running animation keeps the decoder it started with.
        decoder = newDecoder;
    }

    public void showFirstFrame() {
        final GifDecoder current = decoder;
        if (current == null || current.getFrameCount() == 0) {
            return;
        }
        Bitmap frame;
        synchronized (current) {
            // Resetting and then advancing lands on frame 0. The animation's first advance then
            // shows frame 1, so a 3-frame GIF plays 0, 1, 2, 0 and so on.
            current.resetFrameIndex();
            current.advance();
            frame = current.getNextFrame();
        }
        showFrame(frame);
    }

    public synchronized void startAnimation() {
        final GifDecoder current = decoder;
        // A second start, a start after stop, or a missing or empty GIF does nothing.
        if (animating || stopped || current == null || current.getFrameCount() == 0) {
            return;
        }
        animating = true;
        animationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (animating) {
                    Bitmap frame;
                    int delay;
                    synchronized (current) {
                        current.advance();
                        frame = current.getNextFrame();
                        delay = current.getDelay(current.getCurrentFrameIndex());
                    }
                    showFrame(frame);
                    try {
                        // Delays are in milliseconds with a 20 ms floor, so a frame marked 0 or 10
                        // ms is held for 20 ms.
                        Thread.sleep(Math.max(delay, 20));
                    } catch (InterruptedException e) {
                        // The interrupt from stopAnimation ends the loop during a sleep, not after
                        // it.
                        return;
                    }
                }
            }
        });
        animationThread.start();
    }

    public synchronized void stopAnimation() {
        stopped = true;
        animating = false;
        if (animationThread != null) {
            animationThread.interrupt();
            animationThread = null;
        }
    }

    private void showFrame(final Bitmap frame) {
        if (frame == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(frame);
            }
        });
    }
}
