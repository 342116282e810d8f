/*
 * Holds a conversation contact: IM account fields, friend and company flags, user identity, names,
 * head image and a last-conversation time, plus a numeric ID. It offers two positional exports
 * that hold the same eleven values in different orders. Both leave out ID and LastConversateTime,
 * and there is no ContentValues export.
 */
package com.dratenex.ygsj.model;

public class IMConversationModel
{
    /**
     * Not included in either array, so it is reachable only through its getter and setter.
     */
    private Integer ID;
    private String IMUserID;
    private String IMUserName;
    private String IMAppKey;
    private Integer IsFriend;//是否是我的好友，0：不是我的好友，1：是我的好友
    private Integer IsCompany;//0:个人好友，1：企业好友
    private String CompanyID;
    private String UserID;
    private String LoginName;
    private String Nickname;//昵称
    private String UserName;//真实姓名
    private String HeadImage;
    /**
     * Stored as a String and, like ID, absent from both arrays.
     */
    private String LastConversateTime;

    public Integer getID() {
        return ID;
    }

    public void setID(Integer id) {
        this.ID = id;
    }

    public String getIMUserID()
    {
        return IMUserID;
    }
    public void setIMUserID(String iMUserID)
    {
        IMUserID=iMUserID;
    }

    public String getIMUserName(){return IMUserName;}
    public void setIMUserName(String iMUserName){IMUserName = iMUserName;}

    public String getIMAppKey()
    {
        return IMAppKey;
    }
    public void setIMAppKey(String iMAppKey)
    {
        IMAppKey=iMAppKey;
    }

    public Integer getIsFriend(){return IsFriend;}
    public void setIsFriend(Integer isFriend){IsFriend = isFriend;}

    public Integer getIsCompany(){return IsCompany;}
    public void setIsCompany(Integer isCompany){IsCompany = isCompany;}

    public String getUserID(){return UserID;}
    public void setUserID(String userID){UserID=userID;}

    public String getCompanyID(){return CompanyID;}
    public void setCompanyID(String companyID){CompanyID=companyID;}

    public String getLoginName(){return LoginName;}
    public void setLoginName(String loginName){LoginName = loginName;}

    public String getNickname(){return Nickname;}
    public void setNickname(String nickname){Nickname = nickname;}

    public String getUserName(){return UserName;}
    public void setUserName(String userName){UserName=userName;}

    public String getHeadImage(){return HeadImage;}
    public void setHeadImage(String headImage){HeadImage = headImage;}

    public String getLastConversateTime(){return LastConversateTime;}
    public void setLastConversateTime(String lastConversateTime){LastConversateTime = lastConversateTime;}

    /**
     * UserID sits at index 5 and CompanyID at index 6, followed by LoginName through HeadImage at
     * indexes 7 to 10.
     */
    public Object[] toArray(){
        return new Object[] { IMUserID, IMUserName, IMAppKey, IsFriend, IsCompany, UserID, CompanyID, LoginName, Nickname, UserName, HeadImage};
    }

    /**
     * Holds the same values as toArray, but UserID moves to the last index, 10. CompanyID
     * therefore shifts to index 5, and LoginName through HeadImage to indexes 6 to 9.
     */
    public Object[] toArrayLastID(){
        return new Object[] { IMUserID, IMUserName, IMAppKey, IsFriend, IsCompany, CompanyID, LoginName, Nickname, UserName, HeadImage, UserID};
    }


}
