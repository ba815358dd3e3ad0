/*
 * Records a timed burst of camera preview frames and saves each one as a scaled-down JPEG in a
 * cache folder. When recording ends it opens CreateGifActivity with the rotation, the recorded
 * time and the frame resolution. onCreate builds the UI, clears the folder on a background thread,
 * and sets up the preview callback, the UI Handler, the recording Runnable and the button
 * listener. onResume opens and configures the camera; onPause and surfaceDestroyed release it. The
 * preview callback, the recording thread and the buttons share flag_rec and time_tek, and frames
 * are saved only while flag_rec is true.
 */
package com.norrevex.gif_creator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevex.gif_creator.utils.UtilFiles;
import com.norrevex.gif_creator.utils.UtilImages;

import draderex.Image;
import draderex.Preview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    ArrayList<Preview> previewsList;
    ArrayList<Bitmap> bitmapList;
    /**
     * Set by each frame thread to its scaled frame, so after END joins the threads it holds
     * whichever frame was written last; END reads its width and height for the resolution extra.
     */
    Bitmap bitmap;
    /**
     * Created in onCreate on the UI thread, so its messages run there even when the recording
     * thread posts them.
     */
    Handler handler;
    Camera camera;
    SurfaceHolder holder;
    Camera.PreviewCallback previewCallback;
    /**
     * Values for Message.what; the handler switches on them.
     */
    final int END = 0;
    final int START = 1;
    final int PAUSE = 2;
    final int IMAGE_REC = 4;
    final int IMAGE_REC_GONE = 5;
    final int SHOW_TIME = 6;
    final int PD_SHOW = 7;
    final int PD_DISMISS = 8;
    /**
     * Stays -1 when neither camera feature exists, and the activity then finishes; the switch
     * button later flips it between 0 and 1.
     */
    int CAMERA_ID = -1;
    String CAMERA_FOCUS = Camera.Parameters.FOCUS_MODE_FIXED;
    /**
     * When false, setPreviewSize fits the whole preview inside the screen instead of filling the
     * screen with it.
     */
    final boolean FULL_SCREEN = false;      //разворачивать preview до полного разрешения экрана
    boolean flag_rec = false;               //флаг записи
    boolean flag_flash = false;
    /**
     * Given in seconds; the timer and recording loop multiply it by 1000 to compare with time_tek.
     */
    int time_max = 30;                      //Максимальное время записи
    /**
     * Milliseconds recorded so far, in 10 ms steps, kept across pauses so a resumed recording
     * continues the count; 0 means recording has not started yet.
     */
    int time_tek = 0;
    SurfaceView surfaceView;
    File directory;                         //папка куда будут сохраняться кадры перед созданием гифки
    /**
     * Set by setCameraDisplayOrientation and sent to the editor as "degrees"; END also uses it to
     * decide whether width and height are swapped.
     */
    int degrees_revert = 0;
    /**
     * Passed to UtilImages.scaleDown with every decoded frame before it is saved.
     */
    int max_size = 320;
    /**
     * Each frame thread is added here so END can join them all before it opens the editor.
     */
    List<Thread> threads = new ArrayList<Thread>();
    Image image;

    public CameraActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        }
        getSupportActionBar().hide();

        // The back camera is preferred; the front camera is used only when the back one is
        // missing.
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            CAMERA_ID = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            CAMERA_ID = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        if (CAMERA_ID < 0) {
            Toast.makeText(this, getString(R.string.camera_not_found), Toast.LENGTH_SHORT).show();
            finish();
        }
        final ImageView btn_rec = (ImageView) findViewById(R.id.iv_start);
        final ImageView btn_pause = (ImageView) findViewById(R.id.iv_pause);
        final ImageView image_rec = (ImageView) findViewById(R.id.image_rec);
        final ImageView btn_revert = (ImageView) findViewById(R.id.image_camera_revert);
        final ImageView btn_flash = (ImageView) findViewById(R.id.image_camera_flash);
        final TextView tv_time = (TextView) findViewById(R.id.tv_time1);
        image_rec.setVisibility(View.GONE);
        btn_pause.setVisibility(View.GONE);
        // The switch button needs both a back and a front camera, so it is hidden if either is
        // missing.
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) || !this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            btn_revert.setVisibility(View.GONE);
        }
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            btn_flash.setVisibility(View.GONE);
        }

        // The thread below deletes this folder with its contents and recreates it, so frames from
        // an earlier session are not mixed into the new GIF.
        directory = new File(getExternalCacheDir().getAbsolutePath() + getResources().getString(R.string.folder_temp_for_create));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (directory.exists()) {
                    UtilFiles.deleteDirectory(directory);
                }
                directory.mkdirs();
            }
        });
        thread.start();

        previewsList = new ArrayList<Preview>();
        bitmapList = new ArrayList<Bitmap>();
        image = new Image();

        // For each preview frame that arrives while flag_rec is true, a new thread converts the
        // raw data to JPEG, decodes and scales it, and writes it as <millis>.jpg. The time is
        // taken when the frame arrives, so file names follow capture order.
        previewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, final Camera camera) {
                final long name = System.currentTimeMillis();
                if (flag_rec) {
                    // The preview format and size are read here, while the camera is still open.
                    final Camera.Parameters parameters = camera.getParameters();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            YuvImage yuvImage = new YuvImage(data, parameters.getPreviewFormat(), parameters.getPreviewSize().width, parameters.getPreviewSize().height, null);
                            // The whole frame is compressed at quality 100; this JPEG is only an
                            // intermediate step toward a Bitmap.
                            yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 100, baos);

                            byte[] rawImage = baos.toByteArray();
                            // The scaled result goes to the shared bitmap field, which END later
                            // reads for the resolution.
                            bitmap = UtilImages.scaleDown(BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length), max_size, true);

                            try {
                                FileOutputStream out = new FileOutputStream(new File(directory, name + ".jpg"));
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    threads.add(thread);
                    thread.start();
                }
            }
        };

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PD_SHOW: {
                        break;
                    }
                    case PD_DISMISS: {
                        break;
                    }
                    case SHOW_TIME: {
                        // Remaining time in ms. For example, time_max 30 and time_tek 12340 give
                        // 17660, shown as "17:66", where the second part is hundredths of a
                        // second.
                        int time_gone = time_max * 1000 - time_tek;
                        NumberFormat formatter = NumberFormat.getInstance();
                        // Both parts are padded to two digits, so 5 seconds shows as "05".
                        formatter.setMinimumIntegerDigits(2);
                        formatter.setMaximumIntegerDigits(2);
                        tv_time.setText(formatter.format(time_gone / 1000) + ":" + formatter.format(time_gone % 1000 / 10));
                        break;
                    }
                    case IMAGE_REC: {
                        // Each IMAGE_REC message toggles the indicator, so the periodic messages
                        // from the recording loop make it blink.
                        if (image_rec.getVisibility() == View.GONE) {
                            image_rec.setVisibility(View.VISIBLE);
                        } else {
                            image_rec.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case IMAGE_REC_GONE: {
                        image_rec.setVisibility(View.GONE);
                        break;
                    }
                    case END: {
                        // Every frame thread is waited for, so all frame files are written and
                        // bitmap is set before the editor opens.
                        for (Thread thread : threads) {
                            try {
                                thread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Intent i = new Intent(CameraActivity.this, CreateGifActivity.class);
                        i.putExtra("degrees", degrees_revert);
                        i.putExtra("time", time_tek);

                        // At 90 or 270 degrees the frame is shown turned, so the sides are
                        // swapped. For example, a 320x240 bitmap with degrees 90 gives "240x320".
                        if (degrees_revert % 180 == 0) {
                            i.putExtra("resolution", bitmap.getWidth() + "x" + bitmap.getHeight());
                        } else {
                            i.putExtra("resolution", bitmap.getHeight() + "x" + bitmap.getWidth());
                        }
                        // The caller gets RESULT_OK with reload=true, because this activity
                        // finishes right after starting the editor.
                        Intent intent = new Intent();
                        intent.putExtra("reload", true);
                        setResult(RESULT_OK, intent);
                        startActivity(i);
                        finish();
                        break;
                    }
                }

            }
        };
        // Shows the full time before recording, "30:00" for time_max 30.
        handler.sendEmptyMessage(SHOW_TIME);

        // Метод записи кадров. Запускается в отдельном потоке
        final Runnable recording = new Runnable() {
            @Override
            public void run() {
                int pause = 10; //пауза между обновлениями таймера в мс

                // The indicator is shown first, then flag_rec is set so the preview callback
                // starts saving frames. The loop then advances in 10 ms steps until time_max is
                // reached or a button clears flag_rec.
                handler.sendEmptyMessage(IMAGE_REC);
                int time_rec = time_max * 1000;
                flag_rec = true;
                // Starts from time_tek, so a resumed recording continues the count. Time is
                // counted in sleep steps, not by the wall clock.
                int time_tek1 = time_tek;
                while (time_tek1 < time_rec && flag_rec) {
                    handler.sendEmptyMessage(SHOW_TIME);
                    // The count starts at a multiple of 10 and grows by 10, so it lands on every
                    // multiple of 500. The indicator therefore toggles every 500 ms, one blink per
                    // second.
                    if (time_tek1 % 500 == 0) {
                        handler.sendEmptyMessage(IMAGE_REC);
                    }
                    try {
                        Thread.sleep(pause);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    time_tek1 = time_tek1 + pause;
                    time_tek = time_tek1;
                }
                handler.sendEmptyMessage(IMAGE_REC_GONE);
                handler.sendEmptyMessage(SHOW_TIME);
                // END is sent here only when the full time has run out. The stop button sends END
                // itself, and a pause clears flag_rec without sending END.
                if (time_rec <= time_tek && flag_rec) {
                    flag_rec = false;
                    handler.sendEmptyMessage(END);
                }
                // Clearing the flag after the loop also stops the preview callback from saving
                // more frames.
                flag_rec = false;
            }
        };

        // Метод для обработки нажатий на кнопки
        View.OnClickListener buttons_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_start: {
                        // On the first press the screen is locked to its current orientation, so
                        // the rotation computed for the frames stays valid during capture. The
                        // pause button appears and the recording thread starts.
                        if (time_tek == 0) { //до этого не записывалось
                            setRequestedOrientation(getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // фиксируем экран
                            btn_pause.setVisibility(View.VISIBLE);
                            btn_rec.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop));
                            new Thread(recording).start();
                        } else { //до этого - записывалось - значит, надо завершать
                            // Clearing flag_rec first ends the recording loop and frame saving
                            // before END joins the frame threads.
                            flag_rec = false;
                            handler.sendEmptyMessage(END);
                        }
                        break;
                    }
                    case R.id.iv_pause: {
                        // Clearing the flag makes the running loop exit; setting it starts a new
                        // recording thread that continues from time_tek.
                        flag_rec = !flag_rec;
                        if (!flag_rec) {
                            btn_pause.setImageDrawable(getResources().getDrawable(R.drawable.ic_rec));
                        } else {
                            btn_pause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                            new Thread(recording).start();
                        }
                        break;
                    }
                    case R.id.image_camera_flash: {
                        // Torch mode keeps the light on while preview frames are captured.
                        flag_flash = !flag_flash;
                        if (flag_flash) {
                            Camera.Parameters p = camera.getParameters();
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(p);
                            btn_flash.setImageDrawable(getResources().getDrawable(R.drawable.icon_flash_off));
                        } else {
                            Camera.Parameters p = camera.getParameters();
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(p);
                            btn_flash.setImageDrawable(getResources().getDrawable(R.drawable.icon_flash_on));
                        }
                        break;
                    }
                    case R.id.image_camera_revert: {
                        // The camera is switched only while not recording. The current camera is
                        // released, CAMERA_ID flips between 0 and 1, and the new camera is set up
                        // the same way as in onResume.
                        if (!flag_rec) {
                            if (camera != null) {
                                camera.stopPreview();
                                camera.setPreviewCallback(null);
                                camera.release();
                            }
                            // The flash button is hidden for camera 1 and shown again for camera 0
                            // only if the device has a flash.
                            if (CAMERA_ID == 0) {
                                btn_flash.setVisibility(View.GONE);
                                CAMERA_ID = 1;
                            } else {
                                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                                    btn_flash.setVisibility(View.VISIBLE);
                                }
                                CAMERA_ID = 0;
                            }
                            holder = surfaceView.getHolder();
                            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                            camera = Camera.open(CAMERA_ID);
                            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
                            // Index of the preview size chosen by getMinCameraSize.
                            int max = getMinCameraSize(sizes);
                            Camera.Parameters p = camera.getParameters();
                            p.setPreviewSize(sizes.get(max).width, sizes.get(max).height);
                            //параметры фокуса
                            List<String> listfocus = p.getSupportedFocusModes();
                            // The first supported focus mode is the fallback; continuous video
                            // focus is preferred, then fixed focus.
                            CAMERA_FOCUS = listfocus.get(0);
                            if (listfocus.contains(p.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                CAMERA_FOCUS = p.FOCUS_MODE_CONTINUOUS_VIDEO;
                            } else if (listfocus.contains(p.FOCUS_MODE_FIXED)) {
                                CAMERA_FOCUS = p.FOCUS_MODE_FIXED;
                            }
                            p.setFocusMode(CAMERA_FOCUS);
                            camera.setParameters(p);
                            setPreviewSize(FULL_SCREEN);
                            // This call also restarts the preview on the new camera.
                            setCameraDisplayOrientation(CAMERA_ID);
                            try {
                                camera.setPreviewDisplay(holder);
                                camera.setPreviewCallback(previewCallback);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        };
        btn_rec.setOnClickListener(buttons_listener);
        btn_pause.setOnClickListener(buttons_listener);
        btn_revert.setOnClickListener(buttons_listener);
        btn_flash.setOnClickListener(buttons_listener);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the camera, picks a preview size and focus mode, resizes the surface and sets the
        // display orientation, which starts the preview. Then it attaches the holder and the frame
        // callback. On any exception the trace is printed and the activity stays open.
        try {
            holder = surfaceView.getHolder();
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Registering this activity lets surfaceCreated and surfaceChanged attach the preview
            // to the surface once it exists.
            holder.addCallback(this);
            camera = Camera.open(CAMERA_ID);
            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            int c = getMinCameraSize(sizes);
            Camera.Parameters p = camera.getParameters();
            p.setPreviewSize(sizes.get(c).width, sizes.get(c).height);
            //параметры фокуса
            List<String> listfocus = p.getSupportedFocusModes();
            CAMERA_FOCUS = listfocus.get(0);
            if (listfocus.contains(p.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                CAMERA_FOCUS = p.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if (listfocus.contains(p.FOCUS_MODE_FIXED)) {
                CAMERA_FOCUS = p.FOCUS_MODE_FIXED;
            }
            p.setFocusMode(CAMERA_FOCUS);
            camera.setParameters(p);

            setPreviewSize(FULL_SCREEN);
            setCameraDisplayOrientation(CAMERA_ID);

            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback(previewCallback);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The surface and preview callbacks are removed before release so they don't reach a
            // released camera. camera is then set to null, which makes the surface callbacks skip
            // it.
            if (camera != null) {
                camera.stopPreview();
                holder.removeCallback(this);
                camera.setPreviewCallback(null);
                camera.release();
            }
            camera = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Метод для установки размеров preview-камеры на основе заданных в camera.getParameters().getPreviewSize() и размеров экрана устройства
    void setPreviewSize(boolean fullScreen) {
        Display display = getWindowManager().getDefaultDisplay();
        // On a landscape screen the preview size is used as it is; otherwise its sides are swapped
        // so the aspect ratio matches a portrait screen.
        boolean widthIsMax = display.getWidth() > display.getHeight();
        Camera.Size size = camera.getParameters().getPreviewSize();
        RectF rectDisplay = new RectF();
        RectF rectPreview = new RectF();
        rectDisplay.set(0, 0, display.getWidth(), display.getHeight()); // Размеры экрана
        if (widthIsMax) {
            rectPreview.set(0, 0, size.width, size.height); // Соотнашение сторон preview с учетом возможного поворота
        } else {
            rectPreview.set(0, 0, size.height, size.width);
        }
        Matrix matrix = new Matrix();
        if (!fullScreen) {
            // START keeps the aspect ratio and fits the preview inside the display. For example, a
            // 640x480 preview on a 1080x1920 portrait screen becomes 480x640, scaled by min(2.25,
            // 3) = 2.25 to 1080x1440.
            matrix.setRectToRect(rectPreview, rectDisplay, Matrix.ScaleToFit.START); //вычисление трансформации для вписывания preview в размеры экрана
        } else {
            // Mapping the display onto the preview and then inverting the matrix scales the
            // preview up until it covers the whole display.
            matrix.setRectToRect(rectDisplay, rectPreview, Matrix.ScaleToFit.START); //вычисление трансформации для заполнения preview в размеры экрана
            matrix.invert(matrix);
        }
        matrix.mapRect(rectPreview);
        // The mapped rectangle starts at 0,0, so its right and bottom edges are the new width and
        // height.
        surfaceView.getLayoutParams().height = (int) (rectPreview.bottom);
        surfaceView.getLayoutParams().width = (int) (rectPreview.right);

    }

    //Метод для установки правильной ориентации отображения preview-камеры
    void setCameraDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        //Узнаем, куда повернуто устройство
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // Converts the Surface rotation constant into degrees.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // For example, a back sensor mounted at 90 on a device at rotation 0 gives 90.
            result = (info.orientation - degrees + 360) % 360;  //Рассчитываем поворот задней камеры
            degrees_revert = result;
        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a front sensor at 270 with the device at rotation 0 gives (360 - 0 -
            // 270 + 360) % 360 = 90, and degrees_revert becomes (540 + 90) % 360 = 270.
            result = (360 - degrees - info.orientation + 360) % 360;  //Рассчитываем поворот передней камеры
            if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
                // In landscape an extra 180 is added. For example, a sensor at 270 and rotation 90
                // give result 0 and degrees_revert (540 + 0 + 180) % 360 = 0.
                degrees_revert = (info.orientation * 2 + result + 180) % 360;
            } else {
                degrees_revert = (info.orientation * 2 + result) % 360;
            }
        }
        // The preview is stopped around setDisplayOrientation and then started again. After a
        // camera is opened, this is the step that starts its preview.
        camera.stopPreview();
        camera.setDisplayOrientation(result);
        camera.startPreview();
    }

    //Методы SurfaceHolder.Callback для отображения preview камеры
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        // Attaches the changed surface and the frame callback again; the preview is not restarted
        // here.
        try {
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(previewCallback);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Attaches the new surface and starts the preview when a camera is already open.
        try {
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Releases the camera and sets it to null, so a later onPause skips the release.
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
            camera = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the index of the chosen size. A size qualifies only if one side is at least 640, and
     * it replaces the current choice only if it is no wider and no farther from square (ratio 1).
     * For example, from 1280x720, 640x480 and 320x240 it picks 640x480 at index 1. If no size
     * qualifies, it returns 0.
     */
    public int getMinCameraSize(List<Camera.Size> previewSizes) {
        int max_width = Integer.MAX_VALUE;
        float max_ratio = Float.MAX_VALUE;
        int j = 0;
        for (int i = 0; i < previewSizes.size(); i++) {
            int w = previewSizes.get(i).width;
            int h = previewSizes.get(i).height;
            float ratio = (float) w / (float) h;
            boolean isMinResolution = false;
            // 320x240 fails this test, while 640x480 passes because its width reaches 640.
            if (h < 640 && w < 640) isMinResolution = false;
            else isMinResolution = true;
            boolean isMaxWidth = false;
            if (max_width >= w) isMaxWidth = true;
            boolean isMaxRatio = false;
            // The comparison uses >=, so a later size with the same ratio and width replaces an
            // earlier one.
            if (Math.abs(max_ratio - 1.0f) >= Math.abs(ratio - 1.0f)) isMaxRatio = true;
            if (isMaxWidth && isMaxRatio && isMinResolution) {
                max_width = previewSizes.get(i).width;
                max_ratio = ratio;
                j = i;
            }
        }
        return j;
    }
}
