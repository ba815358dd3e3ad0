/*
 * Turns a video picked from the media store into JPEG frames in a temp directory, then opens
 * CreateGifActivity with the video's duration and the frame size. The choose action starts the
 * system picker, onActivityResult resolves the returned URI to a file path, and loadVideo samples
 * frames with MediaMetadataRetriever and records each saved file in listPictures. The create
 * action needs at least two saved frames. All of this runs on the main thread.
 */
package com.norrevex.gif_creator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.norrevex.gif_creator.utils.UtilFiles;
import com.norrevex.gif_creator.utils.UtilView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreateGifUsingVideoActivity extends AppCompatActivity {
    String selectedVideoPath;
    int max_size = 320;
    File directory;
    Activity activity = this;
    /**
     * Files saved by loadVideo; only their count is read, for the two-frame minimum.
     */
    List<File> listPictures = new ArrayList<>();
    /**
     * Video length in milliseconds from the metadata, sent as the total time.
     */
    int duration;
    /**
     * Width x height of the last frame saved, e.g. 1280x720.
     */
    String resolution;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_using_pictures);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        UtilView.loadAdBanner(mAdView, this.getApplicationContext());

        directory = UtilFiles.getTempForCreateDir(this, true);
    }

    // saves 24 evenly spaced frames of the video as JPEG files
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void loadVideo(String path) {
        selectedVideoPath = path;
        File f;
        FileOutputStream out;

        // Setting the source is where an unreadable file fails, so it is caught and reported
        // before any frame is read.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try{
            media.setDataSource(path);
        }catch(Exception e){
            System.out.println("Exception= "+e);
            Toast.makeText(this, getResources().getString(R.string.not_supported_format), Toast.LENGTH_SHORT).show();
            return;
        }
        // METADATA_KEY_DURATION is in milliseconds; e.g. 10000 gives interval 416 and 10000/416 =
        // 24 steps at 0, 416, 832 … 9568 ms.
        duration = Integer.parseInt((media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        long interval = duration / 24;
        int i = duration / 1000;
        for (int z = 0; z < duration / interval; z++) {
            // getFrameAtTime takes microseconds, hence the factor of 1000; OPTION_CLOSEST asks for
            // the frame nearest that time rather than the nearest key frame.
            Bitmap bitmap = media.getFrameAtTime(z * interval * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
            // A time the retriever has no frame for is skipped.
            if (bitmap == null) continue;
            // The frame number after the clock keeps names apart and in order within a millisecond.
            f = new File(directory, System.currentTimeMillis() + String.format("_%02d", z) + ".jpg");
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                out = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                listPictures.add(f);
                // Overwritten on each save, so it ends as the size of the last frame stored.
                resolution = bitmap.getWidth() + "x" + bitmap.getHeight();
            } catch (IOException e) {
                Toast.makeText(this, getResources().getString(R.string.not_supported_format), Toast.LENGTH_SHORT).show();
            }
        }
        // The retriever is released after the loop; the catch is needed because release is
        // declared to throw IOException.
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * loadInBackground is called directly, so the query runs synchronously here, newest first by
     * date_added; the first row's DATA column gives the path for loadVideo.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String[] projection = {MediaStore.Images.Media.DATA};
            CursorLoader cursorLoader = new CursorLoader(this, data.getData(), projection, null, null, "date_added DESC");
            Cursor cursor = cursorLoader.loadInBackground();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            String path = cursor.getString(column_index);
            cursor.close();

            loadVideo(path);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gif_using_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_video_choose:
                startChooseVideoIntent();
                break;
            case R.id.action_create_by_video:
                if (listPictures.size() < 2) {
                    Toast.makeText(activity, getString(R.string.you_must_select_two_images), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, CreateGifActivity.class);
                    intent.putExtra("degrees", 0);
                    // No delay extra is sent from this screen, only the total duration.
                    intent.putExtra("time", duration);
                    intent.putExtra("resolution", resolution);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Opens the system picker limited to videos; the result comes back as request 1.
     */
    private void startChooseVideoIntent() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/video");
        startActivityForResult(pickPhoto, 1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
