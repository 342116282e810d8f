/*
 * Holds one user's account, profile and IM login data as twenty mutable fields, each read and
 * written through a getter and setter pair. An instance can be built empty and filled by setters,
 * or filled in one step by the full constructor, whose parameters follow the field order. Public
 * string constants spell out each field's name, giving one fixed key per field. Nothing is
 * validated or converted, and every field is null after the empty constructor.
 */
package com.dratenex.ygsj.model;

public class UserInfoModel {
    private String UserID;
    private String LoginName;
    private String Password;
    private String VolunteerCode;
    private String Nickname;
    private String UserName;
    private String HeadImage;
    private String TimelineBGImage;
    private String MobilePhone;
    /**
     * IsVolunteer, LevelID and IMApplyState are boxed Integers, so they can be null. Unboxing one
     * into an int before it has been set throws NullPointerException.
     */
    private Integer IsVolunteer;
    private String EnterpriseID;
    private String SkillTypeID;
    private Integer LevelID;
    private String LevelName;
    private String IMUserID;
    private String IMUserName;
    private String IMPassword;
    private Integer IMApplyState;
    private String IMVoluntimeAppKey;
    private String IMCompanyAppKey;

    /**
     * Each constant's value is the exact spelling of its field, for example IM_VOLUNTIME_APPKEY is
     * "IMVoluntimeAppKey". Rename a field and its constant together so the two stay in step.
     */
    public final static String USER_ID = "UserID";
    public final static String LOGIN_NAME = "LoginName";
    public final static String PASSWORD = "Password";
    public final static String VOLUNTEER_CODE = "VolunteerCode";
    public final static String NICKNAME = "Nickname";
    public final static String USER_NAME = "UserName";
    public final static String HEAD_IMAGE = "HeadImage";
    public final static String TIMELINE_BG_IMAGE = "TimelineBGImage";
    public final static String MOBILE_PHONE = "MobilePhone";
    public final static String IS_VOLUNTEER = "IsVolunteer";
    public final static String ENTERPRISE_ID = "EnterpriseID";
    public final static String SKILL_TYPE_ID = "SkillTypeID";
    public final static String LEVEL_ID = "LevelID";
    public final static String LEVEL_NAME = "LevelName";
    public final static String IM_USER_ID = "IMUserID";
    public final static String IM_USER_NAME = "IMUserName";
    public final static String IM_PASSWORD = "IMPassword";
    public final static String IM_APPLY_STATE = "IMApplyState";
    public final static String IM_VOLUNTIME_APPKEY = "IMVoluntimeAppKey";
    public final static String IM_COMPANY_APPKEY = "IMCompanyAppKey";

    /**
     * Arguments are positional and follow the field declarations from userID through
     * IMCompanyAppKey. Most of them are Strings, so swapping two neighbours at a call site still
     * compiles, which makes the argument order something to check by hand.
     */
    public UserInfoModel(String userID, String loginName, String password, String volunteerCode, String nickname, String userName, String headImage, String timelineBGImage, String mobilePhone, Integer isVolunteer, String enterpriseID, String skillTypeID, Integer levelID, String levelName, String IMUserID, String IMUserName, String IMPassword, Integer IMApplyState, String IMVoluntimeAppKey, String IMCompanyAppKey) {
        UserID = userID;
        LoginName = loginName;
        Password = password;
        VolunteerCode = volunteerCode;
        Nickname = nickname;
        UserName = userName;
        HeadImage = headImage;
        TimelineBGImage = timelineBGImage;
        MobilePhone = mobilePhone;
        IsVolunteer = isVolunteer;
        EnterpriseID = enterpriseID;
        SkillTypeID = skillTypeID;
        LevelID = levelID;
        LevelName = levelName;
        // The IM-prefixed parameters have the same names as their fields and shadow them, so this.
        // is required here. The earlier parameters start with a lower-case letter and assign to
        // their fields without it.
        this.IMUserID = IMUserID;
        this.IMUserName = IMUserName;
        this.IMPassword = IMPassword;
        this.IMApplyState = IMApplyState;
        this.IMVoluntimeAppKey = IMVoluntimeAppKey;
        this.IMCompanyAppKey = IMCompanyAppKey;
    }
    /**
     * Leaves all twenty fields at their default of null, since none of them is primitive.
     */
    public UserInfoModel(){

    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getLoginName() {
        return LoginName;
    }

    public void setLoginName(String loginName) {
        LoginName = loginName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getVolunteerCode() {
        return VolunteerCode;
    }

    public void setVolunteerCode(String volunteerCode) {
        VolunteerCode = volunteerCode;
    }

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getHeadImage() {
        return HeadImage;
    }

    public void setHeadImage(String headImage) {
        HeadImage = headImage;
    }

    public String getTimelineBGImage() {
        return TimelineBGImage;
    }

    public void setTimelineBGImage(String timelineBGImage) {
        TimelineBGImage = timelineBGImage;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public Integer getIsVolunteer() {
        return IsVolunteer;
    }

    public void setIsVolunteer(Integer isVolunteer) {
        IsVolunteer = isVolunteer;
    }

    public String getEnterpriseID() {
        return EnterpriseID;
    }

    public void setEnterpriseID(String enterpriseID) {
        EnterpriseID = enterpriseID;
    }

    public String getSkillTypeID() {
        return SkillTypeID;
    }

    public void setSkillTypeID(String skillTypeID) {
        SkillTypeID = skillTypeID;
    }

    /**
     * LevelID and LevelName are set independently, and nothing here keeps the name matching the
     * ID.
     */
    public Integer getLevelID() {
        return LevelID;
    }

    public void setLevelID(Integer levelID) {
        LevelID = levelID;
    }

    public String getLevelName() {
        return LevelName;
    }

    public void setLevelName(String levelName) {
        LevelName = levelName;
    }

    public String getIMUserID() {
        return IMUserID;
    }

    /**
     * This setter has the same shadowing as the constructor: without this., the assignment would
     * write the parameter back to itself and leave the field unchanged.
     */
    public void setIMUserID(String IMUserID) {
        this.IMUserID = IMUserID;
    }

    public String getIMUserName() {
        return IMUserName;
    }

    public void setIMUserName(String IMUserName) {
        this.IMUserName = IMUserName;
    }

    public String getIMPassword() {
        return IMPassword;
    }

    public void setIMPassword(String IMPassword) {
        this.IMPassword = IMPassword;
    }

    /**
     * Returns null when no apply state was given, whether the empty constructor was used or a null
     * argument was passed to the full one.
     */
    public Integer getIMApplyState() {
        return IMApplyState;
    }

    public void setIMApplyState(Integer IMApplyState) {
        this.IMApplyState = IMApplyState;
    }

    public String getIMVoluntimeAppKey() {
        return IMVoluntimeAppKey;
    }

    public void setIMVoluntimeAppKey(String IMVoluntimeAppKey) {
        this.IMVoluntimeAppKey = IMVoluntimeAppKey;
    }

    public String getIMCompanyAppKey() {
        return IMCompanyAppKey;
    }

    public void setIMCompanyAppKey(String IMCompanyAppKey) {
        this.IMCompanyAppKey = IMCompanyAppKey;
    }

}
