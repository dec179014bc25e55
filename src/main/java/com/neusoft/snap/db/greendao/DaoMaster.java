/*
 * Entry point for the greenDAO database holding contacts, messages, recent chats and upload tasks.
 * A DaoMaster wraps an open Database and registers the four DAO classes, so the base class builds
 * a config for each. It then hands out DaoSessions, each of which clones those configs. OpenHelper
 * creates all four tables when a database file is first made at SCHEMA_VERSION.
 */
package com.neusoft.snap.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 21): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the open helper and the base class. Android's open helper compares it with
     * the stored version of an existing file to decide whether to upgrade.
     */
    public static final int SCHEMA_VERSION = 21;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The create and drop helpers call the same four DAOs; a new table must be added to both
        // lists and to the registrations below.
        ContactsInfoVODao.createTable(db, ifNotExists);
        MessageVODao.createTable(db, ifNotExists);
        RecentChatVODao.createTable(db, ifNotExists);
        UploadTaskVODao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ContactsInfoVODao.dropTable(db, ifExists);
        MessageVODao.dropTable(db, ifExists);
        RecentChatVODao.dropTable(db, ifExists);
        UploadTaskVODao.dropTable(db, ifExists);
    }

    /**
     * Wraps a plain Android SQLiteDatabase in greenDAO's StandardDatabase before registering.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets an entry in daoConfigMap. DaoSession looks each one up by
        // class, so an entity missing here leaves it a null config to clone.
        registerDaoClass(ContactsInfoVODao.class);
        registerDaoClass(MessageVODao.class);
        registerDaoClass(RecentChatVODao.class);
        registerDaoClass(UploadTaskVODao.class);
    }

    public DaoSession newSession() {
        // With the Session scope, entities loaded through one session share one instance per key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Uses false because onCreate runs on a fresh file that has no tables yet.
            createAllTables(db, false);
        }
    }
}
