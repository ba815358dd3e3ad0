package com.norrevex.gif_creator.utils;

import android.content.Context;

import com.norrevex.gif_creator.R;

import java.io.File;

public class UtilFiles {

    /**
     * Bytes of every file under the folder, counted through all subfolders; 0 for a missing one.
     */
    public static long dirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? dirSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * The folder that holds the frames of the GIF being made, the one CreateGifActivity reads.
     * With clear set its old frames are deleted first. The folder exists on return.
     */
    public static File getTempForCreateDir(Context context, boolean clear) {
        File dir = new File(context.getExternalCacheDir().getAbsolutePath() + context.getString(R.string.folder_temp_for_create));
        if (clear && dir.exists()) {
            deleteDirectory(dir);
        }
        dir.mkdirs();
        return dir;
    }
}
