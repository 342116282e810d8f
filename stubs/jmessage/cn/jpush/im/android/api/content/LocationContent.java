// Stand-in for JMessage's LocationContent (getters return Number, as in the SDK).
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public class LocationContent extends MessageContent {
    private final double latitude, longitude;
    private final int scale;
    private final String address;

    public LocationContent(double latitude, double longitude, int scale, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.scale = scale;
        this.address = address;
    }

    public Number getLatitude() { return latitude; }

    public Number getLongitude() { return longitude; }

    public Number getScale() { return scale; }

    public String getAddress() { return address; }

    @Override
    public ContentType getContentType() { return ContentType.location; }
}
