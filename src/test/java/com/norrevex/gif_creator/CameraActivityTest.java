/*
 * Robolectric tests for CameraActivity, with camera and storage permissions granted before each
 * test. Cameras are registered on ShadowCamera together with their package-manager feature.
 * Synthetic NV21 preview frames are pushed through the shadow's preview callback, and the frames
 * folder is polled until every file in it decodes. The cases cover recording with a pause,
 * stopping right after frames arrive in landscape, a surface created while paused, the torch,
 * switching cameras, a device without a camera, and choosing the preview size.
 */
package com.norrevex.gif_creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    Application application;

    @Before
    public void grant() {
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void settle() throws Exception {
        // This runs after every test, whether it passed or failed.
        Host.settleUserCreation();
    }

    private void addCamera(int id, int facing, String feature) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Every registered camera reports orientation 90, which the editor intent is expected to
        // carry as degrees.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
        shadowOf(application.getPackageManager()).setSystemFeature(feature, true);
    }

    /** A 640x480 NV21 preview frame, as the camera's preview callback delivers it. */
    static byte[] nv21Frame(int shade) {
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter size each:
        // 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 480, (byte) shade);
        // Chroma 128 is neutral, so each frame is a flat gray whose brightness is shade.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        return frame;
    }

    private static void feed(CameraActivity activity, int shade) throws InterruptedException {
        // The shadow calls the activity's registered preview callback directly with the frame.
        shadowOf(activity.camera).invokePreviewCallback(nv21Frame(shade));
        Thread.sleep(5);
    }

    private static int readableFrames(File dir) {
        File[] files = dir.listFiles();
        // The count is 0 when the folder is missing and -1 if any file does not decode yet.
        // Waiting for an exact count therefore also waits for complete files.
        if (files == null) return 0;
        for (File file : files) {
            if (BitmapFactory.decodeFile(file.getPath()) == null) return -1;
        }
        return files.length;
    }

    /**
     * Records from the camera tile: frames while recording, none while paused, then the editor
     * opens with the rotation, time and resolution of the frames.
     */
    @Test
    public void recordsFramesPausesAndOpensTheEditor() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, PackageManager.FEATURE_CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the camera tile on the start screen must start CameraActivity, and that intent
        // is then used to build the screen.
        main.findViewById(R.id.ll_create_from_camera).performClick();
        Intent cameraIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        File frames = new File(camera.getExternalCacheDir(), "temp_for_create");
        camera.findViewById(R.id.iv_start).performClick();
        // Frames are fed only after the activity reports that it is recording.
        Host.idleUntil(() -> camera.flag_rec);
        feed(camera, 60);
        feed(camera, 120);
        feed(camera, 180);
        Host.idleUntil(() -> readableFrames(frames) == 3);

        camera.findViewById(R.id.iv_pause).performClick();
        // A short wait after pausing, before the frame that is fed while paused.
        Thread.sleep(50);
        feed(camera, 200);
        camera.findViewById(R.id.iv_pause).performClick();
        feed(camera, 240);
        // 3 recorded + 0 while paused + 1 after resuming = 4, so the paused frame was not written.
        Host.idleUntil(() -> readableFrames(frames) == 4);

        camera.findViewById(R.id.iv_start).performClick();
        // A second tap on start ends recording. The editor is started later, so the test waits for
        // its intent.
        Host.idleUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(CreateGifActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(90, editor.getIntExtra("degrees", -1));
        // For 640x480 preview frames at orientation 90, the editor is expected to receive 240x320.
        assertEquals("240x320", editor.getStringExtra("resolution"));
        assertTrue(editor.getIntExtra("time", 0) > 0);
        // Handing off to the editor also finishes the camera screen.
        assertTrue(camera.isFinishing());
    }

    /**
     * Stopping right after frames arrive waits for them: the editor opens with every frame written,
     * and in landscape the screen stays locked in landscape while recording.
     */
    @Test
    public void stoppingWaitsForTheFramesAndLandscapeStaysLocked() throws Exception {
        // The +land qualifier makes the activity start in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, PackageManager.FEATURE_CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        File frames = new File(camera.getExternalCacheDir(), "temp_for_create");
        // Recording begins only once the frames folder exists.
        Host.idleUntil(frames::isDirectory);
        camera.findViewById(R.id.iv_start).performClick();
        // This is checked right after the tap: starting to record locks the requested orientation
        // to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, camera.getRequestedOrientation());
        Host.idleUntil(() -> camera.flag_rec);
        // Shades 50, 100, 150 and 200 give four frames.
        for (int shade = 50; shade < 250; shade += 50) feed(camera, shade);
        camera.findViewById(R.id.iv_start).performClick();
        // After one pass of the main looper, the editor intent and all four readable frames must
        // already be there, which shows that stopping waited for the writes.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(camera).getNextStartedActivity().getStringExtra("resolution"));
        assertEquals(4, readableFrames(frames));
    }

    /** A surface made while the camera could not be opened leaves the screen running. */
    @Test
    public void surfaceWithoutAnOpenCameraIsLeftAlone() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, PackageManager.FEATURE_CAMERA);
        // setup and then pause, so surfaceCreated arrives while the camera is not open.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup().pause();
        controller.get().surfaceCreated(controller.get().surfaceView.getHolder());
        controller.resume();
        // Resuming afterward opens the camera again.
        assertNotNull(controller.get().camera);
    }

    @Test
    public void flashTurnsTheTorchOnAndOff() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, PackageManager.FEATURE_CAMERA);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();

        camera.findViewById(R.id.image_camera_flash).performClick();
        // The first tap sets the torch, and the second sets the flash off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.camera.getParameters().getFlashMode());
        camera.findViewById(R.id.image_camera_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.camera.getParameters().getFlashMode());
    }

    @Test
    public void switchButtonSwapsBetweenBackAndFrontCameras() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, PackageManager.FEATURE_CAMERA);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, PackageManager.FEATURE_CAMERA_FRONT);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The back camera, id 0, is the one opened first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        camera.findViewById(R.id.image_camera_revert).performClick();
        // Each tap opens the other camera, and camera is non-null after the swap.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(camera.camera);
        camera.findViewById(R.id.image_camera_revert).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void withoutCameraItSaysSoAndCloses() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // With no camera registered, the screen shows this toast and finishes.
        assertEquals("Camera not found", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void previewSizeIsTheSmallestSquarestOfAtLeast640() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, PackageManager.FEATURE_CAMERA);
        // Camera.Size is an inner class, so building sizes needs a Camera instance.
        Camera device = Camera.open(0);
        // The activity is built directly, without a lifecycle, because getMinCameraSize is called
        // as a plain method that returns an index.
        CameraActivity activity = new CameraActivity();
        // 1280x720, 640x480, 320x240 is expected to give 1 (640x480). 320x240, 176x144, with
        // neither reaching 640, gives 0. 1920x1080, 1280x720, 720x720 gives 2, the square size.
        assertEquals(1, activity.getMinCameraSize(Arrays.asList(device.new Size(1280, 720), device.new Size(640, 480), device.new Size(320, 240))));
        assertEquals(0, activity.getMinCameraSize(Arrays.asList(device.new Size(320, 240), device.new Size(176, 144))));
        assertEquals(2, activity.getMinCameraSize(Arrays.asList(device.new Size(1920, 1080), device.new Size(1280, 720), device.new Size(720, 720))));
    }
}
