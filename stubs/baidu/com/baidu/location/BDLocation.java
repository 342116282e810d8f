// Stand-in for the Baidu location SDK's BDLocation (one fix, or a failed one: locType 62, lat/lng 4.9E-324).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeCriteriaException;
    double latitude = Double.MIN_VALUE, longitude = Double.MIN_VALUE;
    /**
     * readLocation never sets direction, speed or satelliteNumber, so in this stub they read 0
     * even on a GPS-typed fix, unlike the SDK.
     */
    float radius, direction, speed;
    boolean hasRadius;
    int satelliteNumber;
    String time, province, city, district, addrStr, locationDescribe;

    public int getLocType() { return locType; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getTime() { return time; }

    public boolean hasRadius() { return hasRadius; }

    public float getRadius() { return radius; }

    public float getDerect() { return direction; }

    public float getSpeed() { return speed; }

    public int getSatelliteNumber() { return satelliteNumber; }

    public String getAddrStr() { return addrStr; }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    public String getDistrict() { return district; }

    public String getLocationDescribe() { return locationDescribe; }
}
