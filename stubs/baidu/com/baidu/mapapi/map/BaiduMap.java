// Stand-in for the Baidu map SDK's BaiduMap: draws nothing, keeps what the app sets; perform* hooks play the user.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapTouchListener { void onTouch(MotionEvent event); }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap snapshot); }

    final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) { this.view = view; }

    public void setMapType(int type) { mapType = type; }

    public int getMapType() { return mapType; }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setMyLocationConfigeration(MyLocationConfiguration config) { myLocationConfiguration = config; }

    public void setMyLocationData(MyLocationData data) { myLocationData = data; }

    public MyLocationData getLocationData() { return myLocationData; }

    public float getMaxZoomLevel() { return 21; }

    public float getMinZoomLevel() { return 3; }

    public MapStatus getMapStatus() { return status; }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) status = update.applyTo(status, getMinZoomLevel(), getMaxZoomLevel());
    }

    /** Applies at once: nothing is animated. */
    public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }

    public Projection getProjection() { return new Projection(this); }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) { overlays.remove(overlay); }

    /** Test accessor: the overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() { return new ArrayList<>(overlays); }

    /** Test accessor: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : overlays) if (o instanceof Marker) markers.add((Marker) o);
        return markers;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay o : overlays) o.map = null;
        overlays.clear();
        hideInfoWindow();
    }

    /** Its view becomes a child of the MapView (at the top left), so that its texts and clicks can be found. */
    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        View v = window == null ? null : window.getView();
        if (v != null && v.getParent() == null) view.addView(v);
    }

    public void hideInfoWindow() {
        View v = infoWindow == null ? null : infoWindow.getView();
        if (v != null && v.getParent() == view) view.removeView(v);
        infoWindow = null;
    }

    /** Test accessor: the info window shown, or null. */
    public InfoWindow getInfoWindow() { return infoWindow; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }

    public void setOnMapTouchListener(OnMapTouchListener l) { mapTouchListener = l; }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) { statusChangeListener = l; }

    /** Calls back on the main looper with a small plain bitmap (nothing is rendered). */
    public void snapshotScope(Rect rect, final SnapshotReadyCallback callback) {
        int w = rect == null ? 64 : Math.max(1, Math.min(64, rect.width()));
        int h = rect == null ? 64 : Math.max(1, Math.min(64, rect.height()));
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSnapshotReady(bitmap));
    }

    /** Test hook: a tap on a marker of this map; returns the listener's answer (false without one). */
    public boolean performMarkerClick(Marker marker) {
        if (!overlays.contains(marker)) throw new IllegalArgumentException("marker is not on this map");
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Test hook: a tap on the map (not on a marker or POI). */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** Test hook: a gesture moves the map to the given status; the status-change listener sees start, change and finish. */
    public void performMapStatusChange(MapStatus newStatus) {
        MapStatus from = status;
        status = MapStatusUpdateFactory.newMapStatus(newStatus).applyTo(status, getMinZoomLevel(), getMaxZoomLevel());
        OnMapStatusChangeListener l = statusChangeListener;
        if (l == null) return;
        l.onMapStatusChangeStart(from, OnMapStatusChangeListener.REASON_GESTURE);
        l.onMapStatusChangeStart(from);
        l.onMapStatusChange(status);
        l.onMapStatusChangeFinish(status);
    }
}
