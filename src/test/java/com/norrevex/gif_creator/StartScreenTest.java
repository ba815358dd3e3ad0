/*
 * Robolectric tests of MainActivity and its settings without ServerTestBase, so no GifServer is
 * started; Host.settleUserCreation runs after each test, as the base class's cleanup does.
 * Permission answers are delivered by calling onRequestPermissionsResult directly, storage with
 * request code 1 and camera with 0, and started screens are read through started(). sparse()
 * builds large cache files cheaply for the trim tests, and view() adds viewed rows that decide
 * whether leaving asks for a rating.
 */
package com.norrevex.gif_creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The start screen's tiles with their checks, its links and menu, the settings, the cache trim
 * and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @After
    public void settle() throws Exception {
        Host.settleUserCreation();
    }

    private static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String snackbar(Activity activity) {
        // Runs the main looper first so a snackbar posted by the last action is in the window;
        // null means no snackbar text view exists.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The next screen started, passing over the system's permission request. */
    private static String started(Activity activity) {
        Intent intent;
        // Takes started intents in order, dropping any without a component, the form the
        // permission request takes here; returns the first class name, or null when none is left.
        // Each call consumes what it reads.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tilesAskForPermissionsAndOpenTheirScreens() {
        // The camera is reported present before the camera tile is used.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity main = launch().get();

        // Without storage access the tile starts nothing and asks for WRITE_EXTERNAL_STORAGE with
        // code 1; only a granted result opens the list.
        main.findViewById(R.id.ll_my_gifs).performClick();
        assertNull(started(main));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MyGifsActivitySwipe.class.getName(), started(main));

        main.findViewById(R.id.ll_create_from_image).performClick();
        // Delivering a granted result doesn't grant the permission in the shadow, so this tile
        // asks again and opens only on the result.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CreateGifUsingPicturesActivity.class.getName(), started(main));

        main.findViewById(R.id.ll_create_from_camera).performClick();
        // The camera tile asks with code 0 and opens CameraActivity on a granted result.
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CameraActivity.class.getName(), started(main));

        main.findViewById(R.id.ll_users_gifs).performClick();
        assertEquals(TopGifsActivity.class.getName(), started(main));

        // Once the shadow grants storage, the tile opens its screen at once with no result
        // delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.ll_create_from_image).performClick();
        assertEquals(CreateGifUsingPicturesActivity.class.getName(), started(main));
    }

    @Test
    public void deniedPermissionsAndMissingStorageSaySo() {
        MainActivity main = launch().get();
        // An explicit denial and an empty result array, the form an interrupted request takes,
        // each show "No permissions" and start nothing.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No permissions", snackbar(main));
        assertNull(started(main));

        MainActivity second = launch().get();
        second.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        assertEquals("No permissions", snackbar(second));
        assertNull(started(second));

        // With external storage removed, the users' GIFs tile reports it in a snackbar instead of
        // opening its screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity third = launch().get();
        third.findViewById(R.id.ll_users_gifs).performClick();
        assertEquals("SD card not found", snackbar(third));
        assertNull(started(third));
    }

    @Test
    public void adsOffLinkTurnsAdsOffAndSettingsStoreBothSwitches() {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        main.findViewById(R.id.tv_rate).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.norrevex.gif_creator", rate.getDataString());

        main.findViewById(R.id.tv_ads_off).performClick();
        Intent adsOff = shadowOf(main).getNextStartedActivity();
        // The ads-off link starts settings with ads_off_flag; building that screen from the intent
        // stores ads as false and shows its switch off.
        assertTrue(adsOff.getBooleanExtra("ads_off_flag", false));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, adsOff).setup().get();
        assertFalse(prefs().getBoolean("ads", true));
        assertFalse(((CompoundButton) settings.findViewById(R.id.switch_ads)).isChecked());
        // Taking main through stop and restart makes it read the ads setting again, which now
        // hides the link and the ad view.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, main.findViewById(R.id.tv_ads_off).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

        shadowOf(main).clickMenuItem(R.id.action_main_setting);
        Intent fromMenu = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), fromMenu.getComponent().getClassName());
        SettingActivity menuSettings = Robolectric.buildActivity(SettingActivity.class, fromMenu).setup().get();
        CompoundButton notifications = menuSettings.findViewById(R.id.switch_notifications);
        // Notifications are on by default; each switch click stores its new value at once in the
        // default preferences.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(prefs().getBoolean("canGetNotifications", true));
        menuSettings.findViewById(R.id.switch_ads).performClick();
        assertTrue(prefs().getBoolean("ads", false));
    }

    private static File sparse(File dir, String name, long megabytes, long modified) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file without writing content, so a 40 MB file costs almost
            // nothing; megabytes is a long, so 40 * 1024 * 1024 = 41,943,040 bytes is computed
            // without int overflow.
            raf.setLength(megabytes * 1024 * 1024);
        }
        // Stamped after sizing, since changing the file would otherwise update its time.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void cachePastOneHundredMegabytesLosesItsOldestFilesFirst() throws Exception {
        // Both cache directories count together: 10 + 30 + 40 + 40 = 120 MB, above 100. Dropping
        // the oldest, a.gif, leaves 110; dropping b.jpg next leaves 80, under, so c.gif and d.jpg
        // stay.
        File oldestGif = sparse(App.getTempGifsDirectory(), "a.gif", 10, 1_000_000L);
        File olderPreview = sparse(App.getTempPreviewsDirectory(), "b.jpg", 30, 2_000_000L);
        File newerGif = sparse(App.getTempGifsDirectory(), "c.gif", 40, 3_000_000L);
        File newestPreview = sparse(App.getTempPreviewsDirectory(), "d.jpg", 40, 4_000_000L);

        launch();
        // Waiting for b.jpg covers a.gif, which is older; the extra pause gives the trim time to
        // remove more files if it were going to.
        Host.idleUntil(() -> !olderPreview.exists());
        Thread.sleep(200);
        assertFalse(oldestGif.exists());
        assertTrue(newerGif.exists());
        assertTrue(newestPreview.exists());
    }

    @Test
    public void cacheUnderTheLimitStays() throws Exception {
        // 60 + 39 = 99 MB is below the limit, so nothing goes; with no event to wait on, the test
        // pauses and checks both files remain.
        File gif = sparse(App.getTempGifsDirectory(), "a.gif", 60, 1_000_000L);
        File preview = sparse(App.getTempPreviewsDirectory(), "b.jpg", 39, 2_000_000L);
        launch();
        Thread.sleep(300);
        assertTrue(gif.exists());
        assertTrue(preview.exists());
    }

    private static void view(int gifs) {
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < gifs; i++) {
            // Rows are named from g0.gif upward, so a later call starts again at g0.gif.
            helper.getWritableDatabase().execSQL("insert into viewed (name) values (?)", new Object[]{"g" + i + ".gif"});
        }
        helper.close();
    }

    /**
     * Back with enough viewed rows shows the rating prompt instead of finishing; the clicked
     * button then finishes the screen.
     */
    private static MainActivity leaveAndAnswer(int button) {
        MainActivity main = launch().get();
        main.onBackPressed();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate the application", shadowOf(rating).getTitle().toString());
        assertFalse(main.isFinishing());
        rating.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        return main;
    }

    @Test
    public void leavingAfterThreeViewedGifsAsksToRate() {
        view(3);
        // The neutral button keeps show_dialog_star true, so the next leave asks again; the
        // positive one stores false and opens the store page.
        leaveAndAnswer(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(prefs().getBoolean("show_dialog_star", true));

        MainActivity rated = leaveAndAnswer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("show_dialog_star", true));
        assertEquals("market://details?id=com.norrevex.gif_creator", shadowOf(rated).getNextStartedActivity().getDataString());

        // With the prompt turned off, back finishes at once.
        MainActivity after = launch().get();
        after.onBackPressed();
        assertTrue(after.isFinishing());
    }

    @Test
    public void neverStopsTheRatingPromptAndFewViewsLeaveAtOnce() {
        // Two viewed rows are too few: back finishes with no dialog shown.
        view(2);
        MainActivity few = launch().get();
        few.onBackPressed();
        assertTrue(few.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // One more row, g0.gif again, and the prompt appears; its negative button stores false
        // just as the positive one does.
        view(1);
        leaveAndAnswer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("show_dialog_star", true));
    }
}
