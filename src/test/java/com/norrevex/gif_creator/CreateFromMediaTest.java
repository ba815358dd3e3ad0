/*
 * Drives the two ways of starting a GIF from media: pictures, added through the system picker and
 * through the multi-picker gallery, and a video whose frames come from the shadowed
 * MediaMetadataRetriever. Each test writes files to external storage, registers them with
 * MediaProvider, then hands the chosen Uri or paths back as activity results. It waits with
 * Host.idleUntil until the background loading has filled the adapter or the frames folder. The
 * checks cover the toasts, the cropped or extracted image sizes and the extras sent to
 * CreateGifActivity; the first test also saves a real GIF and decodes it.
 */
package com.norrevex.gif_creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.mitalio.pick.CustomGalleryActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Making a GIF from pictures (system picker and multi-picker) and from a video.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateFromMediaTest {

    @Before
    public void setUp() {
        // Granted up front so the code under test can write to external storage without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FILES is static, so it is emptied before each test; the first test relies on
        // FILES.get(1) being the second file that test added.
        MediaProvider.FILES.clear();
        // Mounted under the "media" authority so the content Uris returned by MediaProvider.add
        // resolve.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    @After
    public void settle() throws Exception {
        // Waits for App's start-up user creation to release its lock, so that work does not run on
        // into the next test.
        Host.settleUserCreation();
    }

    /**
     * Saves a solid-colour JPEG of the given size at quality 95 in external storage and returns
     * its path.
     */
    static String picture(String name, int width, int height, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /**
     * Goes in as a user would: the intent fired by MainActivity's Pictures tile is the one used to
     * build the pictures screen, so it carries the extras MainActivity really sends.
     */
    private static CreateGifUsingPicturesActivity openPictures() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_create_from_image).performClick();
        return Robolectric.buildActivity(CreateGifUsingPicturesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Chooses a method in the add dialog and gives back what the picker started. */
    private static Intent addWith(CreateGifUsingPicturesActivity pictures, int method) {
        shadowOf(pictures).clickMenuItem(R.id.action_using_pictures_add);
        // Item 0 is the system picker (ACTION_PICK) and item 1 is the multi-picker gallery, as the
        // first test shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(method);
        return shadowOf(pictures).getNextStartedActivityForResult().intent;
    }

    private static void awaitFiles(CreateGifUsingPicturesActivity pictures, int count) {
        // Loading counts as finished only when the adapter holds exactly count files and the most
        // recently shown dialog is closed; Host.idleUntil fails after ten seconds otherwise.
        Host.idleUntil(() -> pictures.adapter.files.size() == count && !ShadowAlertDialog.getLatestDialog().isShowing());
    }

    private static int[] size(File file) {
        // Decodes the whole file only to read its stored width and height.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    @Test
    public void picturesFromBothPickersBecomeAGif() throws Exception {
        // Three media entries: a 400x300 picture, a 600x300 picture and a text file named .jpg;
        // only the first Uri is kept, for the system picker.
        Uri first = MediaProvider.add(picture("first.jpg", 400, 300, Color.RED));
        MediaProvider.add(picture("wide.jpg", 600, 300, Color.GREEN));
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
        FileUtils.writeStringToFile(broken, "not a picture", "UTF-8");
        MediaProvider.add(broken.getPath());
        CreateGifUsingPicturesActivity pictures = openPictures();

        shadowOf(pictures).clickMenuItem(R.id.action_using_pictures_create);
        assertEquals("You must select at least two images", ShadowToast.getTextOfLatestToast());

        Intent picker = addWith(pictures, 0);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The system picker answers with a single content Uri, which the activity resolves through
        // MediaProvider.
        shadowOf(pictures).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(first));
        awaitFiles(pictures, 1);

        Intent galleryIntent = addWith(pictures, 1);
        CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, galleryIntent).setup().get();
        GridView grid = gallery.findViewById(R.id.gridGallery);
        // The gallery lists all three entries; its first two rows are the broken file and then the
        // wide picture, as the result check shows.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        gallery.findViewById(R.id.btnGalleryOk).performClick();
        Intent chosen = shadowOf(gallery).getResultIntent();
        assertEquals(Arrays.asList(broken.getPath(), MediaProvider.FILES.get(1)), Arrays.asList(chosen.getStringArrayExtra("all_path")));
        shadowOf(pictures).receiveResult(galleryIntent, Activity.RESULT_OK, chosen);
        awaitFiles(pictures, 2);
        // Of the two returned paths only the wide picture loads, and the broken one raises this
        // toast, so the list grows from one file to two.
        assertEquals("Not supported format", ShadowToast.getTextOfLatestToast());
        // Index 1 is the 600x300 picture, which comes back at 320x240, the same 4:3 shape as the
        // first 400x300 picture.
        assertEquals(Arrays.asList(320, 240), Arrays.asList(size(pictures.adapter.files.get(1))[0], size(pictures.adapter.files.get(1))[1]));

        shadowOf(pictures).clickMenuItem(R.id.action_using_pictures_create);
        Intent editor = shadowOf(pictures).getNextStartedActivity();
        assertEquals(CreateGifActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("gif_from_pictures", false));
        assertEquals(500, editor.getIntExtra("delay", 0));
        // The asserted time of 1000 equals two pictures times the 500 ms delay.
        assertEquals(1000, editor.getIntExtra("time", 0));
        assertEquals("320x240", editor.getStringExtra("resolution"));

        CreateGifActivity create = Robolectric.buildActivity(CreateGifActivity.class, editor).setup().get();
        // The editor loads its first frame in the background, so the save waits until bitmap_first
        // is set.
        Host.idleUntil(() -> create.bitmap_first != null);
        create.findViewById(R.id.btn_save_gif).performClick();
        Host.idleUntil(() -> "Saved on the SD card".equals(ShadowToast.getTextOfLatestToast()));
        draderex.GifDecoder decoder = new draderex.GifDecoder();
        decoder.read(FileUtils.readFileToByteArray(create.file));
        // One frame per picture, with the delay from the intent and the 320 width from the
        // resolution extra.
        assertEquals(2, decoder.getFrameCount());
        assertEquals(500, decoder.getDelay(0));
        assertEquals(320, decoder.getWidth());
        create.close_threads();
    }

    @Test
    public void laterPicturesAreCroppedToTheFirstOnesRatio() throws Exception {
        // The first picture is 4:3, the second is portrait at 300x600, and the third is already
        // 4:3 at 800x600.
        String[] paths = {picture("a.jpg", 400, 300, Color.RED), picture("tall.jpg", 300, 600, Color.BLUE), picture("b.jpg", 800, 600, Color.GREEN)};
        CreateGifUsingPicturesActivity pictures = openPictures();
        // Calls onActivityResult directly with request code 200 and the same "all_path" extra the
        // gallery returns, so the dialog and gallery are skipped.
        pictures.onActivityResult(200, Activity.RESULT_OK, new Intent().putExtra("all_path", paths));
        awaitFiles(pictures, 3);
        int[] tall = size(pictures.adapter.files.get(1));
        // The portrait picture is cut in height only: its 300 width stays and its height becomes
        // 226, close to the 225 that a 4:3 shape needs.
        assertEquals(300, tall[0]);
        assertEquals(226, tall[1]);
        int[] same = size(pictures.adapter.files.get(2));
        // The 800x600 picture needs no cut and is scaled down to 320x240.
        assertEquals(320, same[0]);
        assertEquals(240, same[1]);
    }

    @Test
    public void aVideoGivesTwentyFourFramesAndOpensTheEditor() throws Exception {
        String video = new File(Environment.getExternalStorageDirectory(), "clip.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2400");
        // Frame times are in microseconds, z * 100 * 1000, so z = 23 sits at 2,300,000 us, the
        // last 100 ms step inside the 2400 ms duration.
        for (int z = 0; z < 24; z++) {
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(z * 10, 0, 0));
            ShadowMediaMetadataRetriever.addFrame(video, z * 100 * 1000L, frame);
        }
        Uri picked = MediaProvider.add(video);
        CreateGifUsingVideoActivity activity = Robolectric.buildActivity(CreateGifUsingVideoActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_create_by_video);
        assertEquals("You must select at least two images", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_video_choose);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser asks for videos from MediaStore's external content Uri.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.getData());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        File[] frames = activity.directory.listFiles();
        // One JPEG for each 100 ms step of the 2400 ms clip gives 24 files.
        assertEquals(24, frames.length);

        shadowOf(activity).clickMenuItem(R.id.action_create_by_video);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateGifActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2400, editor.getIntExtra("time", 0));
        // The editor gets the clip's duration as its time, rotation 0 because no rotation metadata
        // was registered, and the 320x240 frame size.
        assertEquals(0, editor.getIntExtra("degrees", -1));
        assertEquals("320x240", editor.getStringExtra("resolution"));
    }

    /** A video the retriever cannot open says so; times without a frame are skipped. */
    @Test
    public void anUnreadableVideoSaysSoAndMissingFramesAreSkipped() throws Exception {
        String broken = new File(Environment.getExternalStorageDirectory(), "broken.mp4").getPath();
        // Opening broken.mp4 makes the shadowed retriever throw IllegalArgumentException.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException(broken));
        String gaps = new File(Environment.getExternalStorageDirectory(), "gaps.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(gaps, MediaMetadataRetriever.METADATA_KEY_DURATION, "2400");
        // gaps.mp4 reports 2400 ms but has frames only at the even steps 0, 200 and so on up to
        // 2200 ms, twelve in all.
        for (int z = 0; z < 24; z += 2) {
            ShadowMediaMetadataRetriever.addFrame(gaps, z * 100 * 1000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        CreateGifUsingVideoActivity activity = Robolectric.buildActivity(CreateGifUsingVideoActivity.class).setup().get();

        for (String video : new String[]{broken, gaps}) {
            shadowOf(activity).clickMenuItem(R.id.action_video_choose);
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(MediaProvider.add(video)));
            shadowOf(Looper.getMainLooper()).idle();
            // The toast is checked only for the broken video; the identity test matches because
            // video is taken from the same array that holds broken.
            if (video == broken) assertEquals("Not supported format", ShadowToast.getTextOfLatestToast());
        }
        // The twelve times with no frame are skipped instead of failing the whole extraction,
        // leaving one file per registered frame.
        assertEquals(12, activity.directory.listFiles().length);
    }
}
