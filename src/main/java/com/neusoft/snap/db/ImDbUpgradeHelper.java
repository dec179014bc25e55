/*
 * A greenDAO open helper that runs the base upgrade and then, whenever the schema version rises,
 * runs DbMigrationHelper over the four IM tables. Rows are kept for the columns that the old and
 * new shapes share.
 */
package com.neusoft.snap.db;

import com.neusoft.snap.db.greendao.ContactsInfoVODao;
import com.neusoft.snap.db.greendao.DaoMaster;
import com.neusoft.snap.db.greendao.MessageVODao;
import com.neusoft.snap.db.greendao.RecentChatVODao;
import com.neusoft.snap.db.greendao.UploadTaskVODao;

import java.util.ArrayList;

import org.greenrobot.greendao.database.Database;

/**
 * 升级数据库
 */

public class ImDbUpgradeHelper extends DaoMaster.OpenHelper {

    protected ImDbUpgradeHelper() {
        // Null context and name are passed to the base constructor.
        super(null, null);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);

        // Order matters: entry i pairs with the i-th DAO class passed below, so messages goes with
        // MessageVODao and upload_task with UploadTaskVODao.
        ArrayList<String> tableNameList = new ArrayList<>();
        tableNameList.add("messages");
        tableNameList.add("recent");
        tableNameList.add("contact");
        tableNameList.add("upload_task");

        // An equal or lower new version skips the migration.
        if (newVersion > oldVersion) {
            DbMigrationHelper.getInstance().migrate(
                    db,
                    tableNameList,
                    MessageVODao.class,
                    RecentChatVODao.class,
                    ContactsInfoVODao.class,
                    UploadTaskVODao.class);
        }
    }
}
