// Stand-in for the Baidu location SDK's LocationClientOption; only the scan span changes what the stand-in does.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private int scanSpan;
    /**
     * Only stored: fixes keep the property's coordinates unconverted, whereas the SDK reports them
     * in this coordinate type.
     */
    private String coorType = "gcj02";
    private LocationMode locationMode = LocationMode.Hight_Accuracy;

    public void setScanSpan(int ms) { scanSpan = ms; }

    public int getScanSpan() { return scanSpan; }

    public void setCoorType(String type) { coorType = type; }

    public String getCoorType() { return coorType; }

    public void setLocationMode(LocationMode mode) { locationMode = mode; }

    public LocationMode getLocationMode() { return locationMode; }

    public void setOpenGps(boolean b) {}

    public void setIsNeedAddress(boolean b) {}

    public void setIsNeedLocationDescribe(boolean b) {}

    public void setNeedDeviceDirect(boolean b) {}

    public void setLocationNotify(boolean b) {}

    public void setIgnoreKillProcess(boolean b) {}

    public void setIsNeedLocationPoiList(boolean b) {}

    public void SetIgnoreCacheException(boolean b) {}

    public void setEnableSimulateGps(boolean b) {}
}
