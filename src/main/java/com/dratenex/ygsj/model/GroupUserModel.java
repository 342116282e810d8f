/*
 * Holds one member entry of a group: the group and user IDs, UserType, VolunteerCode, HeadImage,
 * Nickname and JoinTime. It exports them as a seven-element array or as ContentValues keyed by
 * field name, both in declaration order.
 */
package com.dratenex.ygsj.model;

import android.content.ContentValues;

public class GroupUserModel
{
    private String GroupID;
    private String UserID;
    private Integer UserType;
    private String VolunteerCode;
    private String HeadImage;
    private String Nickname;
    /**
     * Kept as a String, so its format is whatever the setter received; nothing here parses it.
     */
    private String JoinTime;

    public String getGroupID()
    {
        return GroupID;
    }
    public void setGroupID(String groupID)
    {
        GroupID=groupID;
    }

    public String getUserID()
    {
        return UserID;
    }
    public void setUserID(String userID)
    {
        UserID=userID;
    }

    public Integer getUserType(){return UserType;}
    public void setUserType(Integer userType){UserType = userType;}

    public String getVolunteerCode(){return VolunteerCode;}
    public void setVolunteerCode(String volunteerCode){VolunteerCode=volunteerCode;}

    public String getHeadImage(){return HeadImage;}
    public void setHeadImage(String headImage){HeadImage = headImage;}

    public String getNickname(){return Nickname;}
    public void setNickname(String nickname){Nickname = nickname;}

    public String getJoinTime(){return JoinTime;}
    public void setJoinTime(String joinTime){JoinTime=joinTime;}

    /**
     * GroupID is index 0 and JoinTime index 6, the same order used in toContentValues.
     */
    public Object[] toArray(){
        return new Object[] { GroupID, UserID, UserType, VolunteerCode, HeadImage, Nickname, JoinTime};
    }

    /**
     * UserType is the only numeric entry; every other value is a String and may be null.
     */
    public ContentValues toContentValues(){

        ContentValues conventValues = new ContentValues();
        conventValues.put("GroupID",GroupID);
        conventValues.put("UserID", UserID);
        conventValues.put("UserType",UserType);
        conventValues.put("VolunteerCode", VolunteerCode);
        conventValues.put("HeadImage",HeadImage);
        conventValues.put("Nickname",Nickname);
        conventValues.put("JoinTime",JoinTime);

        return conventValues;
    }
}
