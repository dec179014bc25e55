/*
 * Defines the SDK's SQLite cache file neusdk.db at schema version 1 and creates its five tables
 * the first time it is opened.
 */
package com.neusoft.sdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The analytics cache database read and written by DBOperate. */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "neusdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table userInfo(ID integer, msg text)");
        db.execSQL("create table recordInfo(PID integer, msg text)");
        db.execSQL("create table errorInfo(ID integer, name text, reason text)");
        db.execSQL("create table locationInfo(ID integer, Loc text, Country text, Province text, City text)");
        db.execSQL("create table accountList(ID integer, name text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
