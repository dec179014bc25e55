/*
 * Carries rows across a greenDAO schema change by copying them out and back. For each DAO class,
 * migrate first copies the columns shared by its entity and the old table into a table named after
 * the DAO table plus _TEMP. It then drops and recreates every greenDAO table, copies those columns
 * back and drops each temp table. Entry i of the table-name list is paired with DAO class i and
 * serves as both the source and the target table name.
 */
package com.neusoft.snap.db;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.snap.db.greendao.DaoMaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 数据库迁移工具类
 */
public class DbMigrationHelper {
    private static DbMigrationHelper mInstance;

    public DbMigrationHelper() {

    }

    public static DbMigrationHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DbMigrationHelper();
        }
        return mInstance;
    }

    /**
     * newTableList needs at least as many entries as daoClasses, or get(i) throws. The backup must
     * run before the drop, which removes the only copy of the old rows.
     */
    public void migrate(Database db, ArrayList<String> newTableList, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        //备份表
        backupTables(db, newTableList, daoClasses);

        //创建新表
        DaoMaster.dropAllTables(db, true);
        // Every table was just dropped, so they are created without IF NOT EXISTS.
        DaoMaster.createAllTables(db, false);

        //恢复表
        restoreTables(db, newTableList, daoClasses);
    }

    /**
     * 备份表
     */
    private void backupTables(Database db, ArrayList<String> newTableList, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (int i = 0; i < daoClasses.length; i++) {
            //备份表原数据
            DaoConfig daoConfig = new DaoConfig(db, daoClasses[i]);
            String oldTableName = newTableList.get(i);
            // The temp name comes from the DAO's table name while the source is the list entry, so
            // the two names need not match.
            String tempTableName = daoConfig.tablename.concat("_TEMP");

            ArrayList<String> properties = new ArrayList<>();
            StringBuilder createTableStringBuilder = new StringBuilder();

            createTableStringBuilder.append("CREATE TABLE ").append(tempTableName).append(" (");

            String separator = "";
            for (int j = 0; j < daoConfig.properties.length; j++) {
                //只保留旧表中已存在的字段
                String columnName = daoConfig.properties[j].columnName;
                // A column is kept if the old table has it in the DAO's spelling or in lower case,
                // so an old column user_id matches a DAO column USER_ID. If the old table is
                // missing, the column list is empty and nothing is kept.
                if (getColumnNames(db, oldTableName).contains(columnName) || getColumnNames(db,oldTableName).contains(columnName.toLowerCase())) {
                    properties.add(columnName);
                    String type = null;
                    // 如果方法抛出异常不处理 直接使用空的type
                    try {
                        // For a type that getSqliteType rejects, type stays null, and
                        // StringBuilder writes the word null as the column type.
                        type = getSqliteType(daoConfig.properties[j].type);
                    } catch (Exception ignored) {
                    }
                    createTableStringBuilder.append(separator).append(columnName).append(" ").append(type);
                    if (daoConfig.properties[j].primaryKey) {
                        createTableStringBuilder.append(" PRIMARY KEY");
                    }
                    separator = ",";
                }
            }
            // With no shared columns no temp table is made, so restoreTables finds no columns for
            // this class and skips it as well.
            if (properties.isEmpty()) {
                continue;
            }
            createTableStringBuilder.append(");");

            //创建新的临时表
            db.execSQL(createTableStringBuilder.toString());

            // The DAO spelling is used on both sides; SQLite matches column names regardless of
            // case, so USER_ID selects the old user_id column.
            String insertTableSql = "INSERT INTO " + tempTableName + " (" +
                    TextUtils.join(",", properties) +
                    ") SELECT " +
                    TextUtils.join(",", properties) +
                    " FROM " + oldTableName + ";";

            db.execSQL(insertTableSql);
        }
    }

    /**
     * 还原数据表
     */
    private void restoreTables(Database db, ArrayList<String> newTableList, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (int i = 0; i < daoClasses.length; i++) {
            DaoConfig daoConfig = new DaoConfig(db, daoClasses[i]);
            String newTableName = newTableList.get(i);
            String tempTableName = daoConfig.tablename.concat("_TEMP");

            ArrayList<String> properties = new ArrayList<>();
            for (int j = 0; j < daoConfig.properties.length; j++) {
                String columnName = daoConfig.properties[j].columnName;
                // Only an exact match is checked, because the temp table was created with the DAO
                // spellings. Columns new to the schema keep their defaults.
                if (getColumnNames(db, tempTableName).contains(columnName)) {
                    properties.add(columnName);
                }
            }
            if (properties.isEmpty()) {
                continue;
            }
            String insertTableSql = "INSERT INTO " + newTableName + " (" +
                    TextUtils.join(",", properties) +
                    ") SELECT " +
                    TextUtils.join(",", properties) +
                    " FROM " + tempTableName + ";";

            // The temp table is dropped only after its rows are copied.
            String dropTableSql = "DROP TABLE " + tempTableName;
            db.execSQL(insertTableSql);
            db.execSQL(dropTableSql);
        }
    }

    /**
     * database字段类型转换
     * @param typeClass : 属性的Java类型
     * @throws Exception 类型不匹配
     */
    private String getSqliteType(Class<?> typeClass) throws Exception {
        // Maps String to TEXT, Long, Integer and long to INTEGER, and Boolean to BOOLEAN; any
        // other class, such as int or boolean, throws.
        String type;

        if (typeClass.equals(String.class)) {
            type = "TEXT";
        } else if (typeClass.equals(Long.class) || typeClass.equals(Integer.class) || typeClass.equals(long.class)) {
            type = "INTEGER";
        } else if (typeClass.equals(Boolean.class)) {
            type = "BOOLEAN";
        } else {
            throw new Exception("MIGRATION HELPER - CLASS DOESN'T MATCH WITH THE CURRENT PARAMETERS" + " - " + ("Class: ").concat(String.valueOf(typeClass)));
        }

        return type;
    }

    /**
     * 查询字段
     * @param db : database对象
     * @param tableName : 表名
     */
    private static List<String> getColumnNames(Database db, String tableName) {
        List<String> columnNames = new ArrayList<>();
        Cursor cursor = null;
        try {
            // At most one row is read, since only the header is needed. An empty table still
            // yields its column names, while a missing table throws and leaves the list empty.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " limit 1", null);
            if (cursor != null) {
                columnNames = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception e) {
            Log.v(tableName, e.getMessage(), e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columnNames;
    }
}
