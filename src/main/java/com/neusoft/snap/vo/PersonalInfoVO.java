/*
 * Carries a user's full profile: contact data, party and organization details, visibility
 * switches, scores, department lists and avatars, mostly as strings. Gson fills it from JSON; the
 * accessors split into read-only fields, a group the profile editor can change through setters,
 * and a few set-only fields. Department entries use the nested DepInfo type for both inner and
 * outer departments.
 */
package com.neusoft.snap.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A user profile as the server sends it; the user name is the declared field "name" (the profile editor sets fields by name). */
public class PersonalInfoVO implements Serializable {
    private String userId;
    /**
     * Gson reads this from the JSON key "name" or "userName" and always writes it as "name"; if
     * both keys appear, the one read later wins.
     */
    @SerializedName(value = "name", alternate = "userName")
    private String name;
    private String pos;
    private String gender;
    private String mobilephone;
    private String telephone;
    private String email;
    private String education;
    private String nation;
    private String djTypeName;
    private String origin;
    /**
     * Dates such as join party and birthday are kept as strings in whatever format the JSON held,
     * with no parsing here.
     */
    private String joinPartyDate;
    private String activistDate;
    private String developmentDate;
    private String formalPartyDate;
    private String address;
    private String birthday;
    private String company;
    private String djCompany;
    private String dzbName;
    private String fax;
    private String imPermit;
    private String panPermit;
    private String region;
    private String relation;
    private String staffId;
    private String workPlace;
    private String introduce;
    private String dept;
    private String emailValidated;
    private String hobbies;
    private String hometown;
    private String speciality;
    /**
     * Numeric flags and counters default to 0 when the JSON omits them.
     */
    private int vp;
    private int type;
    private int hide;
    private int hideMobile;
    private int friendSwitch;
    private int ohwyaaTagState;
    private long rank;
    private long totalScore;
    /**
     * Booleans default to false when the JSON omits them.
     */
    private boolean teamAdmin;
    private boolean starFriend;
    private boolean hasOuters;
    /**
     * Lists are null, not empty, when the JSON omits them, so callers must check before iterating.
     */
    private List<DepInfo> deptInfos;
    private List<DepInfo> outerDepts;
    private List<String> notShowFields;
    private List<String> modifiedFields;
    private List<String> avatars;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    /**
     * These accessors reach the field name, so renaming that field needs the annotation and both
     * methods updated together.
     */
    public String getUserName() { return name; }
    public void setUserName(String name) { this.name = name; }
    public String getPos() { return pos; }
    public void setPos(String pos) { this.pos = pos; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getMobilephone() { return mobilephone; }
    public void setMobilephone(String mobilephone) { this.mobilephone = mobilephone; }
    public String getTelephone() { return telephone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getEducation() { return education; }
    public String getNation() { return nation; }
    public String getDjTypeName() { return djTypeName; }
    public String getOrigin() { return origin; }
    public String getJoinPartyDate() { return joinPartyDate; }
    public String getActivistDate() { return activistDate; }
    public String getDevelopmentDate() { return developmentDate; }
    public String getFormalPartyDate() { return formalPartyDate; }
    public String getAddress() { return address; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getCompany() { return company; }
    public String getDjCompany() { return djCompany; }
    public String getDzbName() { return dzbName; }
    public String getFax() { return fax; }
    public String getImPermit() { return imPermit; }
    public void setImPermit(String imPermit) { this.imPermit = imPermit; }
    public String getPanPermit() { return panPermit; }
    public void setPanPermit(String panPermit) { this.panPermit = panPermit; }
    public String getRegion() { return region; }
    public String getRelation() { return relation; }
    public String getStaffId() { return staffId; }
    public String getWorkPlace() { return workPlace; }
    public String getIntroduce() { return introduce; }
    public void setIntroduce(String introduce) { this.introduce = introduce; }
    /**
     * Dept, email validation, hobbies, hometown and speciality can be set but have no getter, so
     * they are not read back through this class.
     */
    public void setDept(String dept) { this.dept = dept; }
    public void setEmailValidated(String emailValidated) { this.emailValidated = emailValidated; }
    public void setHobbies(String hobbies) { this.hobbies = hobbies; }
    public void setHometown(String hometown) { this.hometown = hometown; }
    public void setSpeciality(String speciality) { this.speciality = speciality; }
    public int getVp() { return vp; }
    public int getType() { return type; }
    public int getHide() { return hide; }
    public void setHide(int hide) { this.hide = hide; }
    public int getHideMobile() { return hideMobile; }
    public void setHideMobile(int hideMobile) { this.hideMobile = hideMobile; }
    public int getFriendSwitch() { return friendSwitch; }
    public void setFriendSwitch(int friendSwitch) { this.friendSwitch = friendSwitch; }
    /**
     * Set-only as well; no getter exists for this int.
     */
    public void setOhwyaaTagState(int ohwyaaTagState) { this.ohwyaaTagState = ohwyaaTagState; }
    public long getRank() { return rank; }
    public long getTotalScore() { return totalScore; }
    /**
     * Named with get instead of is, unlike isStarFriend and isHasOuters.
     */
    public boolean getTeamAdmin() { return teamAdmin; }
    public boolean isStarFriend() { return starFriend; }
    public boolean isHasOuters() { return hasOuters; }
    /**
     * Returns the list itself, not a copy, so changes by the caller alter this profile.
     */
    public List<DepInfo> getDeptInfos() { return deptInfos; }
    public List<DepInfo> getOuterDepts() { return outerDepts; }
    public List<String> getNotShowFields() { return notShowFields; }
    public List<String> getModifiedFields() { return modifiedFields; }
    public List<String> getAvatars() { return avatars; }
    /**
     * Stores the caller's list reference, so later changes to that list show here.
     */
    public void setAvatars(List<String> avatars) { this.avatars = avatars; }

    /**
     * One department membership: type, parent department, department and position, all public
     * strings, used for both deptInfos and outerDepts.
     */
    public static class DepInfo implements Serializable {
        public String deptType;
        public String parentDept;
        public String dept;
        public String position;
    }
}
