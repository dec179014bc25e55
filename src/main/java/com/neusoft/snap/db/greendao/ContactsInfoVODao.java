/*
 * Maps ContactsInfoVO objects to rows of the SQLite table CONTACTS_INFO_VO for greenDAO, keyed by
 * a nullable Long that the database assigns on insert. Properties, createTable, both bindValues
 * overloads, both readEntity methods and the ContactsInfoVO constructor all depend on the same
 * 49-column order: the property with ordinal n is table column n, statement parameter n + 1 and
 * cursor column offset + n. greenDAO's AbstractDao makes the calls. It uses bindValues to fill
 * write statements and readEntity or readKey to turn cursor rows back into objects. After an
 * insert it passes the new row id to updateKeyAfterInsert. Reference-typed fields map null to SQL
 * NULL in both directions, primitive fields live in NOT NULL columns, and booleans are stored as 1
 * or 0.
 */
package com.neusoft.snap.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.neusoft.snap.vo.ContactsInfoVO;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Long key type matches ContactsInfoVO.getId and the INTEGER primary key column, so a null key
 * means the object has not yet been given a row id.
 */
public class ContactsInfoVODao extends AbstractDao<ContactsInfoVO, Long> {

    /**
     * The SQL in createTable and dropTable repeats this name as a literal instead of using the
     * constant, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "CONTACTS_INFO_VO";

    /**
     * Properties of entity ContactsInfoVO.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name.
         * Only Id sets the primary-key flag, and its column is "_id", not a name derived from the
         * field like the others. The ordinal is the position every bind and read method uses for
         * the column, so it must match the column's place in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property Relation = new Property(3, String.class, "relation", false, "RELATION");
        public final static Property Pos = new Property(4, String.class, "pos", false, "POS");
        /**
         * Primitive types such as int here get NOT NULL columns and are always bound and read
         * without a null check. String properties may be null.
         */
        public final static Property Vp = new Property(5, int.class, "vp", false, "VP");
        public final static Property Mobilephone = new Property(6, String.class, "mobilephone", false, "MOBILEPHONE");
        public final static Property Telephone = new Property(7, String.class, "telephone", false, "TELEPHONE");
        public final static Property Gender = new Property(8, String.class, "gender", false, "GENDER");
        public final static Property Email = new Property(9, String.class, "email", false, "EMAIL");
        /**
         * boolean properties are stored in INTEGER columns as 1 for true and 0 for false.
         * bindValues writes them that way and readEntity turns them back with a "!= 0" test.
         */
        public final static Property AdminState = new Property(10, boolean.class, "adminState", false, "ADMIN_STATE");
        public final static Property SortLetters = new Property(11, String.class, "sortLetters", false, "SORT_LETTERS");
        public final static Property Type = new Property(12, int.class, "type", false, "TYPE");
        public final static Property WorkPlace = new Property(13, String.class, "workPlace", false, "WORK_PLACE");
        public final static Property Birthday = new Property(14, String.class, "birthday", false, "BIRTHDAY");
        public final static Property StaffId = new Property(15, String.class, "staffId", false, "STAFF_ID");
        public final static Property TeamAdmin = new Property(16, boolean.class, "teamAdmin", false, "TEAM_ADMIN");
        public final static Property HasOuters = new Property(17, boolean.class, "hasOuters", false, "HAS_OUTERS");
        public final static Property Region = new Property(18, String.class, "region", false, "REGION");
        public final static Property Address = new Property(19, String.class, "address", false, "ADDRESS");
        public final static Property Fax = new Property(20, String.class, "fax", false, "FAX");
        public final static Property StarFriend = new Property(21, boolean.class, "starFriend", false, "STAR_FRIEND");
        public final static Property MobileContactName = new Property(22, String.class, "mobileContactName", false, "MOBILE_CONTACT_NAME");
        public final static Property Name = new Property(23, String.class, "name", false, "NAME");
        public final static Property Introduce = new Property(24, String.class, "introduce", false, "INTRODUCE");
        public final static Property DeptInfos = new Property(25, String.class, "deptInfos", false, "DEPT_INFOS");
        public final static Property OuterDepts = new Property(26, String.class, "outerDepts", false, "OUTER_DEPTS");
        public final static Property NotShowFields = new Property(27, String.class, "notShowFields", false, "NOT_SHOW_FIELDS");
        public final static Property Hide = new Property(28, int.class, "hide", false, "HIDE");
        public final static Property HideMobile = new Property(29, int.class, "hideMobile", false, "HIDE_MOBILE");
        public final static Property Company = new Property(30, String.class, "company", false, "COMPANY");
        public final static Property FriendSwitch = new Property(31, int.class, "friendSwitch", false, "FRIEND_SWITCH");
        public final static Property DeptType = new Property(32, String.class, "deptType", false, "DEPT_TYPE");
        public final static Property ImPermit = new Property(33, String.class, "imPermit", false, "IM_PERMIT");
        public final static Property PanPermit = new Property(34, String.class, "panPermit", false, "PAN_PERMIT");
        public final static Property TopDept = new Property(35, String.class, "topDept", false, "TOP_DEPT");
        public final static Property DjCompany = new Property(36, String.class, "djCompany", false, "DJ_COMPANY");
        public final static Property DzbName = new Property(37, String.class, "dzbName", false, "DZB_NAME");
        public final static Property Education = new Property(38, String.class, "education", false, "EDUCATION");
        public final static Property JoinPartyDate = new Property(39, String.class, "joinPartyDate", false, "JOIN_PARTY_DATE");
        /**
         * TotalScore and Rank are the only long-typed properties, which is why they are read with
         * getLong. The other numeric fields are int and are read with getInt.
         */
        public final static Property TotalScore = new Property(40, long.class, "totalScore", false, "TOTAL_SCORE");
        public final static Property Rank = new Property(41, long.class, "rank", false, "RANK");
        public final static Property OhwyaaTagState = new Property(42, int.class, "ohwyaaTagState", false, "OHWYAA_TAG_STATE");
        public final static Property DjTypeName = new Property(43, String.class, "djTypeName", false, "DJ_TYPE_NAME");
        public final static Property Nation = new Property(44, String.class, "nation", false, "NATION");
        public final static Property Origin = new Property(45, String.class, "origin", false, "ORIGIN");
        public final static Property FormalPartyDate = new Property(46, String.class, "formalPartyDate", false, "FORMAL_PARTY_DATE");
        public final static Property ActivistDate = new Property(47, String.class, "activistDate", false, "ACTIVIST_DATE");
        /**
         * DevelopmentDate holds the last ordinal, 48. A new property has to take ordinal 49, a
         * column appended to createTable, bind parameter 50 in both bindValues overloads, cursor
         * column offset + 49 in both readEntity methods, and a matching constructor argument.
         */
        public final static Property DevelopmentDate = new Property(48, String.class, "developmentDate", false, "DEVELOPMENT_DATE");
    }


    /**
     * Passes the config straight to AbstractDao, with no session attached.
     */
    public ContactsInfoVODao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the single-argument constructor, but also gives the base class the DaoSession this
     * DAO belongs to.
     */
    public ContactsInfoVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so running
        // it against an existing table does nothing. With false, SQLite reports an error if the
        // table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" is an INTEGER PRIMARY KEY, so it is SQLite's rowid: an insert that leaves it NULL
        // gets a generated value. AUTOINCREMENT makes that value larger than any id the table has
        // ever used, so ids of deleted rows are not reused. Every column for a primitive field is
        // NOT NULL, and every TEXT column allows NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACTS_INFO_VO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"USER_NAME\" TEXT," + // 2: userName
                "\"RELATION\" TEXT," + // 3: relation
                "\"POS\" TEXT," + // 4: pos
                "\"VP\" INTEGER NOT NULL ," + // 5: vp
                "\"MOBILEPHONE\" TEXT," + // 6: mobilephone
                "\"TELEPHONE\" TEXT," + // 7: telephone
                "\"GENDER\" TEXT," + // 8: gender
                "\"EMAIL\" TEXT," + // 9: email
                "\"ADMIN_STATE\" INTEGER NOT NULL ," + // 10: adminState
                "\"SORT_LETTERS\" TEXT," + // 11: sortLetters
                "\"TYPE\" INTEGER NOT NULL ," + // 12: type
                "\"WORK_PLACE\" TEXT," + // 13: workPlace
                "\"BIRTHDAY\" TEXT," + // 14: birthday
                "\"STAFF_ID\" TEXT," + // 15: staffId
                "\"TEAM_ADMIN\" INTEGER NOT NULL ," + // 16: teamAdmin
                "\"HAS_OUTERS\" INTEGER NOT NULL ," + // 17: hasOuters
                "\"REGION\" TEXT," + // 18: region
                "\"ADDRESS\" TEXT," + // 19: address
                "\"FAX\" TEXT," + // 20: fax
                "\"STAR_FRIEND\" INTEGER NOT NULL ," + // 21: starFriend
                "\"MOBILE_CONTACT_NAME\" TEXT," + // 22: mobileContactName
                "\"NAME\" TEXT," + // 23: name
                "\"INTRODUCE\" TEXT," + // 24: introduce
                "\"DEPT_INFOS\" TEXT," + // 25: deptInfos
                "\"OUTER_DEPTS\" TEXT," + // 26: outerDepts
                "\"NOT_SHOW_FIELDS\" TEXT," + // 27: notShowFields
                "\"HIDE\" INTEGER NOT NULL ," + // 28: hide
                "\"HIDE_MOBILE\" INTEGER NOT NULL ," + // 29: hideMobile
                "\"COMPANY\" TEXT," + // 30: company
                "\"FRIEND_SWITCH\" INTEGER NOT NULL ," + // 31: friendSwitch
                "\"DEPT_TYPE\" TEXT," + // 32: deptType
                "\"IM_PERMIT\" TEXT," + // 33: imPermit
                "\"PAN_PERMIT\" TEXT," + // 34: panPermit
                "\"TOP_DEPT\" TEXT," + // 35: topDept
                "\"DJ_COMPANY\" TEXT," + // 36: djCompany
                "\"DZB_NAME\" TEXT," + // 37: dzbName
                "\"EDUCATION\" TEXT," + // 38: education
                "\"JOIN_PARTY_DATE\" TEXT," + // 39: joinPartyDate
                "\"TOTAL_SCORE\" INTEGER NOT NULL ," + // 40: totalScore
                "\"RANK\" INTEGER NOT NULL ," + // 41: rank
                "\"OHWYAA_TAG_STATE\" INTEGER NOT NULL ," + // 42: ohwyaaTagState
                "\"DJ_TYPE_NAME\" TEXT," + // 43: djTypeName
                "\"NATION\" TEXT," + // 44: nation
                "\"ORIGIN\" TEXT," + // 45: origin
                "\"FORMAL_PARTY_DATE\" TEXT," + // 46: formalPartyDate
                "\"ACTIVIST_DATE\" TEXT," + // 47: activistDate
                "\"DEVELOPMENT_DATE\" TEXT);"); // 48: developmentDate
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // The ifExists flag works like ifNotExists in createTable: with true, dropping a table
        // that does not exist is not an error. Dropping removes every stored row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACTS_INFO_VO\"";
        db.execSQL(sql);
    }

    /**
     * Copies one entity into a prepared statement whose parameters follow the table's column
     * order, starting at parameter 1 for _id. This overload takes greenDAO's DatabaseStatement
     * wrapper. The SQLiteStatement overload below must bind exactly the same values at the same
     * positions.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactsInfoVO entity) {
        // A prepared statement can be reused for many entities. Clearing first means a null field,
        // which is skipped below, is sent as NULL. Without this, it would keep whatever value the
        // previous entity bound at that position.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so the row is written with a NULL _id and SQLite
        // generates the key. A non-null id, for example 42, is written as _id 42.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Each String field follows the same pattern: bind it only when it is non-null, and
        // otherwise leave the parameter cleared so the TEXT column receives NULL.
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }

        String relation = entity.getRelation();
        if (relation != null) {
            stmt.bindString(4, relation);
        }

        String pos = entity.getPos();
        if (pos != null) {
            stmt.bindString(5, pos);
        }
        // vp is a primitive int, so it is always bound. The statement only has bindLong, and the
        // int is widened to long.
        stmt.bindLong(6, entity.getVp());

        String mobilephone = entity.getMobilephone();
        if (mobilephone != null) {
            stmt.bindString(7, mobilephone);
        }

        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(8, telephone);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(9, gender);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }
        // adminState true is bound as 1 and false as 0. readEntity turns this back into a boolean
        // by testing for a non-zero value.
        stmt.bindLong(11, entity.getAdminState() ? 1L : 0L);

        String sortLetters = entity.getSortLetters();
        if (sortLetters != null) {
            stmt.bindString(12, sortLetters);
        }
        stmt.bindLong(13, entity.getType());

        String workPlace = entity.getWorkPlace();
        if (workPlace != null) {
            stmt.bindString(14, workPlace);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(15, birthday);
        }

        String staffId = entity.getStaffId();
        if (staffId != null) {
            stmt.bindString(16, staffId);
        }
        // teamAdmin and hasOuters are consecutive boolean columns, ordinals 16 and 17, so they
        // take parameters 17 and 18 with no other binds between them.
        stmt.bindLong(17, entity.getTeamAdmin() ? 1L : 0L);
        stmt.bindLong(18, entity.getHasOuters() ? 1L : 0L);

        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(19, region);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(20, address);
        }

        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(21, fax);
        }
        stmt.bindLong(22, entity.getStarFriend() ? 1L : 0L);

        String mobileContactName = entity.getMobileContactName();
        if (mobileContactName != null) {
            stmt.bindString(23, mobileContactName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(24, name);
        }

        String introduce = entity.getIntroduce();
        if (introduce != null) {
            stmt.bindString(25, introduce);
        }

        String deptInfos = entity.getDeptInfos();
        if (deptInfos != null) {
            stmt.bindString(26, deptInfos);
        }

        String outerDepts = entity.getOuterDepts();
        if (outerDepts != null) {
            stmt.bindString(27, outerDepts);
        }

        String notShowFields = entity.getNotShowFields();
        if (notShowFields != null) {
            stmt.bindString(28, notShowFields);
        }
        // Parameter numbers are always ordinal + 1. For example, Hide has ordinal 28 and is bound
        // at 29, and HideMobile has ordinal 29 and is bound at 30.
        stmt.bindLong(29, entity.getHide());
        stmt.bindLong(30, entity.getHideMobile());

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(31, company);
        }
        stmt.bindLong(32, entity.getFriendSwitch());

        String deptType = entity.getDeptType();
        if (deptType != null) {
            stmt.bindString(33, deptType);
        }

        String imPermit = entity.getImPermit();
        if (imPermit != null) {
            stmt.bindString(34, imPermit);
        }

        String panPermit = entity.getPanPermit();
        if (panPermit != null) {
            stmt.bindString(35, panPermit);
        }

        String topDept = entity.getTopDept();
        if (topDept != null) {
            stmt.bindString(36, topDept);
        }

        String djCompany = entity.getDjCompany();
        if (djCompany != null) {
            stmt.bindString(37, djCompany);
        }

        String dzbName = entity.getDzbName();
        if (dzbName != null) {
            stmt.bindString(38, dzbName);
        }

        String education = entity.getEducation();
        if (education != null) {
            stmt.bindString(39, education);
        }

        String joinPartyDate = entity.getJoinPartyDate();
        if (joinPartyDate != null) {
            stmt.bindString(40, joinPartyDate);
        }
        // totalScore and rank are longs and are bound unchanged. ohwyaaTagState is an int and is
        // widened, as the other int fields are.
        stmt.bindLong(41, entity.getTotalScore());
        stmt.bindLong(42, entity.getRank());
        stmt.bindLong(43, entity.getOhwyaaTagState());

        String djTypeName = entity.getDjTypeName();
        if (djTypeName != null) {
            stmt.bindString(44, djTypeName);
        }

        String nation = entity.getNation();
        if (nation != null) {
            stmt.bindString(45, nation);
        }

        String origin = entity.getOrigin();
        if (origin != null) {
            stmt.bindString(46, origin);
        }

        String formalPartyDate = entity.getFormalPartyDate();
        if (formalPartyDate != null) {
            stmt.bindString(47, formalPartyDate);
        }

        String activistDate = entity.getActivistDate();
        if (activistDate != null) {
            stmt.bindString(48, activistDate);
        }

        // developmentDate, ordinal 48, fills parameter 49, the last placeholder. A statement built
        // for this table expects exactly 49 parameters.
        String developmentDate = entity.getDevelopmentDate();
        if (developmentDate != null) {
            stmt.bindString(49, developmentDate);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, but written against Android's
     * SQLiteStatement. The two bodies are kept line for line identical, so a change to a column's
     * position or type has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactsInfoVO entity) {
        // Cleared for the same reason as in the other overload: a skipped null field must not
        // inherit a value bound for an earlier entity.
        stmt.clearBindings();

        // As in the other overload, a null id stays unbound so SQLite generates the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }

        String relation = entity.getRelation();
        if (relation != null) {
            stmt.bindString(4, relation);
        }

        String pos = entity.getPos();
        if (pos != null) {
            stmt.bindString(5, pos);
        }
        stmt.bindLong(6, entity.getVp());

        String mobilephone = entity.getMobilephone();
        if (mobilephone != null) {
            stmt.bindString(7, mobilephone);
        }

        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(8, telephone);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(9, gender);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }
        // Booleans use the same 1/0 encoding as the other overload, so rows written through either
        // statement type read back the same way.
        stmt.bindLong(11, entity.getAdminState() ? 1L : 0L);

        String sortLetters = entity.getSortLetters();
        if (sortLetters != null) {
            stmt.bindString(12, sortLetters);
        }
        stmt.bindLong(13, entity.getType());

        String workPlace = entity.getWorkPlace();
        if (workPlace != null) {
            stmt.bindString(14, workPlace);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(15, birthday);
        }

        String staffId = entity.getStaffId();
        if (staffId != null) {
            stmt.bindString(16, staffId);
        }
        stmt.bindLong(17, entity.getTeamAdmin() ? 1L : 0L);
        stmt.bindLong(18, entity.getHasOuters() ? 1L : 0L);

        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(19, region);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(20, address);
        }

        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(21, fax);
        }
        stmt.bindLong(22, entity.getStarFriend() ? 1L : 0L);

        String mobileContactName = entity.getMobileContactName();
        if (mobileContactName != null) {
            stmt.bindString(23, mobileContactName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(24, name);
        }

        String introduce = entity.getIntroduce();
        if (introduce != null) {
            stmt.bindString(25, introduce);
        }

        String deptInfos = entity.getDeptInfos();
        if (deptInfos != null) {
            stmt.bindString(26, deptInfos);
        }

        String outerDepts = entity.getOuterDepts();
        if (outerDepts != null) {
            stmt.bindString(27, outerDepts);
        }

        String notShowFields = entity.getNotShowFields();
        if (notShowFields != null) {
            stmt.bindString(28, notShowFields);
        }
        stmt.bindLong(29, entity.getHide());
        stmt.bindLong(30, entity.getHideMobile());

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(31, company);
        }
        stmt.bindLong(32, entity.getFriendSwitch());

        String deptType = entity.getDeptType();
        if (deptType != null) {
            stmt.bindString(33, deptType);
        }

        String imPermit = entity.getImPermit();
        if (imPermit != null) {
            stmt.bindString(34, imPermit);
        }

        String panPermit = entity.getPanPermit();
        if (panPermit != null) {
            stmt.bindString(35, panPermit);
        }

        String topDept = entity.getTopDept();
        if (topDept != null) {
            stmt.bindString(36, topDept);
        }

        String djCompany = entity.getDjCompany();
        if (djCompany != null) {
            stmt.bindString(37, djCompany);
        }

        String dzbName = entity.getDzbName();
        if (dzbName != null) {
            stmt.bindString(38, dzbName);
        }

        String education = entity.getEducation();
        if (education != null) {
            stmt.bindString(39, education);
        }

        String joinPartyDate = entity.getJoinPartyDate();
        if (joinPartyDate != null) {
            stmt.bindString(40, joinPartyDate);
        }
        // The long and int numeric fields at parameters 41 to 43 match the other overload exactly.
        stmt.bindLong(41, entity.getTotalScore());
        stmt.bindLong(42, entity.getRank());
        stmt.bindLong(43, entity.getOhwyaaTagState());

        String djTypeName = entity.getDjTypeName();
        if (djTypeName != null) {
            stmt.bindString(44, djTypeName);
        }

        String nation = entity.getNation();
        if (nation != null) {
            stmt.bindString(45, nation);
        }

        String origin = entity.getOrigin();
        if (origin != null) {
            stmt.bindString(46, origin);
        }

        String formalPartyDate = entity.getFormalPartyDate();
        if (formalPartyDate != null) {
            stmt.bindString(47, formalPartyDate);
        }

        String activistDate = entity.getActivistDate();
        if (activistDate != null) {
            stmt.bindString(48, activistDate);
        }

        // Parameter 49 is the last binding here too, keeping both overloads at the same 49
        // parameters.
        String developmentDate = entity.getDevelopmentDate();
        if (developmentDate != null) {
            stmt.bindString(49, developmentDate);
        }
    }

    /**
     * offset is the cursor index where this table's first column sits in the row. It is 0 for a
     * plain query on this table and larger when other columns come before it, for example offset
     * 10 puts _id at cursor column 10.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields a null key rather than 0, because getLong would return 0 for NULL and
        // that could be mistaken for a real id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new ContactsInfoVO from one cursor row, reading column offset + n for the property
     * with ordinal n. With offset 5, id comes from column 5 and developmentDate from column 53.
     */
    @Override
    public ContactsInfoVO readEntity(Cursor cursor, int offset) {
        // The arguments are passed by position, so the ContactsInfoVO constructor must list its 49
        // parameters in the same order as the ordinals. Swapping two String columns would compile
        // but silently exchange their values. String and id columns go through isNull checks.
        // Primitive columns are NOT NULL, so they are read directly, and booleans come from
        // getShort != 0.
        ContactsInfoVO entity = new ContactsInfoVO(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // relation
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pos
                cursor.getInt(offset + 5), // vp
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mobilephone
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // telephone
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gender
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // email
                cursor.getShort(offset + 10) != 0, // adminState
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // sortLetters
                cursor.getInt(offset + 12), // type
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // workPlace
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // birthday
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // staffId
                cursor.getShort(offset + 16) != 0, // teamAdmin
                cursor.getShort(offset + 17) != 0, // hasOuters
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // region
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // address
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // fax
                cursor.getShort(offset + 21) != 0, // starFriend
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // mobileContactName
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // name
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // introduce
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // deptInfos
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // outerDepts
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // notShowFields
                cursor.getInt(offset + 28), // hide
                cursor.getInt(offset + 29), // hideMobile
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // company
                cursor.getInt(offset + 31), // friendSwitch
                cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // deptType
                cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // imPermit
                cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // panPermit
                cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // topDept
                cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // djCompany
                cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // dzbName
                cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // education
                cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // joinPartyDate
                cursor.getLong(offset + 40), // totalScore
                cursor.getLong(offset + 41), // rank
                cursor.getInt(offset + 42), // ohwyaaTagState
                cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // djTypeName
                cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // nation
                cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // origin
                cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // formalPartyDate
                cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // activistDate
                cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48) // developmentDate
        );
        // The result has every field filled from the row, including id, which stays null only if
        // the _id column held NULL.
        return entity;
    }

    /**
     * Overwrites every field of an existing instance from the row instead of allocating a new one,
     * so the same object can be refilled with current database values. It reads the same columns,
     * at the same offsets, as the constructing readEntity above.
     */
    @Override
    public void readEntity(Cursor cursor, ContactsInfoVO entity, int offset) {
        // The id is replaced as well, so after this call the object's key is whatever the row
        // holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRelation(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPos(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // No isNull check for int fields: the VP column is NOT NULL, so the stored value is read
        // as is.
        entity.setVp(cursor.getInt(offset + 5));
        entity.setMobilephone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTelephone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGender(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any non-zero stored value gives true. A row written by bindValues holds 1 for true and 0
        // for false.
        entity.setAdminState(cursor.getShort(offset + 10) != 0);
        entity.setSortLetters(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setType(cursor.getInt(offset + 12));
        entity.setWorkPlace(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBirthday(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setStaffId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTeamAdmin(cursor.getShort(offset + 16) != 0);
        entity.setHasOuters(cursor.getShort(offset + 17) != 0);
        entity.setRegion(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAddress(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFax(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setStarFriend(cursor.getShort(offset + 21) != 0);
        entity.setMobileContactName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setIntroduce(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setDeptInfos(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setOuterDepts(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setNotShowFields(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setHide(cursor.getInt(offset + 28));
        entity.setHideMobile(cursor.getInt(offset + 29));
        entity.setCompany(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setFriendSwitch(cursor.getInt(offset + 31));
        entity.setDeptType(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setImPermit(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setPanPermit(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setTopDept(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setDjCompany(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setDzbName(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setEducation(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setJoinPartyDate(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        // totalScore and rank are read with getLong to keep their full 64-bit range.
        // ohwyaaTagState on the next line uses getInt, matching its int property.
        entity.setTotalScore(cursor.getLong(offset + 40));
        entity.setRank(cursor.getLong(offset + 41));
        entity.setOhwyaaTagState(cursor.getInt(offset + 42));
        entity.setDjTypeName(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setNation(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setOrigin(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setFormalPartyDate(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setActivistDate(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        // developmentDate, at offset + 48, is the last column read. A column added to the table
        // must also be added here and in the constructing readEntity.
        entity.setDevelopmentDate(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
    }

    /**
     * After an insert, stores the row id that SQLite generated back into the entity. Because _id
     * is an INTEGER PRIMARY KEY it is the rowid, so the value equals the new _id, for example 8 if
     * 7 was the largest id ever used.
     */
    @Override
    protected final Long updateKeyAfterInsert(ContactsInfoVO entity, long rowId) {
        // Writing the id back means a later update or delete of this object targets the row just
        // inserted.
        entity.setId(rowId);
        // The same value is returned boxed as the key for the base class.
        return rowId;
    }

    /**
     * Returns the entity's id as its key, null when the object has no row id yet.
     */
    @Override
    public Long getKey(ContactsInfoVO entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once the entity has an id, either assigned by updateKeyAfterInsert or read from a row.
     * It calls getId directly, so entity must not be null, unlike getKey.
     */
    @Override
    public boolean hasKey(ContactsInfoVO entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the base class that objects of this type may be written back with
     * update operations, which bind their values through bindValues above.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
