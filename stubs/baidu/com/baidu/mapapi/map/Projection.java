// Stand-in for the Baidu map SDK's Projection: linear around the map centre, 360/(256*2^zoom) degrees a pixel.
package com.baidu.mapapi.map;

import android.graphics.Point;
import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) { this.map = map; }

    /**
     * Latitude scales linearly here, unlike the SDK's Mercator map, so points far from the centre
     * land elsewhere.
     */
    private double degPerPx() { return 360.0 / (256.0 * Math.pow(2, map.getMapStatus().zoom)); }

    public Point toScreenLocation(LatLng ll) {
        LatLng c = map.getMapStatus().target;
        double d = degPerPx();
        return new Point((int) Math.round(map.view.getWidth() / 2.0 + (ll.longitude - c.longitude) / d),
                (int) Math.round(map.view.getHeight() / 2.0 - (ll.latitude - c.latitude) / d));
    }

    public LatLng fromScreenLocation(Point p) {
        LatLng c = map.getMapStatus().target;
        double d = degPerPx();
        return new LatLng(c.latitude - (p.y - map.view.getHeight() / 2.0) * d,
                c.longitude + (p.x - map.view.getWidth() / 2.0) * d);
    }
}
