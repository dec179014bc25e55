/*
 * Opens the local mycontact.db SQLite file at schema version 2, which holds one contact table with
 * a unique userId, and shares one helper through getInstance.
 */
package com.neusoft.snap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 常用联系人
 */
public class ContactDbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 2;
    private static final String DB_NAME = "mycontact.db";
    private static SQLiteOpenHelper mInstance;

    public ContactDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Synchronized lazy creation; the first caller's context is the one kept, and contexts passed
     * later are ignored.
     */
    public static synchronized SQLiteOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ContactDbHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contact (_id integer primary key autoincrement,userId text,userName text, relation text, pos text, mobilephone text, gender text, email text, dept text, avatarUrl text, sortLetters text)");
        // With the unique index, a plain insert of a second row with the same userId fails.
        db.execSQL("create unique index idx_userid on contact(userId)");
    }

    /**
     * Empty, so an existing file keeps whatever schema it has when the version rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
