// Stand-in for the Baidu map SDK's Marker (a point overlay; the app keeps ids in its title).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    /**
     * These are fixed when the marker is built, whereas the SDK's Marker can change them with
     * setPosition, setIcon and setDraggable.
     */
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private String title;
    private Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable) {
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
        this.draggable = draggable;
    }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public Bundle getExtraInfo() { return extraInfo; }

    public void setExtraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; }

    public BitmapDescriptor getIcon() { return icon; }

    public boolean isDraggable() { return draggable; }
}
