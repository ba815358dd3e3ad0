/*
 * Shows one device's gifs in a grid titled with the device name from the launching intent.
 * onCreate loads an ad unless the "ads" preference is off, opens a writable database and starts a
 * worker thread that builds a UsersGifAdapter and then messages a main-thread handler, which hides
 * the progress bar and attaches the adapter. The refresh menu item and returning activity results
 * reload the adapter, and onDestroy clears it and closes the database. Static fields let the
 * worker thread and the static adjustGridView reach the activity, database, handler and adapter.
 */
package com.norrevex.gif_creator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norrevex.gif_creator.adapter.UsersGifAdapter;

public class UsersGifActivity extends AppCompatActivity {
    DBHelper dbHelper;
    static SQLiteDatabase db;
    static Activity activity;

    static Handler handlerForClient;
    GridView gvMain;
    ProgressBar gvPb;
    static UsersGifAdapter adapter;
    /**
     * Read from preferences, -1 when missing; onActivityResult reloads only when it is positive.
     */
    static int id;
    static String language;

    boolean ads = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gifs);
        gvPb = (ProgressBar) findViewById(R.id.gvPb);

        Bundle extras = getIntent().getExtras();
        String deviceName = extras.getString("device_name");
        getSupportActionBar().setTitle(getString(R.string.user_gifs)+" ("+ deviceName+")");

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        id = sPref.getInt("id", -1);
        final AdView adView = (AdView) findViewById(R.id.adView);
        // Ads are shown unless the "ads" preference has been stored as false.
        ads = sPref.getBoolean("ads", true);
        if (!ads) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(adRequest);

        }

        // The literal text "null" is what the update calls receive; the worker passes a real null
        // to the constructor.
        language = "null";
        // Must be set before adjustGridView runs below, since it reads this activity's resources.
        activity =  this;
        handlerForClient = new Handler();
        dbHelper = new DBHelper(this);
        db = dbHelper.getWritableDatabase();

        gvMain = (GridView) findViewById(R.id.gvMain);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==1) {
                    gvPb.setVisibility(View.GONE);
                    // The static field was assigned by the worker before it sent message 1.
                    gvMain.setAdapter(adapter);
                }
            }
        };

        // второй поток
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Built on the worker thread so loading stays off the main thread.
                adapter = new UsersGifAdapter(activity, handlerForClient, null, db);
                handler.sendEmptyMessage(1);
            }
        };

        // The grid is set up here, on the main thread, before the worker starts.
        adjustGridView(gvMain);
        // поток для загрузки данных
        Thread t = new Thread(r);
        t.start();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_gifs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()){
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_refresh_user_gif:{
                // Until the worker has built the adapter, the first load is still running.
                if (adapter != null) adapter.update(language);
                return true;
            }
            default: return super.onOptionsItemSelected(item);
        }

    }

    private static void adjustGridView(GridView gridViewMy) {
        gridViewMy.setNumColumns(GridView.AUTO_FIT);
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 150,
                activity.getResources().getDisplayMetrics()
        );

        gridViewMy.setColumnWidth((int) px);
        gridViewMy.setVerticalSpacing(6);
        gridViewMy.setHorizontalSpacing(6);
        gridViewMy.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field lets the null checks in the refresh and result handlers skip a
        // stale adapter.
        adapter = null;
        db.close();
        dbHelper.close();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data==null) {return;}
        // Any returned Intent triggers a full reload, but only with a positive stored id and once
        // the worker has built the adapter.
        if (id>0 && adapter != null) adapter.update(language);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
