/*
 * Carries three domain strings and hands them out as a positional array through toArray.
 */
package com.dratenex.ygsj.model;

public class ServerDomainModel {
    private String CodeDomain;
    private String ImgDomain;
    private String MobileDomain;

    public String getCodeDomain() {
        return CodeDomain;
    }

    public void setCodeDomain(String codeDomain) {
        CodeDomain = codeDomain;
    }

    public String getImgDomain() {
        return ImgDomain;
    }

    public void setImgDomain(String imgDomain) {
        ImgDomain = imgDomain;
    }

    public String getMobileDomain() {
        return MobileDomain;
    }

    public void setMobileDomain(String mobileDomain) {
        MobileDomain = mobileDomain;
    }

    /**
     * The order is CodeDomain, ImgDomain, MobileDomain, and any field that was never set appears
     * as a null entry.
     */
    public Object[] toArray(){

        Object[] bindArgs = {CodeDomain, ImgDomain,MobileDomain};

        return bindArgs;
    }
}
