/*
 * Adapts a list of picture files to image cells for a grid. The constructor seeds files with
 * whatever the frames folder holds, sorted. Other code may change the public list, and the grid
 * shows the list as it stands whenever it redraws.
 */
package com.norrevex.gif_creator.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norrevex.gif_creator.utils.UtilFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid of the pictures chosen for a GIF, one cell a picture. It starts with the frames already in
 * the frames folder (a GIF being edited), in name order.
 */
public class CreateGifUsingPicturesAdapter extends BaseAdapter {
    /**
     * The list is public and mutable. After changing it, callers must call notifyDataSetChanged
     * for the grid to follow.
     */
    public List<File> files = new ArrayList<>();
    private Activity activity;

    public CreateGifUsingPicturesAdapter(Activity activity) {
        this.activity = activity;
        // false keeps the existing frames. listFiles returns null on an error, which leaves the
        // list empty.
        File[] frames = UtilFiles.getTempForCreateDir(activity, false).listFiles();
        if (frames != null) {
            // Files are ordered by comparing their path names character by character, so frame10
            // sorts before frame2.
            Arrays.sort(frames);
            files.addAll(Arrays.asList(frames));
        }
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With WRAP_CONTENT height, adjustViewBounds lets each cell's height follow its picture's
        // proportions at full width.
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(BitmapFactory.decodeFile(files.get(position).getPath()));
        return imageView;
    }
}
