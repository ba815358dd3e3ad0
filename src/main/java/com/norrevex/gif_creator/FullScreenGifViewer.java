/*
 * Shows a GIF file full screen on black, with the action bar hidden. A worker thread reads the
 * file, hands it to the GifDecoderView, shows the first frame and starts the loop. onDestroy stops
 * the view.
 */
package com.norrevex.gif_creator;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import draderex.GifDecoderView;

/**
 * Plays the GIF named by the "file" extra full screen.
 */
public class FullScreenGifViewer extends AppCompatActivity {
    GifDecoderView gifView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        gifView = new GifDecoderView(this);
        gifView.setBackgroundColor(Color.BLACK);
        setContentView(gifView);
        // The "file" extra must be present, because new File throws NullPointerException on a null
        // path.
        final File file = new File(getIntent().getStringExtra("file"));
        setTitle(file.getName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    gifView.setBytes(FileUtils.readFileToByteArray(file));
                    gifView.showFirstFrame();
                    gifView.startAnimation();
                } catch (IOException e) {
                    Log.e(FullScreenGifViewer.class.getSimpleName(), "Can't read gif", e);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // The view stays stopped after this, so a worker that finishes later starts no animation.
        gifView.stopAnimation();
        super.onDestroy();
    }
}
