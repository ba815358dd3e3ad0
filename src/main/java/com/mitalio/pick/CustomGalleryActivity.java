/*
 * Lets the user pick several pictures from the device's external image store and returns their
 * file paths. onCreate reads each row's file path and date-added time from MediaStore, newest
 * first, into galleries. The grid adapter draws from that same list by position. A tap flips that
 * entry's selection flag in place and redraws the grid. OK walks galleries in list order, so the
 * returned array stays newest first, then finishes with RESULT_OK.
 */
package com.mitalio.pick;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norrevex.gif_creator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-picker: lists the device's pictures, newest first; a tap selects or deselects one, and OK
 * returns the chosen paths as the "all_path" String[] extra.
 */
public class CustomGalleryActivity extends AppCompatActivity {
    /**
     * Grid position i is index i here, and the adapter and both listeners rely on that. Only the
     * selection flags change after onCreate.
     */
    List<CustomGallery> galleries = new ArrayList<>();
    GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        // The selection is null, so every picture the provider exposes is listed, and the sort
        // string orders rows by DATE_ADDED descending.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves galleries empty and the grid blank, and OK then returns an empty
        // array.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomGallery item = new CustomGallery();
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column
                // instead of returning -1.
                item.sdcardPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                item.time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                galleries.add(item);
            }
            cursor.close();
        }
        GridView grid = (GridView) findViewById(R.id.gridGallery);
        adapter = new GalleryAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is toggled, so a second tap on the same picture deselects it.
                galleries.get(position).isSeleted = !galleries.get(position).isSeleted;
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btnGalleryOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> paths = new ArrayList<>();
                for (CustomGallery item : galleries) {
                    if (item.isSeleted) paths.add(item.sdcardPath);
                }
                // With nothing selected the extra is an empty array, not null, and it is still
                // sent with RESULT_OK.
                Intent data = new Intent().putExtra("all_path", paths.toArray(new String[0]));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return galleries.size();
        }

        @Override
        public Object getItem(int position) {
            return galleries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused only when it is an ImageView, which is the only view this
            // adapter makes.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(CustomGalleryActivity.this);
            // 240 is in pixels, and the width fills the grid column.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The picture is decoded at a quarter of each side: a 4000x3000 photo becomes a
            // 1000x750 bitmap, a sixteenth of the pixels.
            options.inSampleSize = 4;
            imageView.setImageBitmap(BitmapFactory.decodeFile(galleries.get(position).sdcardPath, options));
            // A selected picture gets a thick accent frame.
            boolean selected = galleries.get(position).isSeleted;
            // With 12-pixel padding the pink background shows as a border around the picture.
            // Unselected cells get zero padding and a transparent background, which also clears a
            // border a recycled cell was still showing.
            imageView.setPadding(selected ? 12 : 0, selected ? 12 : 0, selected ? 12 : 0, selected ? 12 : 0);
            imageView.setBackgroundColor(selected ? Color.rgb(255, 64, 129) : Color.TRANSPARENT);
            return imageView;
        }
    }
}
