/*
 * Holds one volunteer's identity, enterprise, party, skill, position and IM fields, and flattens
 * them for storage either as a positional array or as a ContentValues map keyed by field name.
 * toArray and toContentValues both cover all sixteen fields in the same order, so any change to
 * the field list has to be made in both.
 */
package com.dratenex.ygsj.model;

import android.content.ContentValues;

public class VolunteerModel {
    private String UserID;
    private String LoginName;
    private String UserName;
    private String Nickname;
    private String VolunteerCode;
    private String HeadImage;
    private String EnterpriseName;
    /**
     * PartyID is the only boxed Integer here and may be null. The coordinates are primitive
     * doubles and default to 0.0 when never set.
     */
    private Integer PartyID;
    private String PartyName;
    private String PartyNameShort;
    private String PartyImage;
    private String SkillTypeName;
    private double Longitude;
    private double Latitude;
    private String IMUserID;
    private String IMUserName;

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

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public String getVolunteerCode() {
        return VolunteerCode;
    }

    public void setVolunteerCode(String volunteerCode) {
        VolunteerCode = volunteerCode;
    }

    public String getHeadImage() {
        return HeadImage;
    }

    public void setHeadImage(String headImage) {
        HeadImage = headImage;
    }

    public String getEnterpriseName() {
        return EnterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        EnterpriseName = enterpriseName;
    }

    public Integer getPartyID() {
        return PartyID;
    }

    public void setPartyID(Integer partyID) {
        PartyID = partyID;
    }

    public String getPartyName() {
        return PartyName;
    }

    public void setPartyName(String partyName) {
        PartyName = partyName;
    }

    public String getPartyNameShort() {
        return PartyNameShort;
    }

    public void setPartyNameShort(String partyNameShort) {
        PartyNameShort = partyNameShort;
    }

    public String getPartyImage() {
        return PartyImage;
    }

    public void setPartyImage(String partyImage) {
        PartyImage = partyImage;
    }

    public String getSkillTypeName() {
        return SkillTypeName;
    }

    public void setSkillTypeName(String skillTypeName) {
        SkillTypeName = skillTypeName;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public String getIMUserID() {
        return IMUserID;
    }

    /**
     * this. is needed because the parameter has the same name as the field and shadows it.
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

    /**
     * The order is UserID, LoginName, UserName, Nickname, VolunteerCode, HeadImage and
     * EnterpriseName, then the four party fields, SkillTypeName, Longitude, Latitude, IMUserID and
     * IMUserName. The doubles are autoboxed, and unset fields stay null entries.
     */
    public Object[] toArray(){
        Object[] bindArgs = {UserID,LoginName,UserName,Nickname,VolunteerCode,HeadImage,EnterpriseName,
                PartyID,PartyName,PartyNameShort,PartyImage,SkillTypeName,Longitude,Latitude,IMUserID,IMUserName};
        return bindArgs;
    }

    /**
     * Each key is the field's own name. ContentValues keeps null fields as entries with a null
     * value instead of dropping them, so the map holds sixteen keys every time.
     */
    public ContentValues toContentValues(){
        ContentValues cv = new ContentValues();
        cv.put("UserID",UserID);
        cv.put("LoginName", LoginName);
        cv.put("UserName", UserName);
        cv.put("Nickname", Nickname);
        cv.put("VolunteerCode", VolunteerCode);
        cv.put("HeadImage", HeadImage);
        cv.put("EnterpriseName", EnterpriseName);
        cv.put("PartyID", PartyID);
        cv.put("PartyName", PartyName);
        cv.put("PartyNameShort", PartyNameShort);
        cv.put("PartyImage", PartyImage);
        cv.put("SkillTypeName", SkillTypeName);
        // The coordinates go in through put(String, Double), so an unset pair is written as 0.0,
        // not null.
        cv.put("Longitude",Longitude);
        cv.put("Latitude",Latitude);
        cv.put("IMUserID", IMUserID);
        cv.put("IMUserName", IMUserName);

        return cv;
    }
}
