/*
 * Holds a group's ID, code, name, title image, UserType and NewMessageCount, and exports them as a
 * six-element array or as ContentValues keyed by field name. Both exports list the fields in
 * declaration order, and the setters apply no checks.
 */
package com.dratenex.ygsj.model;

import android.content.ContentValues;

public class GroupModel
{
    private String GroupID;
    private String GroupCode;
    private String GroupName;
    private String TitleImage;
    private Integer UserType;
    /**
     * Boxed Integer, so an unset count is null rather than 0 and is exported as null.
     */
    private Integer NewMessageCount;

    public String getGroupID()
    {
        return GroupID;
    }
    public void setGroupID(String groupID)
    {
        GroupID=groupID;
    }

    public String getGroupCode()
    {
        return GroupCode;
    }
    public void setGroupCode(String groupCode)
    {
        GroupCode=groupCode;
    }

    public String getGroupName(){return GroupName;}
    public void setGroupName(String groupName){GroupName = groupName;}

    public String getTitleImage(){return TitleImage;}
    public void setTitleImage(String titleImage){TitleImage = titleImage;}

    public Integer getUserType(){return UserType;}
    public void setUserType(Integer userType){UserType=userType;}

    public Integer getNewMessageCount(){return NewMessageCount;}
    public void setNewMessageCount(Integer newMessageCount){NewMessageCount=newMessageCount;}

    /**
     * Index order matches declaration order, from GroupID at 0 through NewMessageCount at 5.
     */
    public Object[] toArray(){
        return new Object[] { GroupID, GroupCode, GroupName, TitleImage, UserType, NewMessageCount};
    }

    /**
     * UserType and NewMessageCount go through the Integer overload of put, so nulls are kept as
     * null entries.
     */
    public ContentValues toContentValues(){

        ContentValues conventValues = new ContentValues();
        conventValues.put("GroupID",GroupID);
        conventValues.put("GroupCode", GroupCode);
        conventValues.put("GroupName",GroupName);
        conventValues.put("TitleImage", TitleImage);
        conventValues.put("UserType",UserType);
        conventValues.put("NewMessageCount",NewMessageCount);

        return conventValues;
    }
}
