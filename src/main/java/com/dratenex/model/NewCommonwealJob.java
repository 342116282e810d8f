/*
 * Wraps one job ID and exposes it as a one-element Object[], matching the single JobID column of
 * the NewCommonwealJob table.
 */
package com.dratenex.model;

public class NewCommonwealJob {

	private String JobID;

	public String getJobID() {
		return JobID;
	}

	public void setJobID(String jobID) {
		this.JobID = jobID;
	}

	public Object[] toArray() {
		return new Object[]{ this.JobID};
	}

}
