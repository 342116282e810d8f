/*
 * Holds one region row (ID, parent ID, level, names, capital flag, coordinates and sort order) and
 * flattens it two ways: toArray gives a positional array of all ten fields, and toContentValues
 * gives a map keyed by field name that carries eight of them. Values are only stored and read
 * here, and no field is checked or derived.
 */
package com.dratenex.ygsj.model;

import android.content.ContentValues;

public class RegionProvinceModel {
    private Integer RegionID;
    private Integer ParentID;
    private Integer RegionLevel;
    private String RegionName;
    private String JianPin;
    private String PinYin;
    private Integer IsCapital;
    /**
     * Longitude and Latitude are primitive doubles, so they read 0.0 when their setters were never
     * called, while the Integer fields read null.
     */
    private double Longitude;
    private double Latitude;
    private Integer ThisOrder;

    public Integer getRegionID() {
        return RegionID;
    }

    public void setRegionID(Integer regionID) {
        RegionID = regionID;
    }

    public Integer getParentID() {
        return ParentID;
    }

    public void setParentID(Integer parentID) {
        ParentID = parentID;
    }

    public Integer getRegionLevel() {
        return RegionLevel;
    }

    public void setRegionLevel(Integer regionLevel) {
        RegionLevel = regionLevel;
    }

    public String getRegionName() {
        return RegionName;
    }

    public String getJianPin() {
        return JianPin;
    }

    public void setJianPin(String jianPin) {
        JianPin = jianPin;
    }

    public String getPinYin() {
        return PinYin;
    }

    public void setPinYin(String pinYin) {
        PinYin = pinYin;
    }

    public void setRegionName(String regionName) {
        RegionName = regionName;
    }

    public Integer getIsCapital() {
        return IsCapital;
    }

    public void setIsCapital(Integer isCapital) {
        IsCapital = isCapital;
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

    public Integer getThisOrder() {
        return ThisOrder;
    }

    public void setThisOrder(Integer thisOrder) {
        ThisOrder = thisOrder;
    }

    /**
     * The initializer fixes the order, RegionID first and ThisOrder last. The two doubles are
     * autoboxed, and unset Integer fields stay null entries.
     */
    public Object[] toArray(){

        Object[] bindArgs = {RegionID, ParentID,RegionLevel,RegionName,JianPin,PinYin,IsCapital,Longitude,Latitude,ThisOrder};
        return bindArgs;
    }

    /**
     * Keys equal the field names. JianPin and PinYin are not put, so this map has eight keys where
     * toArray has ten elements.
     */
    public ContentValues toContentValues(){
        ContentValues cv = new ContentValues();
        cv.put("RegionID",RegionID);
        cv.put("ParentID",ParentID);
        cv.put("RegionLevel",RegionLevel);
        cv.put("RegionName",RegionName);
        cv.put("IsCapital",IsCapital);
        cv.put("Longitude",Longitude);
        cv.put("Latitude",Latitude);
        cv.put("ThisOrder",ThisOrder);
        return cv;
    }
}
