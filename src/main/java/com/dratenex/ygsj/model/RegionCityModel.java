/*
 * Holds one city-level region record with the same ten fields as the hot-city and country models:
 * IDs, level, names, pinyin forms, capital flag, coordinates and sort order. The record can be
 * exported as a positional array or as a ContentValues map keyed by field name.
 */
package com.dratenex.ygsj.model;

import android.content.ContentValues;

/**
 * 区域信息-城市
 */

public class RegionCityModel {

    /**
     * RegionID and ParentID are boxed, so a top-level record can carry a null parent. No check
     * here ties ParentID to any existing RegionID.
     */
    private Integer RegionID;
    private Integer ParentID;
    private Integer RegionLevel;
    private String RegionName;
    private String JianPin;
    private String PinYin;
    private Integer IsCapital;
    /**
     * Longitude and Latitude default to 0.0, unlike the boxed fields, which default to null.
     */
    private double Longitude;
    private double Latitude;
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
     * Returns a new array of ten elements in declaration order: ID at index 0, name at 3, pinyin
     * at 5, coordinates as Doubles at 7 and 8, and sort order at 9.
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
     * Keys match the field names exactly, and all ten are written on every call. Unset Integer
     * fields become null values, while the coordinates are boxed to Double.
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
