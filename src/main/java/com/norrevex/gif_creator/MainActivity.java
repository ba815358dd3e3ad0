package com.norrevex.gif_creator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norrevex.gif_creator.utils.UtilChecker;
import com.norrevex.gif_creator.utils.UtilFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Start screen: each tile opens a feature after checking for SD storage and, where needed, a
 * runtime permission. Back is routed through the rating prompt, and temp files are trimmed on
 * launch.
 */
public class MainActivity extends AppCompatActivity {

    Activity activity;
    Context context;
    File file;
    TextView tv_ads_off;
    /**
     * Screen to open when storage permission request code 1 is granted. Each storage tile sets it
     * before requesting, so the result handler opens the tile that asked.
     */
    Class classForPermSd = CreateGifUsingPicturesActivity.class;

    /**
     * Limit in megabytes, converted to bytes at the check: 100 * 1024 * 1024 = 104,857,600.
     */
    int memory_for_temp = 100; // 100Mb
    boolean ads = true;

    /**
     * Reads "ads" on every start, so a change made in SettingActivity applies on return.
     * tv_ads_off is assigned in onCreate, which runs first.
     */
    protected void onStart() {
        super.onStart();
        SharedPreferences sDef = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ads = sDef.getBoolean("ads", true);
        if (!ads) {
            tv_ads_off.setVisibility(View.GONE);
            View adView = this.findViewById(R.id.adView);
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        } else {
            // Underlined so the text reads as a link.
            Spanned s = Html.fromHtml("<u>" + getString(R.string.Turn_off) + "</u>");
            tv_ads_off.setText(s);
            AdView adView = (AdView) this.findViewById(R.id.adView);
            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        context = getApplicationContext();
        File f = App.getMyGifsDirectory();
        try {
            // Asks the media scanner to index the user's GIF folder. If the system refuses this
            // broadcast, a single-path scan is sent instead, and any failure is ignored.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + f.getAbsolutePath())));
        } catch (Exception e) {
            try {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + f.getAbsolutePath())));
            } catch (Exception ignored) {
            }

        }

        activity = this;

        // Runs on a background thread, so launch does not wait for the cache to be trimmed.
        clear_temp_files(false);
        final LinearLayout ll_create_from_camera = (LinearLayout) findViewById(R.id.ll_create_from_camera);
        final LinearLayout ll_my_gifs = (LinearLayout) findViewById(R.id.ll_my_gifs);
        final LinearLayout ll_users_gifs = (LinearLayout) findViewById(R.id.ll_users_gifs);
        final LinearLayout ll_create_from_image = (LinearLayout) findViewById(R.id.ll_create_from_image);
        final TextView tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_ads_off = (TextView) findViewById(R.id.tv_ads_off);
        tv_rate.setText(Html.fromHtml("<u>" + getString(R.string.rate_application) + "</u>"));
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.ll_create_from_camera:
                        // Request code 0 is handled as the camera case in
                        // onRequestPermissionsResult.
                        if (UtilChecker.hasSD(v) && UtilChecker.hasSomeCamera(getApplicationContext(), v)) {
                            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                    android.Manifest.permission.CAMERA)
                                    == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                                startActivityForResult(intent, 1);
                            } else {
                                // Manifest here is this package's class; its CAMERA value equals
                                // the platform permission name.
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.CAMERA},
                                        0);
                            }
                        }
                        break;
                    case R.id.ll_my_gifs:
                        if (UtilChecker.hasSD(v)) {
                            // Must be set before requesting, because the grant arrives later in
                            // onRequestPermissionsResult.
                            classForPermSd = MyGifsActivitySwipe.class;
                            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent(getApplicationContext(), MyGifsActivitySwipe.class);
                                startActivityForResult(intent, 1);
                            } else {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1);
                            }
                        }
                        break;
                    case R.id.ll_users_gifs:
                        // Needs storage only; no runtime permission is checked here.
                        if (UtilChecker.hasSD(v)) {
                            Intent intent = new Intent(getApplicationContext(), TopGifsActivity.class);
                            startActivityForResult(intent, 1);
                        }
                        break;
                    case R.id.ll_create_from_image:
                        if (UtilChecker.hasSD(v)) {
                            classForPermSd = CreateGifUsingPicturesActivity.class;
                            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent(getApplicationContext(), CreateGifUsingPicturesActivity.class);
                                startActivityForResult(intent, 1);
                            } else {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1);
                            }
                        }
                        break;
                    case R.id.tv_rate:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.rate_url)));
                        startActivity(intent);
                        break;
                    case R.id.tv_ads_off:
                        Intent intent1 = new Intent(getApplicationContext(), SettingActivity.class);
                        // Tells SettingActivity it was opened from the ads-off link.
                        intent1.putExtra("ads_off_flag", true);
                        startActivityForResult(intent1, 1);
                        break;
                    default:
                        break;

                }
            }
        };
        ll_create_from_camera.setOnClickListener(ocl);
        ll_my_gifs.setOnClickListener(ocl);
        ll_users_gifs.setOnClickListener(ocl);
        ll_create_from_image.setOnClickListener(ocl);
        tv_rate.setOnClickListener(ocl);
        tv_ads_off.setOnClickListener(ocl);
    }

    //чистим память
    public void clear_temp_files(final Boolean delete_all) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getExternalCacheDir().exists()) {
                        File filePreviews=App.getTempPreviewsDirectory();
                        File fileGifs=App.getTempGifsDirectory();
                        List<File> files = new ArrayList<>();
                        if (filePreviews.exists())
                            for (File f : filePreviews.listFiles()) {
                                files.add(f);
                            }
                        if (fileGifs.exists())
                            for (File f:fileGifs.listFiles()){
                                files.add(f);
                            }
                        if(files.size()>0) {
                            // oldest files are deleted first
                            Collections.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File o1, File o2) {
                                    // Ascending modification time, so index 0 is always the oldest
                                    // remaining file.
                                    return Long.valueOf(o1.lastModified()).compareTo(o2.lastModified());
                                }
                            });
                            // The total covers the entire cache dir, but only files from the two
                            // folders are deleted. If other cache files alone exceed the limit,
                            // both folders are emptied.
                            Long tmpSize = UtilFiles.dirSize(getExternalCacheDir());
                            // Example: 130 MB cached and a limit of 104,857,600 bytes. The oldest
                            // files are removed until the running total is at or below the limit.
                            // The total drops by each file's length before the delete call, so the
                            // loop always ends once the list is empty.
                            while (delete_all || tmpSize > memory_for_temp * 1024 * 1024
                                    ) {
                                if (files.size() > 0) {
                                    tmpSize = tmpSize - files.get(0).length();
                                    files.get(0).delete();
                                    files.remove(0);
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Throwable th) {

                }
            }
        }).start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_main_setting:
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivityForResult(intent, 1);
                return true;
            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Finishes the activity on every path. The rating dialog appears only while "show_dialog_star"
     * is true (default) and "viewed" holds at least 3 rows. "Never" and "Rate" clear the flag,
     * while "Later" keeps it.
     */
    public void exit() {
        final SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (sPref.getBoolean("show_dialog_star", true)) {
            DBHelper dbHelper = new DBHelper(this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The alias "count" is the column name read below. An empty result leaves count at 0.
            Cursor c = db.rawQuery("Select count(*) count from viewed", null);
            int count = 0;
            if (c.moveToFirst()) {
                count = c.getInt(c.getColumnIndex("count"));
            }
            c.close();
            dbHelper.close();
            if (count > 2) {

                AlertDialog.Builder ad = new AlertDialog.Builder(this);

                ad.setTitle(getString(R.string.Rate_title)).setMessage(getString(R.string.Rate_this_application))
                        .setNegativeButton(getString(R.string.Never), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                // commit writes synchronously, so the flag is stored before
                                // finish.
                                SharedPreferences.Editor ed = sPref.edit();
                                ed.putBoolean("show_dialog_star", false);
                                ed.commit();
                                finish();
                            }


                        }).setNeutralButton(getString(R.string.Later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        finish();
                    }
                }).setPositiveButton(getString(R.string.Rate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        SharedPreferences.Editor ed = sPref.edit();
                        ed.putBoolean("show_dialog_star", false);
                        ed.commit();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.rate_url)));
                        startActivity(intent);
                        finish();
                    }
                });
                ad.create().show();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    Handler handlerForClient = new Handler();

    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Code 0 opens the camera. Code 1 opens whichever screen classForPermSd holds. An empty
     * grantResults (cancelled request) counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(getApplicationContext(), CameraActivity.class), 1);
                } else {
                    Snackbar.make(findViewById(R.id.ll_create_from_camera), R.string.no_permissions, Snackbar.LENGTH_SHORT).show();
                }
                return;
            }
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(getApplicationContext(), classForPermSd), 1);
                } else {
                    // Both storage tiles share code 1, so the snackbar is always anchored to the
                    // image tile.
                    Snackbar.make(findViewById(R.id.ll_create_from_image), R.string.no_permissions, Snackbar.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
