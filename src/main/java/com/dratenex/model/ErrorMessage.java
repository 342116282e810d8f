/*
 * Carries an error's text and an integer type code; an unset type code reads as 0.
 */
package com.dratenex.model;

public class ErrorMessage {

	private String ErrorInfo;
	private int ErrorType;

	public String getErrorInfo() {
		return ErrorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.ErrorInfo = errorInfo;
	}

	public int getErrorType() {
		return ErrorType;
	}

	public void setErrorType(int errorType) {
		this.ErrorType = errorType;
	}
}
