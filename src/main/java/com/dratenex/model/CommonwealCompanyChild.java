/*
 * Holds one company-child record and turns it into one of two write forms for SQLite: a positional
 * Object[] or a ContentValues keyed by column name. Both forms use the seven columns of the
 * CommonwealCompanyChild table that DBHelper creates.
 */
package com.dratenex.model;

import android.content.ContentValues;

public class CommonwealCompanyChild {
	private String CompanyID;
	private String ChildID;
	private String CompanyCode;
	private String CompanyName;
	private String TitleImage;
	/**
	 * Primitive, so a coordinate that was never set is 0.0, not null, in both the array and the
	 * ContentValues.
	 */
	private double Longitude;
	private double Latitude;

	public String getChildID() {
		return ChildID;
	}

	public void setChildID(String childID) {
		this.ChildID = childID;
	}

	public String getCompanyID() {
		return CompanyID;
	}

	public void setCompanyID(String companyID) {
		this.CompanyID = companyID;
	}

	public String getCompanyCode() {
		return CompanyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.CompanyCode = companyCode;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		this.CompanyName = companyName;
	}

	public String getTitleImage() {
		return TitleImage;
	}

	public void setTitleImage(String titleImage) {
		this.TitleImage = titleImage;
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
	 * Order ChildID, CompanyID, CompanyCode, CompanyName, TitleImage, Longitude, Latitude matches
	 * the table's columns; reordering either side puts values into the wrong columns.
	 */
	public Object[] toArray() {
		return new Object[]{ this.ChildID,
				this.CompanyID,
				this.CompanyCode,
				this.CompanyName,
				this.TitleImage,
				this.Longitude,
				this.Latitude};
	}
	
	/**
	 * Keys are the table's column names; unset strings are stored as null, while the coordinates
	 * are always present.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("ChildID", this.ChildID);
		cv.put("CompanyID", this.CompanyID);
		cv.put("CompanyCode", this.CompanyCode);
		cv.put("CompanyName", this.CompanyName);
		cv.put("TitleImage", this.TitleImage);
		cv.put("Longitude", this.Longitude);
		cv.put("Latitude", this.Latitude);
		return cv;
	}
}
