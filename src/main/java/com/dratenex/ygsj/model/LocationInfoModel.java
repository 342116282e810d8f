/*
 * Holds one location fix as plain mutable fields: fix type and time, coordinates, accuracy radius,
 * heading, speed, satellite count, address text, nearby POI text, province, city and district
 * names, and two region ID and name pairs. Each getter returns its field and each setter
 * overwrites it without checks, so calls can come in any order and an unset field keeps its Java
 * default. toArray is the only method that reads every field together, flattening them into an
 * array with fixed positions.
 */
package com.dratenex.ygsj.model;

/**
 * 定位信息实体
 *
 */

public class LocationInfoModel {

    /**
     * Every field here is a primitive or a String, so a fresh instance reads 0, 0.0, false or
     * null. A location type of 0 cannot be told apart from one that was never set.
     */
    private int LocType;
    private String LocTime;

    /**
     * Coordinates are doubles with no range check. An unfilled record reports longitude and
     * latitude 0.0, which is a valid point, so callers cannot treat 0 as a missing marker without
     * extra state.
     */
    private double Longitude;
    private double Latitude;

    /**
     * HasRadius and Radius are independent fields. Nothing here clears Radius when HasRadius is
     * false, so readers should check the flag before using the value.
     */
    private boolean HasRadius;
    private float Radius;
    private float Direction;
    private float Speed;
    private int SatelliteNumber;

    private String AddrStr;
    /**
     * HasPoi works the same way for Poi: the flag and the text are set separately and are never
     * checked against each other.
     */
    private boolean HasPoi;
    private String Poi;

    private String Province;
    private String City;
    private String District;

    /**
     * Region IDs are int rather than Integer, so an unset ID reads 0 instead of null, unlike the
     * boxed IDs in the region model classes.
     */
    private int ProvinceRegionID;
    private String ProvinceRegionName;

    private int CityRegionID;
    private String CityRegionName;

    /**
     * 定位类型
     */
    public int getLocType() {
        return LocType;
    }

    public void setLocType(int locType) {
        this.LocType = locType;
    }

    /**
     * 时间
     */
    public String getLocTime() {
        return LocTime;
    }

    public void setLocTime(String locTime) {
        this.LocTime = locTime;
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
     * 是否有半径
     */
    public boolean isHasRadius() {
        return HasRadius;
    }

    public void setHasRadius(boolean hasRadius) {
        this.HasRadius = hasRadius;
    }

    /**
     * 半径
     */
    public float getRadius() {
        return Radius;
    }

    public void setRadius(float radius) {
        this.Radius = radius;
    }

    /**
     * 运动方向
     */
    public float getDirection() {
        return Direction;
    }

    public void setDirection(float direction) {
        this.Direction = direction;
    }

    /**
     * 速度
     */
    public float getSpeed() {
        return Speed;
    }

    public void setSpeed(float speed) {
        this.Speed = speed;
    }

    /**
     * 卫星数量
     */
    public int getSatelliteNumber() {
        return SatelliteNumber;
    }

    public void setSatelliteNumber(int satelliteNumber) {
        this.SatelliteNumber = satelliteNumber;
    }

    /**
     * 详细地址信息
     */
    public String getAddrStr() {
        return AddrStr;
    }

    public void setAddrStr(String addrStr) {
        this.AddrStr = addrStr;
    }

    /**
     * 是否有周边POI信息
     */
    public boolean isHasPoi() {
        return HasPoi;
    }

    public void setHasPoi(boolean hasPoi) {
        this.HasPoi = hasPoi;
    }

    /**
     * 地址周边POI信息
     */
    public String getPoi() {
        return Poi;
    }

    public void setPoi(String poi) {
        this.Poi = poi;
    }

    /**
     * 省份
     */
    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        this.Province = province;
    }

    /**
     * 城市
     */
    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        this.City = city;
    }

    /**
     * 区县
     */
    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        this.District = district;
    }

    /**
     * 省级区域编号
     */
    public int getProvinceRegionID() {
        return ProvinceRegionID;
    }

    public void setProvinceRegionID(int provinceRegionID) {
        this.ProvinceRegionID = provinceRegionID;
    }

    /**
     * 省级区域名称
     */
    public String getProvinceRegionName() {
        return ProvinceRegionName;
    }

    public void setProvinceRegionName(String provinceRegionName) {
        this.ProvinceRegionName = provinceRegionName;
    }

    /**
     * 地级市区域编号
     */
    public int getCityRegionID() {
        return CityRegionID;
    }

    public void setCityRegionID(int cityRegionID) {
        this.CityRegionID = cityRegionID;
    }

    /**
     * 地级市区域名称
     */
    public String getCityRegionName() {
        return CityRegionName;
    }

    public void setCityRegionName(String cityRegionName) {
        this.CityRegionName = cityRegionName;
    }

    /**
     * Returns a new 19-element array in the order of the literal: type, time, longitude, latitude,
     * hasRadius, radius, direction, speed, satellites, address, hasPoi, poi, province, city,
     * district, province ID, province name, city ID, city name. Primitives are autoboxed, so index
     * 0 holds an Integer, index 2 a Double and index 4 a Boolean. Any code that reads by position
     * depends on this order.
     */
    public Object[] toArray() {
        Object ret[] = new Object[]{
                LocType,
                LocTime,
                Longitude,
                Latitude,
                HasRadius,
                Radius,
                Direction,
                Speed,
                SatelliteNumber,
                AddrStr,
                HasPoi,
                Poi,
                Province,
                City,
                District,
                ProvinceRegionID,
                ProvinceRegionName,
                CityRegionID,
                CityRegionName
        };
        return ret;
    }


}
