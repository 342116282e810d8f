/*
 * Holds one city region row and converts it to a seven-element Object[] or a ContentValues keyed
 * by column name, laid out like the RegionCity table in DBHelper. The IDs, level and capital flag
 * are boxed Integers and may be null. The coordinates are primitive doubles that default to 0.0.
 */
package com.dratenex.model;

import android.content.ContentValues;

public class RegionCity {
	private Integer RegionID;
	private Integer ParentID;
	private Integer RegionLevel;
	private String RegionName;
	/**
	 * Boxed Integer stored as given; no value range is enforced here.
	 */
	private Integer IsCapital;
	private double Longitude;
	private double Latitude;

	public Integer getRegionID() {
		return RegionID;
	}

	public void setRegionID(Integer regionID) {
		this.RegionID = regionID;
	}

	public Integer getParentID() {
		return ParentID;
	}

	public void setParentID(Integer parentID) {
		this.ParentID = parentID;
	}

	public Integer getRegionLevel() {
		return RegionLevel;
	}

	public void setRegionLevel(Integer regionLevel) {
		this.RegionLevel = regionLevel;
	}

	public String getRegionName() {
		return RegionName;
	}

	public void setRegionName(String regionName) {
		this.RegionName = regionName;
	}

	public Integer getIsCapital() {
		return IsCapital;
	}

	public void setIsCapital(Integer isCapital) {
		this.IsCapital = isCapital;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		this.Longitude = longitude;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		this.Latitude = latitude;
	}

	/**
	 * Order RegionID, ParentID, RegionLevel, RegionName, IsCapital, Longitude, Latitude matches
	 * the table's columns and must stay in step with them.
	 */
	public Object[] toArray() {
		return new Object[]{ this.RegionID,
				this.ParentID,
				this.RegionLevel,
				this.RegionName,
				this.IsCapital,
				this.Longitude,
				this.Latitude};
	}
	
	/**
	 * Null Integer or String fields go in as null values; the two doubles always carry a number.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("RegionID", this.RegionID);
		cv.put("ParentID", this.ParentID);
		cv.put("RegionLevel", this.RegionLevel);
		cv.put("RegionName", this.RegionName);
		cv.put("IsCapital", this.IsCapital);
		cv.put("Longitude", this.Longitude);
		cv.put("Latitude", this.Latitude);
		return cv;
	}

}
