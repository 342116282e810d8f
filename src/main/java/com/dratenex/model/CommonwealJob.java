/*
 * Holds one job record, made of three IDs and a name, and flattens it into either a positional
 * Object[] or a ContentValues keyed by column name.
 */
package com.dratenex.model;

import android.content.ContentValues;

public class CommonwealJob {
	private String InfoID;
	private String CompanyID;
	private String ChildID;
	private String JobName;

	public String getInfoID() {
		return InfoID;
	}

	public void setInfoID(String infoID) {
		this.InfoID = infoID;
	}

	public String getCompanyID() {
		return CompanyID;
	}

	public void setCompanyID(String companyID) {
		this.CompanyID = companyID;
	}

	public String getChildID() {
		return ChildID;
	}

	public void setChildID(String childID) {
		this.ChildID = childID;
	}
	
	public String getJobName() {
		return JobName;
	}

	public void setJobName(String jobName) {
		this.JobName = jobName;
	}

	/**
	 * Positional order InfoID, CompanyID, ChildID, JobName; any insert that binds this array
	 * depends on it.
	 */
	public Object[] toArray() {
		return new Object[]{ this.InfoID,
				this.CompanyID,
				this.ChildID,
				this.JobName};
	}
	
	/**
	 * Keys repeat the field names exactly; unset fields are stored as null.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("InfoID", this.InfoID);
		cv.put("CompanyID", this.CompanyID);
		cv.put("ChildID", this.ChildID);
		cv.put("JobName", this.JobName);
		return cv;
	}
}
