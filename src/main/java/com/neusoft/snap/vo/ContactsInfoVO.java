/*
 * Holds one contact's data as Strings, ints, longs, booleans and a boxed Long key, each field with
 * a plain getter and setter and no validation. It overrides the three target accessors of
 * SelectBaseVO to prefer its own user id and name, falling back to the parent's values, and
 * defaults the target type to "user". copy() duplicates the record through clone().
 */
package com.neusoft.snap.vo;

/** A contact row (greenDAO entity of ContactsInfoVODao, also parsed by Gson); the greenDAO key is not serialised. */
public class ContactsInfoVO extends SelectBaseVO implements Cloneable {
    /**
     * Being transient, the key is left out of Java serialization and of Gson's default handling,
     * so an instance rebuilt from either has a null id until setId is called.
     */
    private transient Long id;
    /**
     * getTargetId prefers this whenever it is non-null, even if empty; only null falls back to the
     * parent's value. userName plays the same role for getTargetName.
     */
    private String userId;
    private String userName;
    private String relation;
    private String pos;
    private int vp;
    private String mobilephone;
    private String telephone;
    private String gender;
    private String email;
    /**
     * Boolean fields default to false; their getters use the get prefix (getAdminState,
     * getTeamAdmin, getHasOuters, getStarFriend) and no is-prefixed accessor exists.
     */
    private boolean adminState;
    private String sortLetters;
    private int type;
    private String workPlace;
    /**
     * birthday and the other date fields (joinPartyDate, formalPartyDate, activistDate,
     * developmentDate) are unparsed strings; no format check happens here, so ordering or
     * arithmetic falls to the reader.
     */
    private String birthday;
    private String staffId;
    private boolean teamAdmin;
    private boolean hasOuters;
    private String region;
    private String address;
    private String fax;
    private boolean starFriend;
    private String mobileContactName;
    private String name;
    private String introduce;
    /**
     * deptInfos, outerDepts and notShowFields are each one raw string; nothing in this class
     * splits or checks them.
     */
    private String deptInfos;
    private String outerDepts;
    private String notShowFields;
    /**
     * hide and hideMobile are ints, not booleans; their values pass through unchanged and default
     * to 0 when never set.
     */
    private int hide;
    private int hideMobile;
    private String company;
    private int friendSwitch;
    private String deptType;
    private String imPermit;
    private String panPermit;
    private String topDept;
    private String djCompany;
    private String dzbName;
    private String education;
    private String joinPartyDate;
    /**
     * Primitive longs: an unset score or rank reads as 0, the same as a real 0.
     */
    private long totalScore;
    private long rank;
    private int ohwyaaTagState;
    private String djTypeName;
    private String nation;
    private String origin;
    private String formalPartyDate;
    private String activistDate;
    private String developmentDate;

    public ContactsInfoVO() {
    }

    /**
     * Assigns every field in declaration order, id first. Neighbouring parameters often share a
     * type (long runs of Strings, the int pair hide and hideMobile, the long pair totalScore and
     * rank), so swapped arguments compile and land in the wrong fields; call sites must keep this
     * exact order.
     */
    public ContactsInfoVO(Long id, String userId, String userName, String relation, String pos, int vp,
            String mobilephone, String telephone, String gender, String email, boolean adminState,
            String sortLetters, int type, String workPlace, String birthday, String staffId,
            boolean teamAdmin, boolean hasOuters, String region, String address, String fax,
            boolean starFriend, String mobileContactName, String name, String introduce, String deptInfos,
            String outerDepts, String notShowFields, int hide, int hideMobile, String company,
            int friendSwitch, String deptType, String imPermit, String panPermit, String topDept,
            String djCompany, String dzbName, String education, String joinPartyDate, long totalScore,
            long rank, int ohwyaaTagState, String djTypeName, String nation, String origin,
            String formalPartyDate, String activistDate, String developmentDate) {
        // id is a boxed Long and may be null here; every other numeric argument is a primitive and
        // cannot be.
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.relation = relation;
        this.pos = pos;
        this.vp = vp;
        this.mobilephone = mobilephone;
        this.telephone = telephone;
        this.gender = gender;
        this.email = email;
        this.adminState = adminState;
        this.sortLetters = sortLetters;
        this.type = type;
        this.workPlace = workPlace;
        this.birthday = birthday;
        this.staffId = staffId;
        this.teamAdmin = teamAdmin;
        this.hasOuters = hasOuters;
        this.region = region;
        this.address = address;
        this.fax = fax;
        this.starFriend = starFriend;
        this.mobileContactName = mobileContactName;
        this.name = name;
        this.introduce = introduce;
        this.deptInfos = deptInfos;
        this.outerDepts = outerDepts;
        this.notShowFields = notShowFields;
        this.hide = hide;
        this.hideMobile = hideMobile;
        this.company = company;
        this.friendSwitch = friendSwitch;
        this.deptType = deptType;
        this.imPermit = imPermit;
        this.panPermit = panPermit;
        this.topDept = topDept;
        this.djCompany = djCompany;
        this.dzbName = dzbName;
        this.education = education;
        this.joinPartyDate = joinPartyDate;
        this.totalScore = totalScore;
        this.rank = rank;
        this.ohwyaaTagState = ohwyaaTagState;
        this.djTypeName = djTypeName;
        this.nation = nation;
        this.origin = origin;
        this.formalPartyDate = formalPartyDate;
        this.activistDate = activistDate;
        this.developmentDate = developmentDate;
    }

    /**
     * Example: userId "u1" yields "u1"; a null userId yields whatever SelectBaseVO.getTargetId
     * returns.
     */
    @Override
    public String getTargetId() { return userId != null ? userId : super.getTargetId(); }

    @Override
    public String getTargetName() { return userName != null ? userName : super.getTargetName(); }

    /**
     * Opposite precedence to the id and name: the parent's non-null type wins, and only a null
     * there yields "user".
     */
    @Override
    public String getTargetType() { return super.getTargetType() != null ? super.getTargetType() : "user"; }

    /**
     * The fields declared here are Strings, primitives or a Long, none of them mutable, so the
     * clone shares no changeable state from this class with the original.
     */
    public ContactsInfoVO copy() {
        try {
            return (ContactsInfoVO) clone();
        } catch (CloneNotSupportedException e) {
            // The class declares Cloneable, so this branch is not expected; it fails loudly
            // instead of returning null.
            throw new AssertionError(e);
        }
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    /**
     * From here on each accessor reads or writes its field directly, with no null check, trimming
     * or copying; setting userId or userName to null makes the target accessors fall back to
     * SelectBaseVO.
     */
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getRelation() { return relation; }
    public void setRelation(String relation) { this.relation = relation; }
    public String getPos() { return pos; }
    public void setPos(String pos) { this.pos = pos; }
    public int getVp() { return vp; }
    public void setVp(int vp) { this.vp = vp; }
    public String getMobilephone() { return mobilephone; }
    public void setMobilephone(String mobilephone) { this.mobilephone = mobilephone; }
    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public boolean getAdminState() { return adminState; }
    public void setAdminState(boolean adminState) { this.adminState = adminState; }
    public String getSortLetters() { return sortLetters; }
    public void setSortLetters(String sortLetters) { this.sortLetters = sortLetters; }
    /**
     * type is a plain int defaulting to 0; setType enforces no range.
     */
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getWorkPlace() { return workPlace; }
    public void setWorkPlace(String workPlace) { this.workPlace = workPlace; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getStaffId() { return staffId; }
    public void setStaffId(String staffId) { this.staffId = staffId; }
    public boolean getTeamAdmin() { return teamAdmin; }
    public void setTeamAdmin(boolean teamAdmin) { this.teamAdmin = teamAdmin; }
    public boolean getHasOuters() { return hasOuters; }
    public void setHasOuters(boolean hasOuters) { this.hasOuters = hasOuters; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getFax() { return fax; }
    public void setFax(String fax) { this.fax = fax; }
    public boolean getStarFriend() { return starFriend; }
    public void setStarFriend(boolean starFriend) { this.starFriend = starFriend; }
    public String getMobileContactName() { return mobileContactName; }
    public void setMobileContactName(String mobileContactName) { this.mobileContactName = mobileContactName; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIntroduce() { return introduce; }
    public void setIntroduce(String introduce) { this.introduce = introduce; }
    public String getDeptInfos() { return deptInfos; }
    public void setDeptInfos(String deptInfos) { this.deptInfos = deptInfos; }
    public String getOuterDepts() { return outerDepts; }
    public void setOuterDepts(String outerDepts) { this.outerDepts = outerDepts; }
    public String getNotShowFields() { return notShowFields; }
    public void setNotShowFields(String notShowFields) { this.notShowFields = notShowFields; }
    public int getHide() { return hide; }
    public void setHide(int hide) { this.hide = hide; }
    public int getHideMobile() { return hideMobile; }
    public void setHideMobile(int hideMobile) { this.hideMobile = hideMobile; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public int getFriendSwitch() { return friendSwitch; }
    public void setFriendSwitch(int friendSwitch) { this.friendSwitch = friendSwitch; }
    public String getDeptType() { return deptType; }
    public void setDeptType(String deptType) { this.deptType = deptType; }
    public String getImPermit() { return imPermit; }
    public void setImPermit(String imPermit) { this.imPermit = imPermit; }
    public String getPanPermit() { return panPermit; }
    public void setPanPermit(String panPermit) { this.panPermit = panPermit; }
    public String getTopDept() { return topDept; }
    public void setTopDept(String topDept) { this.topDept = topDept; }
    public String getDjCompany() { return djCompany; }
    public void setDjCompany(String djCompany) { this.djCompany = djCompany; }
    public String getDzbName() { return dzbName; }
    public void setDzbName(String dzbName) { this.dzbName = dzbName; }
    public String getEducation() { return education; }
    public void setEducation(String education) { this.education = education; }
    public String getJoinPartyDate() { return joinPartyDate; }
    public void setJoinPartyDate(String joinPartyDate) { this.joinPartyDate = joinPartyDate; }
    public long getTotalScore() { return totalScore; }
    /**
     * setTotalScore and setRank accept any long, negatives included.
     */
    public void setTotalScore(long totalScore) { this.totalScore = totalScore; }
    public long getRank() { return rank; }
    public void setRank(long rank) { this.rank = rank; }
    public int getOhwyaaTagState() { return ohwyaaTagState; }
    public void setOhwyaaTagState(int ohwyaaTagState) { this.ohwyaaTagState = ohwyaaTagState; }
    public String getDjTypeName() { return djTypeName; }
    public void setDjTypeName(String djTypeName) { this.djTypeName = djTypeName; }
    public String getNation() { return nation; }
    public void setNation(String nation) { this.nation = nation; }
    public String getOrigin() { return origin; }
    public void setOrigin(String origin) { this.origin = origin; }
    public String getFormalPartyDate() { return formalPartyDate; }
    public void setFormalPartyDate(String formalPartyDate) { this.formalPartyDate = formalPartyDate; }
    public String getActivistDate() { return activistDate; }
    public void setActivistDate(String activistDate) { this.activistDate = activistDate; }
    public String getDevelopmentDate() { return developmentDate; }
    public void setDevelopmentDate(String developmentDate) { this.developmentDate = developmentDate; }
}
