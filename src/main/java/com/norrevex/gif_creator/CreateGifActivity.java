/*
 * Loads recorded frames from a temporary cache folder, plays them as a looping preview on
 * background threads and encodes them into a GIF file with an optional filter, caption, rotation
 * and reversed order. Preview threads post each processed frame to the handler h, while a saving
 * thread encodes frames with GifEncoder, drives the progress dialog through handler messages and
 * then opens the share or copy-URL dialogs. Each preview thread owns one slot in
 * flag_thread_close, and close_threads sets every slot to true, which is how a new preview or a
 * save stops older loops. Changing a setting sets file to null and flag_published to false, so the
 * next save encodes again and the next URL share uploads again. For recorded frames, updateList
 * randomly samples fileList_all into fileList to approach the chosen FPS.
 */
package com.norrevex.gif_creator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.squareup.picasso.Transformation;
import com.norrevex.gif_creator.api.AsyncTaskUploadGif;
import com.norrevex.gif_creator.utils.ShareUtils;
import com.norrevex.gif_creator.utils.UtilFiles;
import com.norrevex.gif_creator.utils.UtilView;
import com.waynejo.androidndkgif.GifEncoder;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import interfaces.OnTaskCompletedReturnUrl;

import java.io.File;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.gpu.InvertFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.KuwaharaFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.PixelationFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SketchFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.ToonFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.VignetteFilterTransformation;

/**
 * Fields are read and written both on the UI thread and on preview, saving and thumbnail threads;
 * the three lists are CopyOnWriteArrayList, so a thread iterating one sees a fixed snapshot while
 * another thread clears or appends.
 */
public class CreateGifActivity extends AppCompatActivity {

    /**
     * True once an upload returned a non-empty URL for the current file; every settings change
     * resets it, so a URL share after an edit uploads the new file.
     */
    boolean flag_published;

    String resolution;
    EditText et_text_for_gif;
    TextView tv_size;
    /**
     * Caption colour, white from onCreate until the colour picker dialog stores a new one.
     */
    int color_text;
    FrameLayout fl_color_picker;
    /**
     * The encoded GIF for the current settings, or null when none exists yet; saving encodes only
     * while it is null and otherwise goes straight to sharing.
     */
    File file;
    boolean flag_with_text;
    /**
     * Source frames per second, clamped in onCreate to 1..24 and then capped at 11 for the seek
     * bar's starting position.
     */
    double fps;
    ImageView iv;
    File directory_gif, directory_vrem;
    ProgressDialog pd;
    /**
     * fileList_all holds every frame path in sorted order; fileList is the random subset from
     * updateList that preview and save both use.
     */
    List<String> fileList_all = new CopyOnWriteArrayList<String>();
    List<String> fileList = new CopyOnWriteArrayList<String>();
    /**
     * One slot per preview thread ever started, indexed by the order of starting; slots are only
     * appended, and true tells that thread to stop.
     */
    List<Boolean> flag_thread_close = new CopyOnWriteArrayList<Boolean>();
    /**
     * Rotation in degrees from the launching intent, applied through a Matrix to every frame and
     * to bitmap_first.
     */
    int degrees_revert = 0;
    /**
     * Gates preview output: the handler drops frames while it is false, and preview loops break
     * out of their frame pass when it is cleared.
     */
    boolean flag_show = true;
    /**
     * Recording length in milliseconds; for recorded frames the per-frame delay is time divided by
     * the number of sampled frames.
     */
    int time = 0;
    /**
     * When true, every frame uses the fixed delay1 and the FPS sampling is skipped.
     */
    boolean gif_from_pictures = false;
    /**
     * Requests set by the share buttons and read by saving after encoding; handler cases 7 and 8
     * clear them again.
     */
    boolean flag_share = false;
    boolean flag_share_url = false;
    boolean flag_revert = false;
    Activity activity;
    Bitmap bitmap_first;
    View ivContainer;
    String name_gif;

    /**
     * Set when the intent carries "edit"; here it only changes the title.
     */
    boolean flag_edit = false;

    /**
     * Key into getFilters; "Normal" maps to null, so acceptFilter returns the frame unchanged.
     */
    String filterName = "Normal";
    /**
     * Stored "id" preference, -1 when absent; it becomes part of the GIF file name.
     */
    int id;
    /**
     * Per-frame delay in milliseconds for picture GIFs, 50 plus the delay seek bar's progress.
     */
    int delay1 = 500;
    /**
     * Makes UtilView.calcGifSize run once per layout; onConfigurationChanged clears it so the next
     * frame measures again.
     */
    boolean isResized = false;

    /**
     * Created during construction on the main thread, so every message here runs on that thread
     * and may touch views. Codes: 0 shows the dialog, 1 advances progress, 5 displays a frame, 6
     * refreshes the size label, 7 and 8 start sharing, 9 shows the saved toast.
     */
    final Handler h = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pd.show();
                    break;
                case 1:
                    // The first tick switches the dialog from a spinner to a bar. Each tick adds
                    // one until progress equals max, and the next tick resets and dismisses; with
                    // max 10 and start 0, ten frame ticks reach 10 and the extra tick saving sends
                    // after its loop closes the dialog.
                    pd.setIndeterminate(false);
                    if (pd.getProgress() < pd.getMax()) {
                        pd.incrementProgressBy(1);
                    } else {
                        // Resetting max and progress to zero leaves the dialog ready for the next
                        // save, which sets a new max before starting.
                        pd.setMax(0);
                        pd.setProgress(0);
                        pd.dismiss();
                    }
                    break;
                case 5:
                    // Frames that arrive after flag_show was cleared, such as from a loop
                    // finishing its last frame, are not shown.
                    if (flag_show) {
                        final Bitmap bm = (Bitmap) msg.obj;
                        iv.setImageBitmap(bm);
                        if (!isResized) {
                            isResized = true;
                            UtilView.calcGifSize(ivContainer, iv, bm, getWindow());
                        }
                    }
                    break;
                case 6:
                    tv_size.setText(getString(R.string.size) + ": " + getSize() + " MB");
                    break;
                case 7: {
                    // Clearing the request here keeps a later plain save from opening this chooser
                    // again.
                    flag_share = false;
                    CharSequence[] items = {activity.getResources().getString(R.string.share_gif_file), activity.getResources().getString(R.string.share_url_to_gif_file)};
                    AlertDialog.Builder chooseShareMethodBuilder = new AlertDialog.Builder(activity);
                    chooseShareMethodBuilder.setTitle(activity.getResources().getString(R.string.choose_method)).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 shares the GIF file itself; item 1 shares a URL, uploading
                            // first when this file has not been published.
                            if (which == 0) {
                                ShareUtils.shareGif(activity, file);
                            } else {
                                if (!flag_published) {
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.confirm_publish))
                                            .setMessage(activity.getResources().getString(R.string.you_gif_will_be_avalable_to_other_users))
                                            /*
                                             * Должна быть кнопка Да, по ней идёт аплоад, публикация и шаринг
                                             */
                                            .setPositiveButton(activity.getResources().getString(R.string.continue_), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dlg, int sumthin) {
                                                    OnTaskCompletedReturnUrl onTaskCompletedReturnUrl = new OnTaskCompletedReturnUrl() {
                                                        @Override
                                                        public void onTaskCompleted(String result) {
                                                            // The URL is passed on as returned; only a non-empty
                                                            // result marks the file published, so an empty
                                                            // result leads to another upload next time.
                                                            ShareUtils.shareUrl(activity, result, file.getName());
                                                            if (result != null && result.length() > 0) {
                                                                flag_published = true;
                                                            }
                                                        }
                                                    };
                                                    // The upload runs in AsyncTaskUploadGif, which
                                                    // reports the URL through the callback above.
                                                    new AsyncTaskUploadGif(activity, file, onTaskCompletedReturnUrl).execute();
                                                }
                                            })
                                            .setNegativeButton(activity.getResources().getString(android.R.string.cancel), null)
                                            .show();
                                } else {
                                    // Already published: this calls the file-based shareUrl
                                    // overload without uploading again.
                                    ShareUtils.shareUrl(activity, file);
                                }
                            }
                        }
                    });
                    AlertDialog alert = chooseShareMethodBuilder.create();
                    alert.show();
                    break;
                }
                case 8: {
                    // Same publish flow as the URL branch of case 7, but the result goes to the
                    // clipboard instead of a share sheet.
                    flag_share_url = false;
                    if (!flag_published) {
                        new AlertDialog.Builder(activity)
                                .setTitle(activity.getResources().getString(R.string.confirm_publish))
                                .setMessage(activity.getResources().getString(R.string.you_gif_will_be_avalable_to_other_users))
                                .setPositiveButton(activity.getResources().getString(R.string.continue_), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dlg, int sumthin) {
                                        OnTaskCompletedReturnUrl onTaskCompletedReturnUrl = new OnTaskCompletedReturnUrl() {
                                            @Override
                                            public void onTaskCompleted(String result) {
                                                ShareUtils.copyUrlToClipboard(activity, result, file.getName(), true);
                                                if (result != null && result.length() > 0) {
                                                    flag_published = true;
                                                }
                                            }
                                        };
                                        new AsyncTaskUploadGif(activity, file, onTaskCompletedReturnUrl).execute();
                                    }
                                })
                                .setNegativeButton(activity.getResources().getString(android.R.string.cancel), null)
                                .show();
                    } else {
                        ShareUtils.copyUrlToClipboard(activity, file);
                    }
                    break;
                }
                case 9:
                    Toast.makeText(activity, getResources().getString(R.string.saved_on_sd_card), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Preview loop run on its own thread: it registers a stop slot, samples frames, then repeats
     * rotation, filter and caption on each frame and posts it to h until its slot is set.
     */
    final Runnable showing = new Runnable() {
        public void run() {
            // Stopping earlier loops before adding this slot leaves the new slot false while every
            // older one becomes true.
            close_threads();
            try {
                // The index equals the list size before the add, so this thread owns exactly the
                // slot appended next.
                int count_flag_close = flag_thread_close.size();
                flag_thread_close.add(false);

                long time_delay = 0;
                if (!gif_from_pictures) {
                    // Each restart resamples fileList with the current progress_global, so the
                    // sampled frames change on each FPS change.
                    updateList();
                    h.sendEmptyMessage(6);
                    // Example: time 5000 ms and 50 sampled frames give 100 ms per frame.
                    time_delay = time / fileList.size();
                }
                else
                    time_delay = delay1;

                Matrix matrix = new Matrix();
                matrix.postRotate(degrees_revert);
                Bitmap bitmap, bitmap_converted;
                // Wait one frame plus a third before starting, capped at 700 ms: 300 ms waits 400
                // ms, 900 ms waits 700 ms. Older loops check their slot only between frames, so
                // this pause outlasts one of their frames for delays up to 525 ms.
                if (time_delay <= 700) {
                    Thread.sleep((long) (time_delay + time_delay / 3));
                } else {
                    Thread.sleep(700);
                }
                // Set only after the pause, since the handlers that start this thread clear it
                // first.
                flag_show = true;
                // The outer loop replays the whole sequence until this thread's slot turns true.
                while (!flag_thread_close.get(count_flag_close)) {
                    if (flag_revert) {
                        // Reverse playback walks the same sampled list from the last frame to the
                        // first.
                        for (int i = fileList.size() - 1; i >= 0; i--) {
                            if (!flag_show || flag_thread_close.get(count_flag_close)) break;
                            Long tsMain = System.currentTimeMillis();

                            // Preview order is rotate, then filter, then caption; filterName and
                            // the caption are read for each frame, so a new choice shows from the
                            // next frame on.
                            bitmap = android.graphics.BitmapFactory.decodeFile(fileList.get(i));
                            bitmap_converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            bitmap_converted = acceptFilter(filterName, bitmap_converted, false);
                            bitmap_converted = addText(bitmap_converted, false);
                            // Checked again after the slow decoding and filtering so a loop
                            // stopped meanwhile posts no stale frame.
                            if (!flag_thread_close.get(count_flag_close)) {
                                Message msg = new Message();
                                msg.obj = bitmap_converted;
                                msg.what = 5;
                                h.sendMessage(msg);
                            }

                            Long tsLong;
                            if (gif_from_pictures) {
                                tsLong = (long) delay1;
                            } else {
                                // Sleep only what remains of the frame's budget: 100 ms per frame
                                // with 30 ms of processing sleeps 70 ms, and processing beyond the
                                // budget skips the sleep. Picture GIFs always sleep the full
                                // delay1.
                                tsLong = time_delay - (System.currentTimeMillis() - tsMain);
                            }
                            if (tsLong > 0)
                                Thread.sleep(tsLong);
                        }
                    } else {
                        // Forward playback; each step mirrors the reverse loop above.
                        for (int i = 0; i < fileList.size(); i++) {
                            if (!flag_show || flag_thread_close.get(count_flag_close)) break;
                            Long tsMain = System.currentTimeMillis();

                            bitmap = android.graphics.BitmapFactory.decodeFile(fileList.get(i));
                            bitmap_converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            bitmap_converted = acceptFilter(filterName, bitmap_converted, false);
                            bitmap_converted = addText(bitmap_converted, false);
                            if (!flag_thread_close.get(count_flag_close)) {
                                Message msg = new Message();
                                msg.obj = bitmap_converted;
                                msg.what = 5;
                                h.sendMessage(msg);
                            }

                            Long tsLong;
                            if (gif_from_pictures) {
                                tsLong = (long) delay1;
                            } else {
                                tsLong = time_delay - (System.currentTimeMillis() - tsMain);
                            }
                            if (tsLong > 0)
                                Thread.sleep(tsLong);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, for example a frame that cannot be decoded, ends this loop and its
                // thread.
                e.printStackTrace();
            }
        }
    };
    /**
     * Save job: stops the preview, encodes the sampled frames into a new GIF when none exists for
     * the current settings, asks for sharing if requested, tells the media scanner, and always
     * restarts the preview at the end.
     */
    final Runnable saving = new Runnable() {
        public void run() {
            close_threads();
            flag_show = false;
            try {
                // A non-null file already matches the current settings, so encoding is skipped and
                // only sharing and scanning run.
                if (file == null) {
                    h.sendEmptyMessage(0);
                    if (!directory_gif.exists()) {
                        directory_gif.mkdirs();
                    }
                    // Example: id 42 gives the current milliseconds, then "id42", then ".gif".
                    // With no stored id (-1) the device's ANDROID_ID is appended after "id-1".
                    name_gif = System.currentTimeMillis() + "id" + id;
                    if(id<0){
                        name_gif = name_gif + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                    file = new File(directory_gif, name_gif + ".gif");
                    file.createNewFile();

                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees_revert);
                    Bitmap bitmap_converted;
                    Bitmap bitmap;

                    GifEncoder gifEncoder = new GifEncoder();

                    // The encoder size comes from bitmap_first, the rotated first frame built on
                    // the thumbnail thread in onCreate, after the chosen filter, since crop circle
                    // makes frames square. Every encoded frame is expected to match it.
                    Bitmap bitmap_size = acceptFilter(filterName, bitmap_first, true);
                    gifEncoder.init(bitmap_size.getWidth(), bitmap_size.getHeight(), file.getPath(), GifEncoder.EncodingType.ENCODING_TYPE_FAST);

                    int delay = 0;

                    // The same per-frame delay the preview uses, so the saved GIF plays at the
                    // previewed speed.
                    if (!gif_from_pictures)
                        delay = time / fileList.size();
                    else
                        delay = delay1;

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Frames are decoded as ARGB_8888, the configuration the encoder is fed here.
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    if (flag_revert) {
                        for (int i = fileList.size() - 1; i >= 0; i--) {
                            bitmap = android.graphics.BitmapFactory.decodeFile(fileList.get(i), opts);
                            // Here the filter runs before rotation, and the caption is drawn last,
                            // after rotation, so it stays upright in the output.
                            bitmap = acceptFilter(filterName, bitmap, false);
                            bitmap_converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            bitmap_converted = addText(bitmap_converted, false);
                            gifEncoder.encodeFrame(bitmap_converted, delay);
                            // One progress tick per encoded frame, matching pd's max of
                            // fileList.size().
                            h.sendEmptyMessage(1);
                        }
                    } else {
                        for (String path : fileList) {
                            bitmap = android.graphics.BitmapFactory.decodeFile(path, opts);
                            bitmap = acceptFilter(filterName, bitmap, false);
                            bitmap_converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            bitmap_converted = addText(bitmap_converted, false);
                            gifEncoder.encodeFrame(bitmap_converted, delay);
                            h.sendEmptyMessage(1);
                        }

                    }
                    // The extra tick lets case 1 find progress at max and dismiss the dialog.
                    h.sendEmptyMessage(1);

                    // Closing the encoder finishes writing the GIF file.
                    gifEncoder.close();
                    h.sendEmptyMessage(9);
                }
                // Checked even when encoding was skipped, so sharing an already saved GIF opens
                // the dialogs at once.
                if (flag_share)
                    h.sendEmptyMessage(7);
                else if (flag_share_url)
                    h.sendEmptyMessage(8);
                try {
                    // The finally block sends the scan request for the single file even if the
                    // mount broadcast throws.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + file.getParent())));
                } finally {
                    try {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(file));
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed save closes the dialog and keeps no broken GIF for a later share.
                if (file != null) file.delete();
                file = null;
                // Posted to h because the dialog must be changed on the main thread, not on this
                // worker.
                h.post(new Runnable() {
                    public void run() {
                        pd.setMax(0);
                        pd.setProgress(0);
                        pd.dismiss();
                    }
                });
            } finally {
                // The preview restarts after a successful save and after a failed one.
                new Thread(showing).start();
            }
        }
    };

    static {
        // Loads the native library that the photo filter library's Filter.processFilter calls
        // need, once when the class initializes.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Initialised true; addText draws its small gray label only when this is true and the call
     * asks for the icon version.
     */
    boolean flag_gifcreatorru = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greate_gif);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        // Default shared preferences, key "id", -1 when no value was stored.
        id = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("id", -1);

        Intent intent = getIntent();
        degrees_revert = intent.getIntExtra("degrees", 0);
        time = intent.getIntExtra("time", 0);
        // Shown only as text in the resolution label.
        resolution = intent.getExtras().getString("resolution");
        if (intent.hasExtra("delay"))
            delay1 = intent.getIntExtra("delay", delay1);
        if (intent.hasExtra("edit")) {
            flag_edit = true;
            setTitle(getString(R.string.Edit));
        }


        gif_from_pictures = intent.getExtras().getBoolean("gif_from_pictures");

        fl_color_picker = (FrameLayout) findViewById(R.id.fl_crete_gif_color);
        color_text = Color.WHITE;

        // Picture GIFs use the delay control and recorded ones the FPS control, so the other one
        // is hidden.
        if (gif_from_pictures) {
            ((LinearLayout) findViewById(R.id.ll_create_gif_fps)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) findViewById(R.id.ll_create_gif_delay)).setVisibility(View.GONE);
        }

        Button btn_save = (Button) findViewById(R.id.btn_save_gif);
        ToggleButton tb_revert = (ToggleButton) findViewById(R.id.tb_revert);
        tv_size = (TextView) findViewById(R.id.tv_size);
        TextView tv_time = (TextView) findViewById(R.id.tv_time1);
        TextView tv_resolution = (TextView) findViewById(R.id.tv_resolution);
        final TextView tv_delay = (TextView) findViewById(R.id.tv_delay1);
        tv_delay.setText(getString(R.string.delay) + ": " + delay1);
        et_text_for_gif = (EditText) findViewById(R.id.et_for_gif);
        // Any caption edit drops the saved GIF and publication state; flag_with_text follows
        // whether the caption is empty.
        et_text_for_gif.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                flag_published = false;
                file = null;
                if (et_text_for_gif.getText().toString().length() > 0) {
                    flag_with_text = true;
                } else {
                    flag_with_text = false;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        iv = (ImageView) findViewById(R.id.iv);
        ivContainer = findViewById(R.id.imgContainer);

        // Frames folder: external cache path followed by a folder name from resources; onDestroy
        // deletes it.
        directory_vrem = new File(getExternalCacheDir().getAbsolutePath() + getResources().getString(R.string.folder_temp_for_create));
        directory_gif = App.getMyGifsDirectory();
        // Without the frames folder there is nothing to edit, so the screen closes at once.
        if (!directory_vrem.exists()) {
            finish();
            return;
        }

        directory_vrem.mkdirs();
        File fileList_arr[] = directory_vrem.listFiles();
        String[] fileListSort = new String[fileList_arr.length];
        for (int i = 0; i < fileList_arr.length; i++) {
            fileListSort[i] = fileList_arr[i].getPath();
        }
        // Frame order is the lexicographic order of full paths, so frame names must sort in
        // capture order, for example with zero padding.
        Arrays.sort(fileListSort);
        for (int i = 0; i < fileListSort.length; i++) {
            fileList.add(fileListSort[i]);
            fileList_all.add(fileListSort[i]);
        }

        final TextView tv_fps = (TextView) findViewById(R.id.tv_fps);


        // Source rate is frame count divided by seconds. Example: 120 frames over 4000 ms give 30,
        // clamped to 24; 10 frames over 20000 ms give 0.5, raised to 1; time 0 gives infinity,
        // clamped to 24.
        fps = fileList_all.size() / (time / 1000.0);
        if (fps > 24)
            fps = 24;
        if ((int) fps < 1)
            fps = 1;
        // The target rate starts at the clamped source rate, before the cap of 11, so the first
        // sampling keeps roughly every frame up to 24 FPS.
        progress_global = fps;

        updateList();

        tv_resolution.setText(getString(R.string.resolution) + ": " + resolution);
        NumberFormat f = NumberFormat.getInstance();
        f.setMinimumIntegerDigits(2);
        f.setMaximumIntegerDigits(2);
        // Shows whole seconds and hundredths, two digits each: 4560 ms displays "04:56 sec".
        tv_time.setText(getString(R.string.time) + ": " + f.format(time / 1000) + ":" + f.format((time % 1000) / 10) + " " + "sec");
        SeekBar sb = (SeekBar) findViewById(R.id.seekBar_fps);
        // The FPS bar's max is the clamped source rate, so the bar cannot ask for more frames than
        // were recorded.
        sb.setMax((int) fps);
        if (fps > 11)
            fps = 11;

        tv_size.setText(getString(R.string.size) + ": " + getSize() + " MB");

        // Not cancelable, and indeterminate until case 1 of h receives the first tick.
        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.processing));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.setProgress(0);

        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // One step per sampled frame, matching the ticks saving sends.
                pd.setMax(fileList.size());
                save();
            }
        });

        ((Button) findViewById(R.id.button_stio)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pd.setMax(fileList.size());
                // The share buttons start progress at 1, so the dialog closes after one tick fewer
                // than a plain save.
                pd.incrementProgressBy(1);
                flag_share = true;
                save();
            }
        });
        ((Button) findViewById(R.id.button_create_get_url)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pd.setMax(fileList.size());
                pd.incrementProgressBy(1);
                flag_share_url = true;
                save();
            }
        });
        // Reversing drops the saved file, clears the image and restarts the preview with the new
        // direction.
        tb_revert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                file = null;
                flag_published = false;
                flag_revert = isChecked;
                close_threads();
                flag_show = false;
                iv.setImageBitmap(null);
                new Thread(showing).start();
            }
        });

        final SeekBar sb_delay = (SeekBar) findViewById(R.id.seekBar_delay);

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Progress 0..max maps to FPS progress+1, so progress 9 asks for 10 FPS; the new
            // preview thread resamples fileList from progress_global.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                file = null;
                flag_published = false;
                close_threads();
                progress_global = progress + 1;
                flag_show = false;
                tv_fps.setText("FPS (" + getString(R.string.frames_per_second) + "): " + (progress + 1));
                iv.setImageBitmap(null);
                new Thread(showing).start();
            }
        });
        // setProgress calls the listener when the value differs from the current one, which starts
        // the first preview thread.
        sb.setProgress((int) fps);
        // The delay bar stores delay1 − 50, so the default 500 ms sits at 450; its listener is
        // attached only afterwards, so this starts no preview.
        sb_delay.setProgress(delay1 - 50);
        // при низком fps показ запускается явно
        if ((int) fps < 2) {
            close_threads();
            flag_show = false;
            tv_fps.setText("FPS (" + getString(R.string.frames_per_second) + "): " + 2);
            new Thread(showing).start();
        }

        sb_delay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                file = null;
                flag_published = false;
                close_threads();
                // The smallest delay is 50 ms, at progress 0.
                delay1 = progress + 50;
                flag_show = false;
                tv_delay.setText(getString(R.string.delay) + ": " + (delay1) + " ms");
                iv.setImageBitmap(null);
                new Thread(showing).start();
            }
        });

        fl_color_picker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View view = getLayoutInflater().inflate(R.layout.dialog_color_picker, null);
                final ColorPicker picker = (ColorPicker) view.findViewById(R.id.picker);
                SVBar svBar = (SVBar) view.findViewById(R.id.svbar);
                picker.addSVBar(svBar);
                // The picker's old centre shows the current caption colour for comparison.
                picker.setOldCenterColor(color_text);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.pick_a_color))
                        .setView(view)
                        .setNegativeButton(getString(android.R.string.cancel), null)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                color_text = picker.getColor();
                                fl_color_picker.setBackgroundColor(picker.getColor());
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        llFilters = (LinearLayout) findViewById(R.id.llFilters);
        // Builds filter thumbnails off the main thread: decodes and rotates the first frame into
        // bitmap_first, which saving later uses for the GIF size, then posts one filtered preview
        // per filter to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                bitmap_first = BitmapFactory.decodeFile(fileList_all.get(0));
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees_revert);
                bitmap_first = Bitmap.createBitmap(bitmap_first, 0, 0, bitmap_first.getWidth(), bitmap_first.getHeight(), matrix, true);

                // LinkedHashMap keeps insertion order, so the thumbnails appear in the order
                // getFilters adds them.
                for (final String filter : getFilters().keySet()) {

                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // isCopy true means each thumbnail filters its own copy and
                            // bitmap_first stays unfiltered.
                            Bitmap copy = acceptFilter(filter, bitmap_first, true);
                            View view = LayoutInflater.from(activity).inflate(R.layout.filter, null);
                            ((TextView) view.findViewById(R.id.tvFilterName)).setText(filter);
                            ((ImageView) view.findViewById(R.id.ivFilter)).setImageBitmap(copy);
                            llFilters.addView(view);

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    file = null;
                                    flag_published = false;
                                    // Selecting a filter drops the saved file; running preview
                                    // loops read filterName for each frame, so no restart is
                                    // needed.
                                    filterName = filter;
                                }
                            });
                        }
                    });
                }
            }
        }).start();
    }

    LinearLayout llFilters;
    /**
     * Built on first use by getFilters and kept for the activity's lifetime.
     */
    private Map<String, Object> filters = null;

    @Override
    protected void onDestroy() {
        // Stops every preview loop and deletes the frames folder, which is why onCreate finishes
        // when that folder is missing.
        super.onDestroy();
        flag_show = false;
        close_threads();
        UtilFiles.deleteDirectory(directory_vrem);
    }

    @Override
    public void onBackPressed() {
        // No GIF for the current settings: ask before leaving. Both paths return RESULT_OK with
        // "reload" set to true.
        if (file == null) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.exit_without_saving_title))
                    .setMessage(getString(R.string.exit_without_saving_message))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent();
                            intent.putExtra("reload", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("reload", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            setResult(Activity.RESULT_OK, intent);
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resets the preview container to its default height and clears isResized shortly after,
        // so the next frame measures the new layout.
        ivContainer.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.def_height_gif));
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                isResized = false;
            }
        }, 100);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Loops notice the change only at their next check, between frames or after processing one.
     */
    public void close_threads() {
        for (int i = 0; i < flag_thread_close.size(); i++) {
            flag_thread_close.set(i, true);
        }
    }

    private void save() {
        // Without storage permission this requests it with code 1, and onRequestPermissionsResult
        // calls save again when it is granted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Thread t = new Thread(saving);
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Target frames per second that updateList samples toward.
     */
    double progress_global;

    public void updateList() {
        Random rand = new Random();
        // Each frame is kept with probability target rate over source rate. Example: 120 frames
        // over 4000 ms is 30 FPS; a target of 10 gives d = 1/3 and about 40 kept frames, a
        // different set on each call. A target at or above the source rate keeps every frame.
        double d = progress_global / (fileList_all.size() / (time / 1000.0));
        fileList.clear();
        for (int i = 0; i < fileList_all.size(); i++) {
            if (rand.nextDouble() <= d)
                fileList.add(fileList_all.get(i));
        }
    }

    /**
     * Estimates output size as the sampled frames' file sizes minus one twentieth, in MiB with up
     * to two decimals: 2097152 bytes give 1992295 bytes, shown as 1.9.
     */
    public String getSize() {
        long size = 0;
        try {
            for (String path : fileList) {
                File f = new File(path);
                size += f.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NumberFormat f = NumberFormat.getInstance();
        f.setMaximumFractionDigits(2);
        return f.format((double) (size - size / 20) / (1024 * 1024));

    }


    /**
     * Draws text onto a mutable copy and returns that copy, or returns the input unchanged when
     * neither the label nor a caption applies.
     */
    public Bitmap addText(Bitmap bitmap_converted, boolean flag_for_icon) {
        // подпись сайта на миниатюре
        if (flag_gifcreatorru && flag_for_icon) {
            Bitmap.Config bitmapConfig = bitmap_converted.getConfig();
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // The copy is mutable, which a Canvas needs; decoded and rotated bitmaps may not be.
            bitmap_converted = bitmap_converted.copy(bitmapConfig, true);
            Canvas canvas = new Canvas(bitmap_converted);
            Paint paint2 = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
            paint2.setColor(Color.GRAY);
            float scale1 = 8;
            paint2.setTextSize(scale1);
            String text = "animstudio.example";

            Rect bounds = new Rect();
            paint2.getTextBounds(text, 0, text.length(), bounds);
            // Using the text height as the baseline keeps the label just inside the top edge, 2 px
            // from the left.
            canvas.drawText(text, 2, bounds.height(), paint2);
        }

        if (flag_with_text) {
            String str = et_text_for_gif.getText().toString();
            Bitmap.Config bitmapConfig = bitmap_converted.getConfig();
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            bitmap_converted = bitmap_converted.copy(bitmapConfig, true);
            Canvas canvas = new Canvas(bitmap_converted);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color_text);


            float scale = 12;
            paint.setTextSize(scale);

            paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);

            Rect bounds = new Rect();
            paint.getTextBounds(str, 0, str.length(), bounds);
            // Centres the caption horizontally with its baseline one text height above the bottom:
            // a 200x150 frame and 60x9 text give x 70 and y 141.
            int x = (bitmap_converted.getWidth() - bounds.width()) / 2;
            int y = (bitmap_converted.getHeight() - bounds.height());

            canvas.drawText(str, x, y, paint);
        }
        return bitmap_converted;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (file == null) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.exit_without_saving_title))
                            .setMessage(getString(R.string.exit_without_saving_message))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent();
                                    intent.putExtra("reload", true);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("reload", true);
                    setResult(Activity.RESULT_OK, intent);
                    super.onBackPressed();
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted: retries the save, so the flag_share or flag_share_url
                    // request set by the button still applies.
                    save();
                } else {
                    Snackbar.make(findViewById(R.id.btn_save_gif), R.string.no_permissions, Snackbar.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Synchronized because the thumbnail, preview and saving threads and the main thread all call
     * it; the first caller builds the map once. Photo filter keys come from each filter's getName;
     * "Normal" maps to null.
     */
    private synchronized Map<String, Object> getFilters() {
        if (filters == null) {
            filters = new LinkedHashMap<>();
            filters.put("Normal", null);
            filters.put(FilterPack.getAweStruckVibeFilter(activity).getName(), FilterPack.getAweStruckVibeFilter(activity));
            filters.put(FilterPack.getClarendon(activity).getName(), FilterPack.getClarendon(activity));
            filters.put(FilterPack.getOldManFilter(activity).getName(), FilterPack.getOldManFilter(activity));
            filters.put(FilterPack.getMarsFilter(activity).getName(), FilterPack.getMarsFilter(activity));
            filters.put(FilterPack.getAmazonFilter(activity).getName(), FilterPack.getAmazonFilter(activity));
            filters.put(FilterPack.getStarLitFilter(activity).getName(), FilterPack.getStarLitFilter(activity));
            filters.put(FilterPack.getNightWhisperFilter(activity).getName(), FilterPack.getNightWhisperFilter(activity));
            filters.put(FilterPack.getLimeStutterFilter(activity).getName(), FilterPack.getLimeStutterFilter(activity));
            filters.put(FilterPack.getBlueMessFilter(activity).getName(), FilterPack.getBlueMessFilter(activity));
            filters.put(FilterPack.getAdeleFilter(activity).getName(), FilterPack.getAdeleFilter(activity));
            filters.put(FilterPack.getCruzFilter(activity).getName(), FilterPack.getCruzFilter(activity));
            filters.put(FilterPack.getMetropolis(activity).getName(), FilterPack.getMetropolis(activity));
            filters.put(FilterPack.getAudreyFilter(activity).getName(), FilterPack.getAudreyFilter(activity));
            filters.put("Sketch", new SketchFilterTransformation(activity));
            filters.put("Toon", new ToonFilterTransformation(activity));
            filters.put("Kuwahara", new KuwaharaFilterTransformation(activity));
            filters.put("Pixelation", new PixelationFilterTransformation(activity));
            filters.put("Blur", new BlurTransformation(activity));
            filters.put("Invert", new InvertFilterTransformation(activity));
            filters.put("Vignette", new VignetteFilterTransformation(activity));
            filters.put(FilterPack.getRiseFilter(activity).getName(), FilterPack.getRiseFilter(activity));
            filters.put(FilterPack.getAprilFilter(activity).getName(), FilterPack.getAprilFilter(activity));
            filters.put("Crop circle", new CropCircleTransformation());
        }
        return filters;
    }

    /**
     * Returns the same bitmap when the name maps to null. Otherwise it copies when the bitmap is
     * immutable or isCopy is true, then applies either a Picasso Transformation or a photo filter
     * Filter, whichever type the map holds.
     */
    private Bitmap acceptFilter(String filterName, Bitmap bitmap, boolean isCopy) {
        Object transformation = getFilters().get(filterName);
        if (transformation == null) {
            return bitmap;
        }
        if (!bitmap.isMutable() || isCopy) {
            Bitmap.Config bitmapConfig = bitmap.getConfig();
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            bitmap = bitmap.copy(bitmapConfig, true);
        }
        if (transformation instanceof Transformation) {
            bitmap = ((Transformation) transformation).transform(bitmap);
        } else {
            bitmap = ((Filter) transformation).processFilter(bitmap);
        }
        return bitmap;
    }
}
