/*
 * Empties the mygroup table through GroupDbHelper's shared instance.
 */
package com.neusoft.snap.db.dao;

import android.content.Context;

import com.neusoft.snap.db.GroupDbHelper;

/** Groups cached in mygroup.db. */
public class GroupDao {
    private final Context context;

    public GroupDao(Context context) {
        this.context = context;
    }

    public void clearAll() {
        // A null where clause makes delete remove every row of the table.
        GroupDbHelper.getInstance(context).getWritableDatabase().delete("mygroup", null, null);
    }
}
