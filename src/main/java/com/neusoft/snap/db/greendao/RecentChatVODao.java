/*
 * Maps RecentChatVO objects to rows of the RECENT_CHAT_VO table for greenDAO. The entity has no
 * primary key, and its key type is Void. Properties, bindValues and readEntity share one column
 * order: bind position = Properties index + 1, and read column = offset + index. Because no column
 * is marked as a key, the key methods return null or false and the row id SQLite assigns is thrown
 * away. Key-based load, update and delete therefore have no key to work with, and rows can only be
 * addressed through column conditions such as TARGET_ID.
 */
package com.neusoft.snap.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.neusoft.snap.vo.RecentChatVO;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
* DAO for table "RECENT_CHAT_VO".
*/
public class RecentChatVODao extends AbstractDao<RecentChatVO, Void> {

    /**
     * Table name used by createTable, dropTable and the base class's generated SQL.
     */
    public static final String TABLENAME = "RECENT_CHAT_VO";

    /**
     * Properties of entity RecentChatVO.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Every Property here has the primary-key flag false, which is why the DAO's key type is
         * Void.
         */
        public final static Property TargetId = new Property(0, String.class, "targetId", false, "TARGET_ID");
        public final static Property TargetName = new Property(1, String.class, "targetName", false, "TARGET_NAME");
        public final static Property Message = new Property(2, String.class, "message", false, "MESSAGE");
        public final static Property MsgShow = new Property(3, String.class, "msgShow", false, "MSG_SHOW");
        public final static Property SubType = new Property(4, String.class, "subType", false, "SUB_TYPE");
        public final static Property LangJson = new Property(5, String.class, "langJson", false, "LANG_JSON");
        /**
         * TIME is the first primitive column: index 6, bound at position 7 and read from offset +
         * 6.
         */
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
        public final static Property MsgType = new Property(7, String.class, "msgType", false, "MSG_TYPE");
        /**
         * An int count, stored NOT NULL and defaulting to 0 in a new entity.
         */
        public final static Property NewMsgCount = new Property(8, int.class, "newMsgCount", false, "NEW_MSG_COUNT");
        public final static Property DiscussionGroupId = new Property(9, String.class, "discussionGroupId", false, "DISCUSSION_GROUP_ID");
        public final static Property Dept = new Property(10, String.class, "dept", false, "DEPT");
        public final static Property CreatorId = new Property(11, String.class, "creatorId", false, "CREATOR_ID");
        /**
         * Primitive int column, stored NOT NULL and always bound.
         */
        public final static Property LocalSendState = new Property(12, int.class, "localSendState", false, "LOCAL_SEND_STATE");
        public final static Property RecentAtMeInfos = new Property(13, String.class, "recentAtMeInfos", false, "RECENT_AT_ME_INFOS");
        public final static Property AvatarUploadTime = new Property(14, String.class, "avatarUploadTime", false, "AVATAR_UPLOAD_TIME");
        public final static Property Avatar = new Property(15, String.class, "avatar", false, "AVATAR");
        /**
         * TOP_TIME is a long and TOP_FLAG an int; both are NOT NULL and always bound.
         */
        public final static Property TopTime = new Property(16, long.class, "topTime", false, "TOP_TIME");
        public final static Property TopFlag = new Property(17, int.class, "topFlag", false, "TOP_FLAG");
        public final static Property Draft = new Property(18, String.class, "draft", false, "DRAFT");
        /**
         * DRAFT_TIME is a long, always bound at position 20.
         */
        public final static Property DraftTime = new Property(19, long.class, "draftTime", false, "DRAFT_TIME");
        public final static Property MsgUrlType = new Property(20, String.class, "msgUrlType", false, "MSG_URL_TYPE");
    }


    /**
     * Config-only constructor; DaoSession uses the one below, which also links the session.
     */
    public RecentChatVODao(DaoConfig config) {
        super(config);
    }

    public RecentChatVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns a repeated create into a no-op instead of an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is declared a primary key or UNIQUE, so nothing in the table stops two rows
        // from sharing a TARGET_ID. String columns allow NULL, and primitive columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"RECENT_CHAT_VO\" (" + //
                "\"TARGET_ID\" TEXT ," + //
                "\"TARGET_NAME\" TEXT ," + //
                "\"MESSAGE\" TEXT ," + //
                "\"MSG_SHOW\" TEXT ," + //
                "\"SUB_TYPE\" TEXT ," + //
                "\"LANG_JSON\" TEXT ," + //
                "\"TIME\" INTEGER NOT NULL ," + //
                "\"MSG_TYPE\" TEXT ," + //
                "\"NEW_MSG_COUNT\" INTEGER NOT NULL ," + //
                "\"DISCUSSION_GROUP_ID\" TEXT ," + //
                "\"DEPT\" TEXT ," + //
                "\"CREATOR_ID\" TEXT ," + //
                "\"LOCAL_SEND_STATE\" INTEGER NOT NULL ," + //
                "\"RECENT_AT_ME_INFOS\" TEXT ," + //
                "\"AVATAR_UPLOAD_TIME\" TEXT ," + //
                "\"AVATAR\" TEXT ," + //
                "\"TOP_TIME\" INTEGER NOT NULL ," + //
                "\"TOP_FLAG\" INTEGER NOT NULL ," + //
                "\"DRAFT\" TEXT ," + //
                "\"DRAFT_TIME\" INTEGER NOT NULL ," + //
                "\"MSG_URL_TYPE\" TEXT);"); // 20: msgUrlType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS keeps a drop of an absent table from failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENT_CHAT_VO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecentChatVO entity) {
        // Statements are reused between entities, and null Strings are skipped rather than bound.
        // Clearing first makes every skipped slot NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // Unlike MessageVODao there is no key column, so position 1 is TARGET_ID rather than an
        // id.
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(1, targetId);
        }
 
        String targetName = entity.getTargetName();
        if (targetName != null) {
            stmt.bindString(2, targetName);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
 
        String msgShow = entity.getMsgShow();
        if (msgShow != null) {
            stmt.bindString(4, msgShow);
        }
 
        String subType = entity.getSubType();
        if (subType != null) {
            stmt.bindString(5, subType);
        }
 
        String langJson = entity.getLangJson();
        if (langJson != null) {
            stmt.bindString(6, langJson);
        }
        // Primitive fields are always bound. TIME sits at position 7 because it is Properties
        // index 6.
        stmt.bindLong(7, entity.getTime());
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(8, msgType);
        }
        // NEW_MSG_COUNT: index 8, so position 9.
        stmt.bindLong(9, entity.getNewMsgCount());
 
        String discussionGroupId = entity.getDiscussionGroupId();
        if (discussionGroupId != null) {
            stmt.bindString(10, discussionGroupId);
        }
 
        String dept = entity.getDept();
        if (dept != null) {
            stmt.bindString(11, dept);
        }
 
        String creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindString(12, creatorId);
        }
        // LOCAL_SEND_STATE: index 12, so position 13.
        stmt.bindLong(13, entity.getLocalSendState());
 
        String recentAtMeInfos = entity.getRecentAtMeInfos();
        if (recentAtMeInfos != null) {
            stmt.bindString(14, recentAtMeInfos);
        }
 
        String avatarUploadTime = entity.getAvatarUploadTime();
        if (avatarUploadTime != null) {
            stmt.bindString(15, avatarUploadTime);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(16, avatar);
        }
        // TOP_TIME and TOP_FLAG take positions 17 and 18, between AVATAR (16) and DRAFT (19).
        stmt.bindLong(17, entity.getTopTime());
        stmt.bindLong(18, entity.getTopFlag());
 
        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(19, draft);
        }
        // DRAFT_TIME: index 19, so position 20.
        stmt.bindLong(20, entity.getDraftTime());
 
        // The last column, MSG_URL_TYPE, is bound at position 21. That makes 21 positions for the
        // 21 Properties.
        String msgUrlType = entity.getMsgUrlType();
        if (msgUrlType != null) {
            stmt.bindString(21, msgUrlType);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecentChatVO entity) {
        // Android's SQLiteStatement is wrapped so that all binding runs through the
        // DatabaseStatement overload above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so null is returned for every row.
        return null;
    }

    @Override
    public RecentChatVO readEntity(Cursor cursor, int offset) {
        // Allocates a fresh entity and fills it with the in-place overload, so both read paths
        // share one column mapping.
        RecentChatVO entity = new RecentChatVO();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecentChatVO entity, int offset) {
        // Column offset + i matches Properties index i. With offset 3, for example, DRAFT (index
        // 18) is read from cursor column 21.
        entity.setTargetId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTargetName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsgShow(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLangJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // NOT NULL columns are read straight into primitives; nullable columns turn SQL NULL into
        // Java null.
        entity.setTime(cursor.getLong(offset + 6));
        entity.setMsgType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNewMsgCount(cursor.getInt(offset + 8));
        entity.setDiscussionGroupId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDept(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreatorId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLocalSendState(cursor.getInt(offset + 12));
        entity.setRecentAtMeInfos(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAvatarUploadTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAvatar(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // TOP_TIME at offset + 16 and TOP_FLAG at offset + 17 mirror bind positions 17 and 18.
        entity.setTopTime(cursor.getLong(offset + 16));
        entity.setTopFlag(cursor.getInt(offset + 17));
        entity.setDraft(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setDraftTime(cursor.getLong(offset + 19));
        // The final column, offset + 20, matches MSG_URL_TYPE bound at position 21.
        entity.setMsgUrlType(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
     }

    /**
     * The row id SQLite returns is discarded, because the entity has no field to hold it.
     */
    @Override
    protected final Void updateKeyAfterInsert(RecentChatVO entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /**
     * Every entity reports a null key, whatever its contents.
     */
    @Override
    public Void getKey(RecentChatVO entity) {
        return null;
    }

    /**
     * Returns false for every entity, so the base DAO always sees a RecentChatVO as having no key.
     */
    @Override
    public boolean hasKey(RecentChatVO entity) {
        // TODO
        return false;
    }

    /**
     * Tells the base class that the entity type may be updated; locating a row still depends on
     * getKey, which returns null here.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
