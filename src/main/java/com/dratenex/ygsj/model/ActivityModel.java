/*
 * Holds one activity record as plain fields and exposes it in two shapes: a positional Object
 * array from toArray and a ContentValues map from toContentValues, whose keys are the field names.
 * Setters store values as given with no checks. Either export therefore reflects whatever was last
 * set, including nulls for unset String and Integer fields and 0.0 for unset coordinates.
 */
package com.dratenex.ygsj.model;

import android.content.ContentValues;

public class ActivityModel
{
    private String ActivityID;
    private String ActivityName;
    private String TitleImage;
    private String CompanyID;
    private String CompanyName;
    private String ChildID;
    private double Longitude;
    private double Latitude;
    /**
     * Boxed Integer rather than int, so an activity whose type was never set stays null instead of
     * 0.
     */
    private Integer ActivityType;

    public String getActivityID()
    {
        return ActivityID;
    }
    public void setActivityID(String activityID)
    {
        ActivityID=activityID;
    }

    public Integer getActivityType(){return ActivityType;}
    public void setActivityType(Integer activityType){ActivityType = activityType;}

    public String getActivityName()
    {
        return ActivityName;
    }
    public void setActivityName(String activityName)
    {
        ActivityName=activityName;
    }

    public String getTitleImage(){return TitleImage;}
    public void setTitleImage(String titleImage){TitleImage = titleImage;}

    public String getCompanyID()
    {
        return CompanyID;
    }
    public void setCompanyID(String companyID)
    {
        CompanyID = companyID;
    }

    public String getCompanyName()
    {
        return CompanyName;
    }
    public void setCompanyName(String companyName)
    {
        CompanyName = companyName;
    }

    public String getChildID()
    {
        return ChildID;
    }
    public void setChildID(String childID)
    {
        ChildID = childID;
    }

    public double getLongitude(){return Longitude;}
    public void setLongitude(double longitude){Longitude=longitude;}

    public double getLatitude(){return Latitude;}
    public void setLatitude(double latitude){Latitude=latitude;}

    /**
     * Positions are fixed and differ from declaration order: ActivityType is second, right after
     * ActivityID. A caller reading the array by index must follow this sequence; for example,
     * index 7 is Longitude and index 8 is Latitude.
     */
    public Object[] toArray(){
        return new Object[] { ActivityID, ActivityType, ActivityName, TitleImage, CompanyID, CompanyName, ChildID, Longitude, Latitude};
    }

    /**
     * Each key equals its field name, and the two coordinates are boxed to Double.
     */
    public ContentValues toContentValues(){
        ContentValues conventValues = new ContentValues();
        conventValues.put("ActivityID",ActivityID);
        conventValues.put("ActivityType", ActivityType);
        conventValues.put("ActivityName",ActivityName);
        conventValues.put("TitleImage", TitleImage);
        conventValues.put("CompanyID",CompanyID);
        conventValues.put("CompanyName",CompanyName);
        conventValues.put("ChildID",ChildID);
        conventValues.put("Longitude",Longitude);
        conventValues.put("Latitude",Latitude);

        return conventValues;
    }
}
