/*
 * Holds the ID and name of a user shown in a comment, each with a getter and setter. The two IM
 * fields have getters only.
 */
package com.dratenex.ygsj.model.timeline;

/**
 * 评论中的用户。IMUserID / IMUserName are never set, so their getters return null.
 */
public class TimelineUserModel {
    private String UserID;
    private String UserName;
    private String IMUserID;
    private String IMUserName;

    public String getUserID() { return UserID; }
    public void setUserID(String userID) { UserID = userID; }

    public String getUserName() { return UserName; }
    public void setUserName(String userName) { UserName = userName; }

    public String getIMUserID() { return IMUserID; }

    public String getIMUserName() { return IMUserName; }
}
