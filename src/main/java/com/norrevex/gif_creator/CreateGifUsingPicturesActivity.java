/*
 * Collects chosen pictures as JPEG frames in a temp directory, shows them in a grid, and passes
 * them on to CreateGifActivity. The first picture stored becomes bitmap_first; in edit mode it is
 * instead the first file already in the directory. Every later picture is cropped to that
 * picture's width-to-height ratio and scaled with the same size limit. Picked images arrive in
 * onActivityResult, which decodes, rotates, crops and writes them on a worker thread and appends
 * the files to the adapter's list. The create action reads that list and bitmap_first to build the
 * extras for the next screen.
 */
package com.norrevex.gif_creator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.mitalio.pick.CustomGalleryActivity;
import com.norrevex.gif_creator.adapter.CreateGifUsingPicturesAdapter;
import com.norrevex.gif_creator.utils.UtilFiles;
import com.norrevex.gif_creator.utils.UtilImages;
import com.norrevex.gif_creator.utils.UtilView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreateGifUsingPicturesActivity extends AppCompatActivity {
    GridView gv;
    File directory;
    CreateGifUsingPicturesAdapter adapter;
    /**
     * Size limit passed to UtilImages.scaleDown for each stored picture, so every frame is bounded
     * by the same value.
     */
    int max_size = 320;
    /**
     * Per-picture delay sent on to CreateGifActivity, replaced by an incoming delay extra;
     * multiplied by the picture count for the total time.
     */
    int delay = 500;
    Activity activity;
    /**
     * Set only when started with the edit extra, and forwarded only in that case.
     */
    boolean flag_edit = false;
    /**
     * Reference picture: its ratio decides how later pictures are cropped, and its size is sent as
     * the resolution; null until a picture is stored, unless edit mode decodes one in onCreate.
     */
    Bitmap bitmap_first;
    /**
     * Read from the default preferences under "id", -1 when absent.
     */
    int id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_using_pictures);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        SharedPreferences sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        id = sSharedPreferences.getInt("id", -1);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        UtilView.loadAdBanner(mAdView, this.getApplicationContext());
        gv = (GridView) findViewById(R.id.gv_selected_images);
        directory = UtilFiles.getTempForCreateDir(this, false);

        Intent myIntent = getIntent();
        // In edit mode the directory already holds frames, so the first entry returned by
        // listFiles is decoded as the reference, and new pictures will be cropped to match it.
        if (myIntent.hasExtra("edit")) {
            setTitle(getString(R.string.Edit));
            flag_edit = true;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap_first = BitmapFactory.decodeFile(directory.listFiles()[0].getAbsolutePath(), options);
        }
        // A delay extra means existing frames are being reopened, so the directory is kept;
        // without it any leftover directory is deleted so the session starts empty.
        if (myIntent.hasExtra("delay")) {
            delay = myIntent.getIntExtra("delay", delay);
        } else {
            if (directory.exists()) {
                UtilFiles.deleteDirectory(directory);
            }
        }
        // Recreates the directory after a deletion, or ensures it exists, before any picture is
        // written into it.
        directory.mkdirs();
        adjustGridView();

        // The adapter's files list is the one record of stored pictures, read by both the grid and
        // the create action.
        adapter = new CreateGifUsingPicturesAdapter(this);
        gv.setAdapter(adapter);
    }

    /**
     * Fits as many 100 dp columns as the width allows, converted to pixels for the screen density,
     * and stretches them to fill the leftover space.
     */
    private void adjustGridView() {
        gv.setNumColumns(GridView.AUTO_FIT);
        int columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        gv.setColumnWidth(columnWidth);
        gv.setVerticalSpacing(6);
        gv.setHorizontalSpacing(6);
        gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    }

    /**
     * Runs on the main thread, so the Handler made here posts back to it, while decoding and
     * writing happen on a new thread behind a progress dialog. Request 1 is the system picker
     * returning one content URI; request 200 is CustomGalleryActivity returning file paths in
     * all_path.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.processing));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setProgress(0);
        pd.show();
        final CreateGifUsingPicturesActivity context = this;
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                    pd.setMax(1);
                    Uri uri = data.getData();

                    String[] projection = {MediaStore.Images.Media.DATA};

                    // The picker gives a URI, so the file path is read from the DATA column of its
                    // media store row; managedQuery leaves the cursor to the activity's lifecycle.
                    Cursor cursor = managedQuery(uri, projection, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    String path = cursor.getString(column_index);
                    // Named by the clock alone, as this branch stores only one picture per call.
                    File f = new File(directory, System.currentTimeMillis() + ".jpg");

                    try {
                        Bitmap s = loadRotatedBitmap(path);
                        if (s != null) {
                            // The first picture is only scaled, and then fixes the ratio for all
                            // later ones.
                            if (bitmap_first == null) {
                                s = UtilImages.scaleDown(s, max_size, true);
                                bitmap_first = s;
                            } else {
                                // crop the picture to the aspect ratio of the first one
                                int dh = bitmap_first.getHeight();
                                int dw = bitmap_first.getWidth();
                                double ratio_d = dw * 1.0 / dh;
                                int my_h = s.getHeight();
                                int my_w = s.getWidth();
                                double ratio_my = my_w * 1.0 / my_h;
                                // Wider than the reference, so width is trimmed. E.g. reference
                                // 320x240 (1.33) and picture 1000x500 (2.0): nwidth = 500×320/240
                                // ≈ 666.7, (int)333.3 = 333, x = 333/2 = 166, passing 166, 0, 500
                                // and 834.
                                if (ratio_d < ratio_my) {
                                    int width = my_w;
                                    int height = my_h;
                                    double nwidth = height * dw * 1.0 / dh;
                                    int x = (int) (width - nwidth) / 2;
                                    s = UtilImages.getCroppedBitmap(s, x, 0, height, width - x);
                                } else {
                                    // Taller than the reference, so height is trimmed. E.g.
                                    // reference 320x240 and picture 600x800 (0.75): nh =
                                    // 600×240/320 = 450, y = 350/2 = 175, passing 0, 175, 625 and
                                    // 600. Equal ratios skip both branches and are only scaled.
                                    if (ratio_d > ratio_my) {
                                        int width = my_w;
                                        int height = my_h;
                                        double nh = width * dh * 1.0 / dw;
                                        int y = (int) (height - nh) / 2;
                                        s = UtilImages.getCroppedBitmap(s, 0, y, height - y, width);
                                    }
                                }
                                // Scaling after the crop keeps the reference ratio while bounding
                                // the size by max_size.
                                s = UtilImages.scaleDown(s, max_size, true);
                            }
                            // Written at the highest JPEG quality.
                            FileOutputStream out = new FileOutputStream(f);
                            s.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                            // The file is added to the list from this worker thread, while the
                            // grid refresh is posted to the main thread.
                            adapter.files.add(f);
                            handler.post(new Runnable() {
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // A null bitmap means the file could not be decoded; the toast is
                            // posted because it must be shown from the main thread.
                            handler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, getResources().getString(R.string.not_supported_format), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (IOException e) {
                        // A failed write is reported the same way as an undecodable picture.
                        handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(context, getResources().getString(R.string.not_supported_format), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                // Progress max becomes the path count and advances by one per path whether it
                // succeeds or fails, e.g. 5 paths step 1/5 to 5/5.
                if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
                    String[] all_path = data.getStringArrayExtra("all_path");
                    pd.setIndeterminate(false);
                    pd.setMax(all_path.length);
                    // Each path gets the same crop and scale rules as the single picture above.
                    for (String string : all_path) {
                        try {
                            // The picture number after the clock keeps names apart and in order.
                            File f = new File(directory, System.currentTimeMillis() + String.format("_%03d", adapter.files.size()) + ".jpg");
                            Bitmap s = loadRotatedBitmap(string);
                            if (s != null) {
                                if (bitmap_first == null) {
                                    s = UtilImages.scaleDown(s, max_size, true);
                                    bitmap_first = s;
                                } else {
                                    // crop the picture to the aspect ratio of the first one
                                    int dh = bitmap_first.getHeight();
                                    int dw = bitmap_first.getWidth();
                                    double ratio_d = dw * 1.0 / dh;
                                    int my_h = s.getHeight();
                                    int my_w = s.getWidth();
                                    double ratio_my = my_w * 1.0 / my_h;
                                    if (ratio_d < ratio_my) {
                                        int width = my_w;
                                        int height = my_h;
                                        double nwidth = height * dw * 1.0 / dh;
                                        int x = (int) (width - nwidth) / 2;
                                        s = UtilImages.getCroppedBitmap(s, x, 0, height, width - x);
                                    } else {
                                        if (ratio_d > ratio_my) {
                                            int width = my_w;
                                            int height = my_h;
                                            double nh = width * dh * 1.0 / dw;
                                            int y = (int) (height - nh) / 2;
                                            s = UtilImages.getCroppedBitmap(s, 0, y, height - y, width);
                                        }
                                    }
                                    s = UtilImages.scaleDown(s, max_size, true);
                                }
                                FileOutputStream out = new FileOutputStream(f);
                                s.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                                adapter.files.add(f);
                            } else {
                                handler.post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(context, getResources().getString(R.string.not_supported_format), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception, not only I/O, is caught here so one bad file toasts
                            // and the loop goes on to the next path.
                            handler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, getResources().getString(R.string.not_supported_format), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        pd.incrementProgressBy(1);
                        // The grid is refreshed after each path so pictures appear as they are
                        // stored.
                        handler.post(new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                // Reached after either branch, including when neither request code matched.
                pd.dismiss();
            }
        }).start();
    }

    /**
     * Decodes the file and applies its EXIF orientation so the pixels are upright. Returns null
     * when decoding fails, and the untouched picture when the orientation is normal, unknown, or
     * reading it throws.
     */
    private Bitmap loadRotatedBitmap(String str) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap b = BitmapFactory.decodeFile(str);
        if (b != null) {
            try {
                ExifInterface exif = new ExifInterface(str);
                // A missing tag yields 0, which falls to the default case.
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, 0);
                // Flips scale one axis by -1; transpose and transverse combine a quarter turn with
                // a horizontal mirror.
                Matrix mtx = new Matrix();
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        return b;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        mtx.setScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        mtx.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        mtx.setRotate(180);
                        mtx.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        mtx.setRotate(90);
                        mtx.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        mtx.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        mtx.setRotate(-90);
                        mtx.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        mtx.setRotate(-90);
                        break;
                    default:
                        return b;
                }
                // Filtering smooths the transformed pixels; a quarter turn swaps the sides, e.g.
                // 4000x3000 becomes 3000x4000.
                Bitmap bmRotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                        b.getHeight(), mtx, true);
                // The decoded original is recycled, as only the transformed copy is returned.
                b.recycle();
                return bmRotated;
            } catch (Throwable comException) {
                // Any failure, including running out of memory in createBitmap, falls through to
                // return the unrotated picture.
                comException.printStackTrace();
            }
        }
        return b;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gif_using_pictures, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // Choice 0 opens the system picker (request 1, one image); the other opens
            // CustomGalleryActivity (request 200, several paths).
            case R.id.action_using_pictures_add:
            final String[] items = {getString(R.string.Using_gallery), getString(R.string.All_images)};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.choose_method));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                        pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
                        startActivityForResult(pickPhoto, 1);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), CustomGalleryActivity.class);
                        startActivityForResult(intent, 200);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            break;
        case R.id.action_using_pictures_create:
            // At least two stored pictures are required before creating.
            if (adapter.files.size() < 2) {
                Toast.makeText(activity, getString(R.string.you_must_select_two_images), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, CreateGifActivity.class);
                intent.putExtra("degrees", 0);
                intent.putExtra("delay", delay);
                // E.g. 4 pictures at a 500 delay give a time of 2000.
                intent.putExtra("time", delay * adapter.files.size());
                // The reference picture's size, e.g. 320x240, whose ratio all stored frames share.
                intent.putExtra("resolution", bitmap_first.getWidth() +"x"+bitmap_first.getHeight());
                if (flag_edit) {
                    intent.putExtra("edit", flag_edit);
                }
                intent.putExtra("gif_from_pictures", true);
                startActivity(intent);
                // This screen finishes, so going back from CreateGifActivity does not return here.
                finish();
            }
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
