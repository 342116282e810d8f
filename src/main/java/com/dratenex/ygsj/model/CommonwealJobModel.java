/*
 * Holds one job record as plain fields and exports it either as a positional Object array or as
 * ContentValues keyed by field name. Both exports list the eight fields in declaration order.
 * Setters store values unchecked.
 */
package com.dratenex.ygsj.model;

import android.content.ContentValues;

public class CommonwealJobModel
{
    private String JobID;
    private String JobName;
    private String TitleImage;
    private String CompanyID;
    private String CompanyName;
    private String ChildID;
    /**
     * Primitive double, so an unset coordinate reads as 0.0 rather than null in both exports.
     */
    private double Longitude;
    private double Latitude;

    public String getJobID()
    {
        return JobID;
    }
    public void setJobID(String jobID)
    {
        JobID=jobID;
    }

    public String getJobName()
    {
        return JobName;
    }
    public void setJobName(String jobName)
    {
        JobName=jobName;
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
     * Eight entries in declaration order, from JobID at index 0 to Latitude at index 7.
     */
    public Object[] toArray(){
        return new Object[] { JobID, JobName, TitleImage, CompanyID, CompanyName, ChildID, Longitude, Latitude};
    }

    /**
     * Keys are the field names, and unset String fields are put as null values.
     */
    public ContentValues toContentValues(){
        ContentValues conventValues = new ContentValues();
        conventValues.put("JobID",JobID);
        conventValues.put("JobName",JobName);
        conventValues.put("TitleImage", TitleImage);
        conventValues.put("CompanyID",CompanyID);
        conventValues.put("CompanyName",CompanyName);
        conventValues.put("ChildID",ChildID);
        conventValues.put("Longitude",Longitude);
        conventValues.put("Latitude",Latitude);

        return conventValues;
    }
}
