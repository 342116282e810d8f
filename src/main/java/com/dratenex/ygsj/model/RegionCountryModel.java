/*
 * Holds one country-level region record with the same ten fields and export methods as the city
 * models. Values are stored as given, with no check on level, parent or coordinates.
 */
package com.dratenex.ygsj.model;

import android.content.ContentValues;

/**
 * 区域信息-国家级
 */

public class RegionCountryModel {

    /**
     * The IDs and the level are Integer, so comparing one with an int before it is set unboxes
     * null and throws NullPointerException.
     */
    private Integer RegionID;
    private Integer ParentID;
    private Integer RegionLevel;
    private String RegionName;
    private String JianPin;
    private String PinYin;
    private Integer IsCapital;
    private double Longitude;
    private double Latitude;
    /**
     * ThisOrder is a stored sort key only. No comparator or sorting is defined in this class.
     */
    private Integer ThisOrder;

    /**
     * 区域编号
     */
    public Integer getRegionID() {
        return RegionID;
    }

    public void setRegionID(Integer regionID) {
        this.RegionID = regionID;
    }

    /**
     * 父级区域编号
     */
    public Integer getParentID() {
        return ParentID;
    }

    public void setParentID(Integer parentID) {
        this.ParentID = parentID;
    }

    /**
     * 区域等级
     */
    public Integer getRegionLevel() {
        return RegionLevel;
    }

    public void setRegionLevel(Integer regionLevel) {
        this.RegionLevel = regionLevel;
    }

    /**
     * 区域名称
     */
    public String getRegionName() {
        return RegionName;
    }

    public void setRegionName(String regionName) {
        this.RegionName = regionName;
    }

    /**
     * 区域名字首字母
     */
    public String getJianPin() {
        return JianPin;
    }

    public void setJianPin(String jianPin) {
        this.JianPin = jianPin;
    }

    /**
     * 拼音
     */
    public String getPinYin() {
        return PinYin;
    }

    public void setPinYin(String pinYin) {
        this.PinYin = pinYin;
    }

    /**
     * 是否直辖市
     */
    public Integer getIsCapital() {
        return IsCapital;
    }

    public void setIsCapital(Integer isCapital) {
        this.IsCapital = isCapital;
    }

    /**
     * 经度
     */
    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        this.Longitude = longitude;
    }

    /**
     * 纬度
     */
    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        this.Latitude = latitude;
    }

    /**
     * 排序级别
     */
    public Integer getThisOrder() {
        return ThisOrder;
    }

    public void setThisOrder(Integer thisOrder) {
        this.ThisOrder = thisOrder;
    }

    /**
     * Returns a new 10-element array in declaration order. Primitive coordinates are boxed to
     * Double, and unset Integer fields appear as null.
     */
    public Object[] toArray() {
        Object ret[] = new Object[]{
                RegionID,
                ParentID,
                RegionLevel,
                RegionName,
                JianPin,
                PinYin,
                IsCapital,
                Longitude,
                Latitude,
                ThisOrder
        };
        return ret;
    }

    /**
     * Every field is written under its own name, giving ten entries per call. A null Integer stays
     * in the map as a null value rather than being left out.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("RegionID", RegionID);
        cv.put("ParentID", ParentID);
        cv.put("RegionLevel", RegionLevel);
        cv.put("RegionName", RegionName);
        cv.put("JianPin", JianPin);
        cv.put("PinYin", PinYin);
        cv.put("IsCapital", IsCapital);
        cv.put("Longitude", Longitude);
        cv.put("Latitude", Latitude);
        cv.put("ThisOrder", ThisOrder);
        return cv;
    }
}
