package com.dratenex.ygsj.model.timeline;

/**
 * 点赞用户。IMUserID / IMUserName are never set by the loaders, so their getters return null.
 */
public class TimelinePraiseModel {
    private String UserID;
    private String UserNickname;
    private String IMUserID;
    private String IMUserName;

    public String getUserID() { return UserID; }
    public void setUserID(String userID) { UserID = userID; }

    public String getUserNickname() { return UserNickname; }
    public void setUserNickname(String userNickname) { UserNickname = userNickname; }

    public String getIMUserID() { return IMUserID; }

    public String getIMUserName() { return IMUserName; }
}
