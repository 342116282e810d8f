// Stand-in for the Baidu map SDK's Overlay (anything added to a BaiduMap with addOverlay).
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;
    int zIndex;

    public int getZIndex() { return zIndex; }

    public void remove() {
        if (map != null) map.removeOverlay(this);
        map = null;
    }
}
