/*
 * Carries an error text and an integer ErrorType, with only getters and setters and no export
 * methods.
 */
package com.dratenex.ygsj.model;

public class ErrorMessageModel
{
    private String ErrorInfo;
    private int ErrorType;//0:弹窗错误信息，不用退出系统，1:需要退出系统

    public String getErrorInfo()
    {
        return ErrorInfo;
    }
    public void setErrorInfo(String errorInfo)
    {
        ErrorInfo = errorInfo;
    }

    public int getErrorType(){return ErrorType;}
    public void setErrorType(int errorType){ErrorType = errorType;}
}
