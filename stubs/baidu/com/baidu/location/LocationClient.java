// Stand-in for the Baidu location SDK's LocationClient: reports the position set in the system property baidu.location.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class LocationClient {
    // "lat,lng,province,city,district,address"; absent or unparseable: a failed fix (locType 62).
    public static final String PROPERTY = "baidu.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final List<BDAbstractLocationListener> abstractListeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private long lastFix = -1;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            lastFix = SystemClock.uptimeMillis();
            BDLocation location = readLocation();
            for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            for (BDAbstractLocationListener l : new ArrayList<>(abstractListeners)) l.onReceiveLocation(location);
            if (started && option.getScanSpan() >= 1000) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void registerLocationListener(BDAbstractLocationListener l) {
        if (l != null && !abstractListeners.contains(l)) abstractListeners.add(l);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) this.option = option;
    }

    public LocationClientOption getLocOption() { return option; }

    // First fix after half a second (a device needs a moment for it), then every scanSpan ms (if >= 1000) while started. Fixes come at most once per
    // max(scanSpan, 1000) ms, so a stop() + start() inside a listener waits for the next span instead of looping.
    public void start() {
        if (started) return;
        started = true;
        long wait = lastFix < 0 ? 500 : lastFix + Math.max(option.getScanSpan(), 1000) - SystemClock.uptimeMillis();
        handler.postDelayed(tick, Math.max(0, wait));
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public boolean isStarted() { return started; }

    static BDLocation readLocation() {
        BDLocation loc = new BDLocation();
        loc.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String value = System.getProperty(PROPERTY);
        if (value == null) return loc;
        String[] f = value.split(",", 6);
        if (f.length < 6) return loc;
        try {
            double lat = Double.parseDouble(f[0].trim()), lng = Double.parseDouble(f[1].trim());
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) return loc;
            loc.latitude = lat;
            loc.longitude = lng;
        } catch (NumberFormatException e) {
            return loc;
        }
        // Every parsed fix is typed GPS (61), whereas the SDK also reports network (161) and
        // offline (66) fixes.
        loc.locType = BDLocation.TypeGpsLocation;
        loc.province = f[2].trim();
        loc.city = f[3].trim();
        loc.district = f[4].trim();
        loc.addrStr = f[5].trim();
        // The description is built from the address string here, not given by the SDK's location
        // service.
        loc.locationDescribe = "在" + loc.addrStr + "附近";
        loc.hasRadius = true;
        // A fixed 10 m radius, whereas the SDK reports each fix's own accuracy radius.
        loc.radius = 10f;
        return loc;
    }
}
