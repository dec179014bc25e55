/*
 * Maps MessageVO objects to rows of the MESSAGE_VO table for greenDAO. Properties gives each
 * column a 0-based index, a Java type, a primary-key flag and a column name. bindValues writes an
 * entity into a statement at position index + 1, and readEntity reads a row back at cursor column
 * offset + index. All three follow the column order of createTable, so adding or moving a field
 * means changing Properties, the CREATE statement, bindValues and readEntity together. Oid is the
 * only key, and it is filled in after insert.
 */
package com.neusoft.snap.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.neusoft.snap.vo.MessageVO;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
* DAO for table "MESSAGE_VO".
*/
public class MessageVODao extends AbstractDao<MessageVO, Long> {

    /**
     * Table name used by createTable, dropTable and the base class's generated SQL.
     */
    public static final String TABLENAME = "MESSAGE_VO";

    /**
     * Properties of entity MessageVO.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Oid is a primitive long marked as the primary key and stored in the "_id" column.
         */
        public final static Property Oid = new Property(0, long.class, "oid", true, "_id");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property BothId = new Property(2, String.class, "bothId", false, "BOTH_ID");
        public final static Property ReadState = new Property(3, int.class, "readState", false, "READ_STATE");
        public final static Property SendState = new Property(4, int.class, "sendState", false, "SEND_STATE");
        public final static Property Date = new Property(5, long.class, "date", false, "DATE");
        public final static Property Body = new Property(6, String.class, "body", false, "BODY");
        /**
         * DATA holds raw bytes as a BLOB, mapped to byte[].
         */
        public final static Property Data = new Property(7, byte[].class, "data", false, "DATA");
        public final static Property Ttl = new Property(8, long.class, "ttl", false, "TTL");
        public final static Property EndDate = new Property(9, long.class, "endDate", false, "END_DATE");
        public final static Property MediaType = new Property(10, String.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property LiveState = new Property(11, int.class, "liveState", false, "LIVE_STATE");
        public final static Property MsgType = new Property(12, String.class, "msgType", false, "MSG_TYPE");
        public final static Property RecordState = new Property(13, int.class, "recordState", false, "RECORD_STATE");
        public final static Property Msg = new Property(14, String.class, "msg", false, "MSG");
    }


    /**
     * Config-only constructor; DaoSession uses the one below, which also links the session.
     */
    public MessageVODao(DaoConfig config) {
        super(config);
    }

    public MessageVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns a repeated create into a no-op instead of an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY AUTOINCREMENT makes SQLite assign row ids that are not reused after
        // deletes. Columns for Java primitives are NOT NULL, while String and byte[] columns allow
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_VO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + //
                "\"MID\" TEXT ," + //
                "\"BOTH_ID\" TEXT ," + //
                "\"READ_STATE\" INTEGER NOT NULL ," + //
                "\"SEND_STATE\" INTEGER NOT NULL ," + //
                "\"DATE\" INTEGER NOT NULL ," + //
                "\"BODY\" TEXT ," + //
                "\"DATA\" BLOB ," + //
                "\"TTL\" INTEGER NOT NULL ," + //
                "\"END_DATE\" INTEGER NOT NULL ," + //
                "\"MEDIA_TYPE\" TEXT ," + //
                "\"LIVE_STATE\" INTEGER NOT NULL ," + //
                "\"MSG_TYPE\" TEXT ," + //
                "\"RECORD_STATE\" INTEGER NOT NULL ," + //
                "\"MSG\" TEXT);"); // 14: msg
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS keeps a drop of an absent table from failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_VO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageVO entity) {
        // Statements are reused between entities, and a null field is skipped rather than bound.
        // Without clearing first, a skipped slot would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
        // Position 1 is _id; each later position is its Properties index plus one, for example
        // READ_STATE is index 3 and is bound at position 4.
        stmt.bindLong(1, entity.getOid());
 
        // A null String is left unbound, which after clearBindings stores SQL NULL.
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }
 
        String bothId = entity.getBothId();
        if (bothId != null) {
            stmt.bindString(3, bothId);
        }
        stmt.bindLong(4, entity.getReadState());
        stmt.bindLong(5, entity.getSendState());
        stmt.bindLong(6, entity.getDate());
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(7, body);
        }
 
        // A null byte array leaves DATA as NULL in the same way.
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(8, data);
        }
        // Primitive fields are always bound, since the columns are NOT NULL and the values can't
        // be null.
        stmt.bindLong(9, entity.getTtl());
        stmt.bindLong(10, entity.getEndDate());
 
        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(11, mediaType);
        }
        stmt.bindLong(12, entity.getLiveState());
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(13, msgType);
        }
        stmt.bindLong(14, entity.getRecordState());
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(15, msg);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageVO entity) {
        // Android's SQLiteStatement is wrapped so that all binding runs through the
        // DatabaseStatement overload above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column. Offset lets the entity's columns start anywhere in
        // the cursor row.
        return cursor.getLong(offset + 0);
    }

    @Override
    public MessageVO readEntity(Cursor cursor, int offset) {
        MessageVO entity = new MessageVO();
        // Allocates a fresh entity and fills it with the in-place overload, so both read paths
        // share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageVO entity, int offset) {
        // Column offset + i matches Properties index i. With offset 2, for example, BODY (index 6)
        // is read from cursor column 8.
        entity.setOid(cursor.getLong(offset + 0));
        // Nullable columns turn SQL NULL into Java null; NOT NULL columns are read straight into
        // primitives.
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBothId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReadState(cursor.getInt(offset + 3));
        entity.setSendState(cursor.getInt(offset + 4));
        entity.setDate(cursor.getLong(offset + 5));
        entity.setBody(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // The BLOB column comes back as byte[] or null.
        entity.setData(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
        entity.setTtl(cursor.getLong(offset + 8));
        entity.setEndDate(cursor.getLong(offset + 9));
        entity.setMediaType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLiveState(cursor.getInt(offset + 11));
        entity.setMsgType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRecordState(cursor.getInt(offset + 13));
        entity.setMsg(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }

    @Override
    protected final Long updateKeyAfterInsert(MessageVO entity, long rowId) {
        // Copies the row id SQLite generated into the entity, so later key-based calls address the
        // stored row. For example, an insert returning row 42 sets oid to 42.
        entity.setOid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageVO entity) {
        // A null entity yields a null key; otherwise oid is boxed.
        return entity != null ? entity.getOid() : null;
    }

    @Override
    public boolean hasKey(MessageVO entity) {
        // An oid of 0 counts as having no key, so such an entity is treated as not yet stored.
        return entity.getOid() != 0;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that stored MessageVO rows may be changed through update calls.
        return true;
    }

}
