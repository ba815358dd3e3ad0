package com.norrevex.gif_creator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as the pickers see it: files the test adds, each found by its row
 * number (as a picked item's Uri names it) or all of them, newest first.
 */
public class MediaProvider extends ContentProvider {
    static final List<String> FILES = new ArrayList<>();

    static Uri add(String path) {
        FILES.add(path);
        return Uri.parse("content://media/external/images/media/" + FILES.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
        String last = uri.getLastPathSegment();
        for (int i = FILES.size(); i >= 1; i--) {
            if (!last.matches("\\d+") || Integer.parseInt(last) == i) cursor.addRow(new Object[]{FILES.get(i - 1), i});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
