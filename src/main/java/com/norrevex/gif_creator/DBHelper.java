/*
 * Opens the SQLite database "gif" at version 1, creating a viewed table of auto-numbered rows
 * holding a name and a timestamp filled in on insert.
 */
package com.norrevex.gif_creator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DBHelper extends SQLiteOpenHelper{
    static final String DB_NAME="gif";
    static final int DB_VERSION=1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table viewed (id integer primary key autoincrement,name text,date TIMESTAMP  DEFAULT CURRENT_TIMESTAMP);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
