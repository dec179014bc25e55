package com.neusoft.snap.db;

import android.database.sqlite.SQLiteOpenHelper;

/** Holds the contact database helper that SnapDBManager releases. */
public class ContactDbHelperCache {
    private SQLiteOpenHelper helper;

    public void close() {
        if (helper != null) helper.close();
    }
}
