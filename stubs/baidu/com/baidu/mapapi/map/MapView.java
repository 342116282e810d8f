// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout holding one BaiduMap; draws no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private boolean zoomControlsShown = true, scaleControlShown = true, resumed, destroyed;

    public MapView(Context context) { super(context); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public BaiduMap getMap() { return map; }

    /**
     * Both show methods only store a flag here, whereas the SDK's MapView shows or hides its zoom
     * buttons and scale bar.
     */
    public void showZoomControls(boolean show) { zoomControlsShown = show; }

    public void showScaleControl(boolean show) { scaleControlShown = show; }

    public void onResume() { resumed = true; }

    public void onPause() { resumed = false; }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
    }

    /** Test accessors. */
    public boolean isZoomControlsShown() { return zoomControlsShown; }

    public boolean isScaleControlShown() { return scaleControlShown; }

    public boolean isMapResumed() { return resumed; }

    public boolean isMapDestroyed() { return destroyed; }
}
