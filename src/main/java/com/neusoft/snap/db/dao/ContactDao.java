/*
 * Empties the contact table through ContactDbHelper's shared instance.
 */
package com.neusoft.snap.db.dao;

import android.content.Context;

import com.neusoft.snap.db.ContactDbHelper;

/** Contacts cached in mycontact.db. */
public class ContactDao {
    private final Context context;

    public ContactDao(Context context) {
        this.context = context;
    }

    public void clearAll() {
        // A null where clause makes delete remove every row of the table.
        ContactDbHelper.getInstance(context).getWritableDatabase().delete("contact", null, null);
    }
}
