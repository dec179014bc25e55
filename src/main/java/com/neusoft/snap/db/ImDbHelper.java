/*
 * Owns the per-user instant messaging database, named after the current user id, at schema version
 * 21 with four tables: recent, messages, contact and upload_task. onCreate builds the version 21
 * shape directly. onUpgrade runs a chain of steps, each keyed on oldVersion, so a file at any
 * older version passes through every later step in order. Most steps catch SQLException and only
 * print it, so a step whose column or table already exists can fail without stopping later steps.
 * One helper is shared through getInstance until closeDatabase clears it.
 */
package com.neusoft.snap.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.neusoft.nmaf.im.UserProfileManager;

public class ImDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing files, so each schema change needs a matching
     * oldVersion step.
     */
    private static final int VERSION = 21;
    private static ImDbHelper mInstance;

    /**
     * The file name is fixed when the helper is built, so the helper keeps its file across a
     * change of user until closeDatabase clears it.
     */
    private ImDbHelper(Context context) {
        super(context, getDbName(), null, VERSION);
    }

    private static String getDbName() {
        // A user id of 42 gives 42.db; a null id is joined as the text null.
        return UserProfileManager.getInstance().getUserId() + ".db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column list matches the step 3 rebuild in onUpgrade; the ALTER steps for recent add
        // names from this same list to files that skipped that rebuild.
        db.execSQL("CREATE TABLE IF NOT EXISTS recent (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "targetid TEXT, " +
                "targetname TEXT, " +
                "lastmessage TEXT, " +
                "lastMessageShow TEXT, " +
                "msgSubType TEXT, " +
                "msgLangJson TEXT, " +
                "time TEXT, " +
                "msgtype TEXT, " +
                "newmsgnum INTEGER, " +
                "discussionGroupId TEXT, " +
                "dept TEXT, " +
                "creatorId TEXT, " +
                "localSendState INTEGER, " +
                " recentAtMeInfos TEXT, " +
                "avatartime TEXT, " +
                "avatar TEXT, " +
                "topTime INTEGER, " +
                "topFlag INTEGER ," +
                "draft TEXT, " +
                "draftTime INTEGER, " +
                "msgUrlType TEXT " +
                " );");
        // Message rows; the two indexes created below are on (bothid, id) and (bothid, read_state,
        // id).
        db.execSQL("CREATE TABLE IF NOT EXISTS messages (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "mid VARCHAR(36), " +
                "bothid TEXT, " +
                "read_state INTEGER, " +
                "send_state INTEGER, " +
                "date INTEGER, " +
                "body TEXT, " +
                "data BLOB, " +
                "ttl INTEGER, " +
                "end_date INTEGER, " +
                "media_type TEXT, " +
                "live_state INTEGER, " +
                "msg_type TEXT, " +
                "record_state INTEGER, " +
                "msg TEXT" +
                "); ");

        // The contact columns match those of steps 5 and 10, so a rebuilt contact table and a
        // fresh one have the same shape.
        db.execSQL("CREATE TABLE IF NOT EXISTS contact (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, username TEXT, vp TEXT, " +
                "relation TEXT, pos TEXT, mobilephone TEXT, telephone TEXT, email TEXT, dept TEXT, " +
                "sortletter TEXT,  gender TEXT,  type INTEGER,  location TEXT,  birthday TEXT,  staffId TEXT," +
                "  hasOuters INTEGER,  region TEXT,  address TEXT,  fax TEXT,  signature TEXT,  starFriend INTEGER," +
                "  adminState INTEGER,  name TEXT, introduce TEXT, deptInfos TEXT, outerDepts TEXT, notShowFields TEXT, hide INTEGER, hideMobile INTEGER, company TEXT, workPlace TEXT, mobilecontactname TEXT, friendSwitch INTEGER, imPermit TEXT, panPermit TEXT, education TEXT, joinPartyDate TEXT, dzbName TEXT, djCompany TEXT  );");

        db.execSQL("CREATE TABLE IF NOT EXISTS upload_task (id INTEGER PRIMARY KEY AUTOINCREMENT, upload_task_id INTEGER, upload_target_id TEXT, upload_target_type TEXT," +
                " upload_state INTEGER, upload_file_params TEXT," +
                " upload_url TEXT, upload_file_url TEXT, upload_file_length INTEGER," +
                " upload_progress INTEGER, upload_msg TEXT, upload_file_name TEXT, upload_path_id TEXT, upload_current_pos INTEGER  );");

        // This index has no IF NOT EXISTS, unlike the messages indexes; onCreate runs only for a
        // file that has no version yet.
        db.execSQL("create unique index idx_userid on contact(userid)");

        db.execSQL("CREATE INDEX IF NOT EXISTS bid_idx_messages ON messages(bothid, id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS bid_read_state_idx_messages ON messages(bothid, read_state, id);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate ifs, not else-if, so a file at version 1 runs every block from
        // here down to step 21.
        if (oldVersion < 2) {
            try {
                db.execSQL("ALTER TABLE recent ADD COLUMN newmsgnum INTEGER default 0");
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
        }

        // Step 3 drops recent along with its rows and rebuilds it in the version 21 shape. For a
        // file below 3, the recent ALTERs in steps 4, 9, 11, 12, 15, 16, 17 and 21 therefore hit
        // existing columns, throw and are caught.
        if (oldVersion < 3) {
            try {
                db.execSQL("DROP TABLE recent");
                db.execSQL("CREATE TABLE IF NOT EXISTS recent (id INTEGER PRIMARY KEY AUTOINCREMENT, targetid TEXT, targetname TEXT," +
                        " lastmessage TEXT, lastMessageShow TEXT, msgSubType TEXT, msgLangJson TEXT, time TEXT, msgtype TEXT," +
                        " newmsgnum INTEGER, discussionGroupId TEXT," +
                        " dept TEXT," +
                        " creatorId TEXT," +
                        " localSendState INTEGER,  recentAtMeInfos TEXT, " +
                        "avatartime TEXT, " +
                        "avatar TEXT, " +
                        "topTime INTEGER, " +
                        "topFlag INTEGER ," +
                        "draft TEXT, " +
                        "draftTime INTEGER, " +
                        "msgUrlType TEXT " +
                        " );");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE recent ADD COLUMN recentAtMeInfos TEXT ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // CREATE TABLE IF NOT EXISTS does nothing on an existing contact table, but the index
        // creation then throws if idx_userid exists; both share one try.
        if (oldVersion < 5) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS contact (id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, username TEXT, vp TEXT, " +
                        "relation TEXT, pos TEXT, mobilephone TEXT, telephone TEXT, email TEXT, dept TEXT, sortletter TEXT, " +
                        " gender TEXT,  type INTEGER,  location TEXT,  birthday TEXT,  staffId TEXT, " +
                        " hasOuters INTEGER,  region TEXT,  address TEXT,  fax TEXT,  signature TEXT, " +
                        " starFriend INTEGER,  adminState INTEGER,  name TEXT, introduce TEXT, deptInfos TEXT, " +
                        "outerDepts TEXT, notShowFields TEXT, hide INTEGER, hideMobile INTEGER, company TEXT, workPlace TEXT, mobilecontactname TEXT, friendSwitch INTEGER, imPermit TEXT, panPermit TEXT, education TEXT, joinPartyDate TEXT, dzbName TEXT, djCompany TEXT  );");
                db.execSQL("create unique index idx_userid on contact(userid)");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The old messages table is renamed, replaced by an empty one and dropped without any
        // copy, so stored messages are discarded. If messages does not exist, the rename throws
        // and the rest of the block is skipped.
        if (oldVersion < 6) {
            try {
                db.execSQL("ALTER TABLE messages RENAME TO messagesOld");
                db.execSQL("CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR(36), bothid TEXT, read_state INTEGER, send_state INTEGER, date INTEGER, body TEXT, data BLOB, ttl INTEGER, end_date INTEGER, media_type TEXT, live_state INTEGER, msg_type TEXT, record_state INTEGER, msg TEXT); ");
                db.execSQL("CREATE INDEX IF NOT EXISTS bid_idx_messages ON messages(bothid, id);");
                db.execSQL("CREATE INDEX IF NOT EXISTS bid_read_state_idx_messages ON messages(bothid, read_state, id);");
                db.execSQL("DROP TABLE messagesOld");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The eleven ALTERs share one try, so the first failure skips the rest. For a file below
        // 5, the contact table made in step 5 already has type, so the first ALTER fails and none
        // of them runs.
        if (oldVersion < 7) {
            try {
                db.execSQL("ALTER TABLE contact ADD COLUMN type INTEGER ");
                db.execSQL("ALTER TABLE contact ADD COLUMN location TEXT ");
                db.execSQL("ALTER TABLE contact ADD COLUMN birthday TEXT ");
                db.execSQL("ALTER TABLE contact ADD COLUMN staffId TEXT ");
                db.execSQL("ALTER TABLE contact ADD COLUMN hasOuters INTEGER ");
                db.execSQL("ALTER TABLE contact ADD COLUMN region TEXT ");
                db.execSQL("ALTER TABLE contact ADD COLUMN address TEXT ");
                db.execSQL("ALTER TABLE contact ADD COLUMN fax TEXT ");
                db.execSQL("ALTER TABLE contact ADD COLUMN signature TEXT ");
                db.execSQL("ALTER TABLE contact ADD COLUMN starFriend INTEGER ");
                db.execSQL("ALTER TABLE contact ADD COLUMN adminState INTEGER ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Files below 6 are left out because step 6 already created messages with record_state.
        // This statement has no try, so an SQLException here leaves onUpgrade.
        if (oldVersion < 8 && oldVersion >= 6) {
            db.execSQL("ALTER TABLE messages ADD COLUMN record_state INTEGER ");
        }

        if (oldVersion < 9) {
            try {
                db.execSQL("ALTER TABLE recent ADD COLUMN avatartime TEXT ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Step 10 always drops contact with its rows and rebuilds the full shape, outside any try.
        // After that, the contact ALTERs in steps 14, 18 and 19 find their columns present and are
        // caught.
        if (oldVersion < 10) {
            db.execSQL("DROP TABLE IF EXISTS contact");
            db.execSQL("CREATE TABLE IF NOT EXISTS contact (id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, username TEXT, vp TEXT, " +
                    "relation TEXT, pos TEXT, mobilephone TEXT, telephone TEXT, email TEXT, dept TEXT, sortletter TEXT, " +
                    " gender TEXT,  type INTEGER,  location TEXT,  birthday TEXT,  staffId TEXT, " +
                    " hasOuters INTEGER,  region TEXT,  address TEXT,  fax TEXT,  signature TEXT, " +
                    " starFriend INTEGER,  adminState INTEGER,  name TEXT, introduce TEXT, deptInfos TEXT, " +
                    "outerDepts TEXT, notShowFields TEXT, hide INTEGER, hideMobile INTEGER, company TEXT, workPlace TEXT, mobilecontactname TEXT, friendSwitch INTEGER, imPermit TEXT, panPermit TEXT, education TEXT, joinPartyDate TEXT, dzbName TEXT, djCompany TEXT  );");
            db.execSQL("create unique index idx_userid on contact(userid)");
        }

        if (oldVersion < 11) {
            try {
                db.execSQL("ALTER TABLE recent ADD COLUMN avatar TEXT ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Both ALTERs share a try, so if topTime already exists, topFlag is not attempted either.
        if (oldVersion < 12) {
            try {
                db.execSQL("ALTER TABLE recent ADD COLUMN topTime TEXT ");
                db.execSQL("ALTER TABLE recent ADD COLUMN topFlag INTEGER ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 13) {
            try {
                db.execSQL("ALTER TABLE messages ADD COLUMN msg TEXT ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 14) {
            try {
                db.execSQL("ALTER TABLE contact ADD COLUMN friendSwitch INTEGER ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 15) {
            try {
                db.execSQL("ALTER TABLE recent ADD COLUMN draft TEXT ");
                db.execSQL("ALTER TABLE recent ADD COLUMN draftTime INTEGER ");
                // upload_task is first created here, with the same columns onCreate uses.
                db.execSQL("CREATE TABLE IF NOT EXISTS upload_task (id INTEGER PRIMARY KEY AUTOINCREMENT, upload_task_id INTEGER, upload_target_id TEXT, upload_target_type TEXT," +
                        " upload_state INTEGER, upload_file_params TEXT," +
                        " upload_url TEXT, upload_file_url TEXT, upload_file_length INTEGER," +
                        " upload_progress INTEGER, upload_msg TEXT, upload_file_name TEXT, upload_path_id TEXT, upload_current_pos INTEGER  );");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 16) {
            try {
                db.execSQL("ALTER TABLE recent ADD COLUMN lastMessageShow TEXT ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 17) {
            try {
                db.execSQL("ALTER TABLE recent ADD COLUMN msgUrlType TEXT ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 18) {
            try {
                db.execSQL("ALTER TABLE contact ADD COLUMN imPermit TEXT ");
                db.execSQL("ALTER TABLE contact ADD COLUMN panPermit TEXT ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The two tests together equal oldVersion < 20, so one block covers both version steps.
        if (oldVersion < 19 || oldVersion < 20) {
            try {
                db.execSQL("ALTER TABLE contact ADD COLUMN education TEXT ");
                db.execSQL("ALTER TABLE contact ADD COLUMN joinPartyDate TEXT ");
                db.execSQL("ALTER TABLE contact ADD COLUMN dzbName TEXT ");
                db.execSQL("ALTER TABLE contact ADD COLUMN djCompany TEXT ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The last step; it brings files at version 20 to version 21.
        if (oldVersion < 21) {
            try {
                db.execSQL("ALTER TABLE recent ADD COLUMN msgSubType TEXT ");
                db.execSQL("ALTER TABLE recent ADD COLUMN msgLangJson TEXT ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The method is already synchronized on the class, so the inner check runs under the lock it
     * holds. The first caller's context is kept.
     */
    public static synchronized ImDbHelper getInstance(final Context context) {
        if (mInstance == null) {
            synchronized (ImDbHelper.class) {
                if (mInstance == null) {
                    mInstance = new ImDbHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Acts on the shared instance, not on this. getWritableDatabase opens the file if it is not
     * open, and then it is closed. Clearing mInstance makes the next getInstance build a helper
     * with the file name of whichever user is current then.
     */
    public void closeDatabase() {
        if (mInstance != null) {
            try {
                mInstance.getWritableDatabase().close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mInstance = null;
        }
    }

}
