/*
 * Opens the local mygroup.db SQLite file at schema version 1 with a single mygroup table, and
 * shares one helper through getInstance.
 */
package com.neusoft.snap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 我的群组
 */
public class GroupDbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DB_NAME = "mygroup.db";
    private static SQLiteOpenHelper mInstance;

    public GroupDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * The first caller's context is kept; later calls return the same helper.
     */
    public static synchronized SQLiteOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GroupDbHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // group_id is a local autoincrement key, separate from the text groupId, which the unique
        // index below limits to one row per group.
        db.execSQL("CREATE TABLE mygroup (group_id integer primary key autoincrement, " +
                "adminState text, applyState text, owner text, description text, followState text, " +
                "groupId text, groupSmallLogo text, memberState text, name text, publicity text)");
        db.execSQL("create unique index idx_groupid on mygroup(groupId)");
    }

    /**
     * Empty, so a version increase leaves the schema untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
