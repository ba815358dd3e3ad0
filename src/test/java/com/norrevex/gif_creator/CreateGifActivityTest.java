/*
 * Exercises CreateGifActivity, the editor that turns a folder of recorded JPEG frames into a GIF.
 * writeFrames fills the folder returned by UtilFiles.getTempForCreateDir. openEditor launches the
 * editor through ServerTestBase.open with a time, a 90 degree rotation and a 240x320 resolution,
 * then waits until the filter strip has built its entries. Tests then choose filters, text and
 * colour, save or share, and read the written file back with GifDecoder to check frame count,
 * delay, size and pixels. Other tests cover a failing save, a missing folder, publishing to the
 * local test server at port 8080, the back-button prompt and how updateList samples frame names.
 */
package com.norrevex.gif_creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.norrevex.gif_creator.utils.UtilFiles;

import draderex.GifDecoder;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CreateGifActivityTest extends ServerTestBase {

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Writes recorded frames into the frames folder, as the camera does: 320x240 JPEGs. */
    static void writeFrames(int... colors) throws Exception {
        File dir = UtilFiles.getTempForCreateDir(RuntimeEnvironment.getApplication(), true);
        for (int i = 0; i < colors.length; i++) {
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[i]);
            // The name is the number 1000 + i, so frame 0 is 1000.jpg and frame 2 is 1002.jpg;
            // four digits each, so they sort as strings in the order they were written.
            try (FileOutputStream out = new FileOutputStream(new File(dir, 1000 + i + ".jpg"))) {
                frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
    }

    private CreateGifActivity openEditor(int time) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGifActivity.class)
                .putExtra("degrees", 90).putExtra("time", time).putExtra("resolution", "240x320");
        CreateGifActivity editor = open(CreateGifActivity.class, intent);
        LinearLayout filters = editor.findViewById(R.id.llFilters);
        // Waits for all 24 filter entries so that clickFilter can find any name; Host.idleUntil
        // fails after ten seconds.
        Host.idleUntil(() -> filters.getChildCount() == 24);
        return editor;
    }

    private static File awaitSavedGif(CreateGifActivity editor) {
        // Both must hold, so a toast shown while editor.file is still null does not end the wait.
        Host.idleUntil(() -> editor.file != null && "Saved on the SD card".equals(ShadowToast.getTextOfLatestToast()));
        return editor.file;
    }

    private static void clickFilter(CreateGifActivity editor, String name) {
        LinearLayout filters = editor.findViewById(R.id.llFilters);
        for (int i = 0; i < filters.getChildCount(); i++) {
            TextView label = filters.getChildAt(i).findViewById(R.id.tvFilterName);
            // Matches the label text exactly and clicks every entry with that name, not only the
            // first.
            if (label.getText().toString().equals(name)) filters.getChildAt(i).performClick();
        }
    }

    @Test
    public void savesAFilteredGifWithTextIntoMyGifs() throws Exception {
        writeFrames(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        CreateGifActivity editor = openEditor(400);
        ImageView preview = editor.findViewById(R.id.iv);
        // The preview must be loaded before the filter and text are applied.
        Host.idleUntil(() -> preview.getDrawable() != null);

        clickFilter(editor, "Cruz");
        ((EditText) editor.findViewById(R.id.et_for_gif)).setText("Hi");
        editor.findViewById(R.id.fl_crete_gif_color).performClick();
        AlertDialog colors = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((ColorPicker) colors.findViewById(R.id.picker)).setNewCenterColor(Color.RED);
        colors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, editor.color_text);
        editor.findViewById(R.id.btn_save_gif).performClick();

        File gif = awaitSavedGif(editor);
        assertEquals(App.getMyGifsDirectory(), gif.getParentFile());
        GifDecoder decoder = new GifDecoder();
        decoder.read(FileUtils.readFileToByteArray(gif));
        assertEquals(4, decoder.getFrameCount());
        // A time of 400 ms spread over four frames gives the asserted 100 ms per frame.
        assertEquals(100, decoder.getDelay(0));
        decoder.advance();
        Bitmap first = decoder.getNextFrame();
        assertEquals(240, first.getWidth());
        assertEquals(320, first.getHeight());
        // On the red first frame, "Cruz" leaves near-equal channels at (5,5): neighbouring
        // channels differ by less than 12.
        int corner = first.getPixel(5, 5);
        assertTrue("grey after the filter", Math.abs(Color.red(corner) - Color.green(corner)) < 12
                && Math.abs(Color.green(corner) - Color.blue(corner)) < 12);
        boolean red = false;
        // Searches the bottom quarter, rows 240 to 319 of the 320-high frame, for a pixel whose
        // red beats green and blue by more than 50, taken as the red "Hi" text.
        for (int y = 240; y < 320 && !red; y++) {
            for (int x = 0; x < 240 && !red; x++) {
                int p = first.getPixel(x, y);
                red = Color.red(p) - Color.green(p) > 50 && Color.red(p) - Color.blue(p) > 50;
            }
        }
        assertTrue("red text near the bottom", red);
    }

    @Test
    public void cropCircleGivesASquareGif() throws Exception {
        writeFrames(Color.RED, Color.BLUE);
        CreateGifActivity editor = openEditor(200);
        // "Crop circle" trims the 240x320 frames to a square whose side is the width, so the
        // result is 240x240.
        clickFilter(editor, "Crop circle");
        editor.findViewById(R.id.btn_save_gif).performClick();

        GifDecoder decoder = new GifDecoder();
        decoder.read(FileUtils.readFileToByteArray(awaitSavedGif(editor)));
        assertEquals(2, decoder.getFrameCount());
        decoder.advance();
        Bitmap first = decoder.getNextFrame();
        assertEquals(240, first.getWidth());
        assertEquals(240, first.getHeight());
    }

    /** A frame that cannot be read fails the save: the dialog closes and no broken GIF stays. */
    @Test
    public void aFailedSaveClosesTheDialogAndKeepsNoGif() throws Exception {
        writeFrames(Color.RED, Color.BLUE);
        // 1002.jpg comes after the good frames 1000.jpg and 1001.jpg and holds text, so reading
        // the third frame fails during the save.
        FileUtils.writeStringToFile(new File(UtilFiles.getTempForCreateDir(RuntimeEnvironment.getApplication(), false), "1002.jpg"), "not a picture", "UTF-8");
        CreateGifActivity editor = openEditor(300);
        editor.findViewById(R.id.btn_save_gif).performClick();
        // Waiting first for editor.pd to be the latest dialog keeps the next wait from passing
        // before the dialog ever appeared.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() == editor.pd);
        Host.idleUntil(() -> !editor.pd.isShowing());
        // editor.file stays null and My GIFs stays empty, so nothing half-written is kept.
        assertEquals(null, editor.file);
        assertEquals(0, App.getMyGifsDirectory().listFiles().length);
    }

    /** Without the frames folder the editor closes at once, and no thread fails on the empty list. */
    @Test
    public void withoutFramesItClosesAtOnce() throws Exception {
        // Deleting the frames folder leaves the editor with an empty file list.
        UtilFiles.deleteDirectory(UtilFiles.getTempForCreateDir(RuntimeEnvironment.getApplication(), false));
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on a background thread would not fail the test by itself, so a default
        // handler collects it and the list must end up empty.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            CreateGifActivity editor = open(CreateGifActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateGifActivity.class)
                    .putExtra("time", 1000).putExtra("resolution", "240x320"));
            // Real time, not looper time, gives any thread started on open a chance to reach the
            // empty list.
            Thread.sleep(300);
            assertTrue(editor.isFinishing());
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            // Restored in finally so the collecting handler does not leak into later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void sharesTheFileOrThePublishedUrlAndCopiesIt() throws Exception {
        awaitUser();
        writeFrames(Color.RED, Color.BLUE);
        CreateGifActivity editor = openEditor(200);

        // This button saves first and then offers sharing choices; item 0 shares the file itself.
        editor.findViewById(R.id.button_stio).performClick();
        awaitSavedGif(editor);
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The started intent is a chooser; the share intent sits in its EXTRA_INTENT and carries
        // the GIF's file Uri as EXTRA_STREAM.
        Intent fileShare = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(editor.file), fileShare.getParcelableExtra(Intent.EXTRA_STREAM));

        editor.findViewById(R.id.button_create_get_url).performClick();
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Confirm publishing".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // Confirming publishes the GIF; the returned URL is awaited on the clipboard and must
        // point at the local test server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        Host.idleUntil(() -> clipboard.hasPrimaryClip());
        String url = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(url, url.startsWith("http://localhost:8080/gif/"));
        assertTrue(editor.flag_published);
    }

    @Test
    public void leavingUnsavedAsksFirst() throws Exception {
        writeFrames(Color.RED, Color.BLUE);
        CreateGifActivity editor = openEditor(200);
        editor.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit without saving", shadowOf(ask).getTitle().toString());
        // The prompt alone leaves the activity open; only the positive button finishes it.
        assertFalse(editor.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        // The result tells the screen that opened the editor to reload.
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("reload", false));
    }

    @Test
    public void framesAreSampledByTheChosenFps() throws Exception {
        // Built with new rather than through Robolectric, since only fields and updateList are
        // used and no views.
        CreateGifActivity editor = new CreateGifActivity();
        editor.time = 10000;
        // Zero-padded names from 000.jpg to 399.jpg make string order match numeric order, which
        // the order check below relies on.
        for (int i = 0; i < 400; i++) editor.fileList_all.add(String.format("%03d.jpg", i));
        // 400 names over 10000 ms make 40 per second; at progress_global 40 the list comes back
        // whole.
        editor.progress_global = 40;
        editor.updateList();
        assertEquals(editor.fileList_all, editor.fileList);

        editor.progress_global = 20;
        editor.updateList();
        // At 20 about half should remain, near 200; the check allows 121 to 279, and the strict
        // compareTo below also rules out duplicates and reordering.
        assertTrue(editor.fileList.size() > 120 && editor.fileList.size() < 280);
        assertNotNull(editor.fileList);
        for (int i = 1; i < editor.fileList.size(); i++) {
            assertTrue(editor.fileList.get(i - 1).compareTo(editor.fileList.get(i)) < 0);
        }
    }
}
