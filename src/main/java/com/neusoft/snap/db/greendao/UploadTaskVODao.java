/*
 * Maps UploadTaskVO objects to rows of the UPLOAD_TASK_VO SQLite table for greenDAO, whose
 * AbstractDao base class calls the methods here. createTable and dropTable manage the schema.
 * bindValues writes an entity's fields into a prepared insert or update statement, and readEntity
 * builds or refills an entity from a cursor row. All of them share one column order: Property
 * ordinal N is cursor column offset+N and statement parameter N+1. Adding, removing or moving a
 * column therefore means changing Properties, createTable, both bindValues and both readEntity
 * together. The row key is the nullable Long id stored in the _id column.
 */
package com.neusoft.snap.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.neusoft.snap.upload.UploadTaskVO;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
* DAO for table 'UPLOAD_TASK_VO'
*/
public class UploadTaskVODao extends AbstractDao<UploadTaskVO, Long> {
    /**
     * The SQL in createTable and dropTable repeats this name as a literal, so renaming the table
     * means changing both places.
     */
    public static final String TABLENAME = "UPLOAD_TASK_VO";

    /**
   * Properties for table
   */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name; only Id has the key flag set, and it maps to the _id column.
         */
        public final static Property Id =  new Property(0, Long.class, "id", true, "_id");
        public final static Property UploadTaskID =  new Property(1, String.class, "uploadTaskID", false, "UPLOAD_TASK_ID");
        public final static Property UploadTargetID =  new Property(2, String.class, "uploadTargetID", false, "UPLOAD_TARGET_ID");
        public final static Property UploadPathID =  new Property(3, String.class, "uploadPathID", false, "UPLOAD_PATH_ID");
        public final static Property UploadTargetType =  new Property(4, String.class, "uploadTargetType", false, "UPLOAD_TARGET_TYPE");
        public final static Property UploadUrl =  new Property(5, String.class, "uploadUrl", false, "UPLOAD_URL");
        public final static Property UploadFileName =  new Property(6, String.class, "uploadFileName", false, "UPLOAD_FILE_NAME");
        public final static Property UploadParams =  new Property(7, String.class, "uploadParams", false, "UPLOAD_PARAMS");
        /**
         * uploadState, uploadFileLength, uploadProgress and uploadCurrentPos use primitive types,
         * matching their NOT NULL columns, so they are bound and read without null checks.
         */
        public final static Property UploadState =  new Property(8, int.class, "uploadState", false, "UPLOAD_STATE");
        public final static Property UploadFileUrl =  new Property(9, String.class, "uploadFileUrl", false, "UPLOAD_FILE_URL");
        public final static Property UploadFileLength =  new Property(10, long.class, "uploadFileLength", false, "UPLOAD_FILE_LENGTH");
        public final static Property UploadProgress =  new Property(11, int.class, "uploadProgress", false, "UPLOAD_PROGRESS");
        public final static Property UploadCurrentPos =  new Property(12, long.class, "uploadCurrentPos", false, "UPLOAD_CURRENT_POS");
        public final static Property UploadMsg =  new Property(13, String.class, "uploadMsg", false, "UPLOAD_MSG");
    }


    public UploadTaskVODao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the DaoSession to AbstractDao as well as the config; the one-argument constructor
     * above sets up the DAO without a session.
     */
    public UploadTaskVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "UPLOAD_TASK_VO"
        // (...), so running it against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns must appear in Property ordinal order, as the trailing comments show; _id is
        // INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it whenever an insert leaves it
        // unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"UPLOAD_TASK_VO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UPLOAD_TASK_ID\" TEXT," + // 1: uploadTaskID
                "\"UPLOAD_TARGET_ID\" TEXT," + // 2: uploadTargetID
                "\"UPLOAD_PATH_ID\" TEXT," + // 3: uploadPathID
                "\"UPLOAD_TARGET_TYPE\" TEXT," + // 4: uploadTargetType
                "\"UPLOAD_URL\" TEXT," + // 5: uploadUrl
                "\"UPLOAD_FILE_NAME\" TEXT," + // 6: uploadFileName
                "\"UPLOAD_PARAMS\" TEXT," + // 7: uploadParams
                "\"UPLOAD_STATE\" INTEGER NOT NULL ," + // 8: uploadState
                "\"UPLOAD_FILE_URL\" TEXT," + // 9: uploadFileUrl
                "\"UPLOAD_FILE_LENGTH\" INTEGER NOT NULL ," + // 10: uploadFileLength
                "\"UPLOAD_PROGRESS\" INTEGER NOT NULL ," + // 11: uploadProgress
                "\"UPLOAD_CURRENT_POS\" INTEGER NOT NULL ," + // 12: uploadCurrentPos
                "\"UPLOAD_MSG\" TEXT);"); // 13: uploadMsg
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS "UPLOAD_TASK_VO"; with false the statement
        // fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UPLOAD_TASK_VO\"";
        db.execSQL(sql);
    }

    /**
     * Fills the statement parameters for one entity; each parameter index is the Property ordinal
     * plus one because SQLite parameters are 1-based, so id goes to 1 and uploadMsg to 14.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UploadTaskVO entity) {
        // Statements are reused across entities, so old values are cleared first; a null field is
        // then simply not bound, and its parameter stays NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which lets SQLite generate the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uploadTaskID = entity.getUploadTaskID();
        if (uploadTaskID != null) {
            stmt.bindString(2, uploadTaskID);
        }
 
        String uploadTargetID = entity.getUploadTargetID();
        if (uploadTargetID != null) {
            stmt.bindString(3, uploadTargetID);
        }
 
        String uploadPathID = entity.getUploadPathID();
        if (uploadPathID != null) {
            stmt.bindString(4, uploadPathID);
        }
 
        String uploadTargetType = entity.getUploadTargetType();
        if (uploadTargetType != null) {
            stmt.bindString(5, uploadTargetType);
        }
 
        String uploadUrl = entity.getUploadUrl();
        if (uploadUrl != null) {
            stmt.bindString(6, uploadUrl);
        }
 
        String uploadFileName = entity.getUploadFileName();
        if (uploadFileName != null) {
            stmt.bindString(7, uploadFileName);
        }
 
        String uploadParams = entity.getUploadParams();
        if (uploadParams != null) {
            stmt.bindString(8, uploadParams);
        }
        // Primitive fields are bound unconditionally; the int getters are widened to long for
        // bindLong.
        stmt.bindLong(9, entity.getUploadState());
 
        String uploadFileUrl = entity.getUploadFileUrl();
        if (uploadFileUrl != null) {
            stmt.bindString(10, uploadFileUrl);
        }
        stmt.bindLong(11, entity.getUploadFileLength());
        stmt.bindLong(12, entity.getUploadProgress());
        stmt.bindLong(13, entity.getUploadCurrentPos());
 
        String uploadMsg = entity.getUploadMsg();
        if (uploadMsg != null) {
            stmt.bindString(14, uploadMsg);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but for a raw Android
     * SQLiteStatement; both overloads must keep the same index order and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UploadTaskVO entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uploadTaskID = entity.getUploadTaskID();
        if (uploadTaskID != null) {
            stmt.bindString(2, uploadTaskID);
        }
 
        String uploadTargetID = entity.getUploadTargetID();
        if (uploadTargetID != null) {
            stmt.bindString(3, uploadTargetID);
        }
 
        String uploadPathID = entity.getUploadPathID();
        if (uploadPathID != null) {
            stmt.bindString(4, uploadPathID);
        }
 
        String uploadTargetType = entity.getUploadTargetType();
        if (uploadTargetType != null) {
            stmt.bindString(5, uploadTargetType);
        }
 
        String uploadUrl = entity.getUploadUrl();
        if (uploadUrl != null) {
            stmt.bindString(6, uploadUrl);
        }
 
        String uploadFileName = entity.getUploadFileName();
        if (uploadFileName != null) {
            stmt.bindString(7, uploadFileName);
        }
 
        String uploadParams = entity.getUploadParams();
        if (uploadParams != null) {
            stmt.bindString(8, uploadParams);
        }
        stmt.bindLong(9, entity.getUploadState());
 
        String uploadFileUrl = entity.getUploadFileUrl();
        if (uploadFileUrl != null) {
            stmt.bindString(10, uploadFileUrl);
        }
        stmt.bindLong(11, entity.getUploadFileLength());
        stmt.bindLong(12, entity.getUploadProgress());
        stmt.bindLong(13, entity.getUploadCurrentPos());
 
        String uploadMsg = entity.getUploadMsg();
        if (uploadMsg != null) {
            stmt.bindString(14, uploadMsg);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0, where offset is the position of this entity's first column
        // in the cursor; a NULL _id yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UploadTaskVO readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+13 in Property order into the all-fields constructor,
        // checking isNull on nullable columns so that NULL stays null; with offset 5, for example,
        // uploadState comes from column 13.
        UploadTaskVO entity = new UploadTaskVO( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uploadTaskID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uploadTargetID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uploadPathID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uploadTargetType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uploadUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // uploadFileName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // uploadParams
            cursor.getInt(offset + 8), // uploadState
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // uploadFileUrl
            cursor.getLong(offset + 10), // uploadFileLength
            cursor.getInt(offset + 11), // uploadProgress
            cursor.getLong(offset + 12), // uploadCurrentPos
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // uploadMsg
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UploadTaskVO entity, int offset) {
        // Refills an existing entity in place with the same column mapping as the
        // constructor-based readEntity; every field is overwritten, id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUploadTaskID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUploadTargetID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUploadPathID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUploadTargetType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUploadUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUploadFileName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUploadParams(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUploadState(cursor.getInt(offset + 8));
        entity.setUploadFileUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUploadFileLength(cursor.getLong(offset + 10));
        entity.setUploadProgress(cursor.getInt(offset + 11));
        entity.setUploadCurrentPos(cursor.getLong(offset + 12));
        entity.setUploadMsg(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UploadTaskVO entity, long rowId) {
        // Receives the SQLite row id after an insert; for an INTEGER PRIMARY KEY table that row id
        // is the _id value, so it is stored in the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UploadTaskVO entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(UploadTaskVO entity) {
        // An entity whose id is still null, such as one not yet inserted, reports that it has no
        // key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update statements for this entity type.
        return true;
    }
    
}
