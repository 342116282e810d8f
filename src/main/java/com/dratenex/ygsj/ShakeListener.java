/*
 * Turns accelerometer readings into shake callbacks. start registers this object at
 * SENSOR_DELAY_GAME and is already called by the constructor; onSensorChanged keeps at most one
 * reading per 70 ms, measures how fast the reading changed since the previous one, and calls the
 * OnShakeListener given to setOnShakeListener once that rate reaches the threshold. stop
 * unregisters, and start can be called again to resume.
 */
package com.dratenex.ygsj;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorEventListener {

    private static final int UPTATE_INTERVAL_TIME = 70;

    private SensorManager sensorManager;

    private Sensor sensor;

    private OnShakeListener onShakeListener;

    private Context mContext;

    private float lastX;

    private float lastY;

    private float lastZ;

    private long lastUpdateTime;

    private static final int SPEED_SHRESHOLD = 3000;

    public ShakeListener(Context c) {
        mContext = c;
        start();
    }

    public void start() {
        // 获得传感器管理器
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor manager or no accelerometer nothing is registered and no shake is ever
        // reported.
        if (sensorManager != null) {
            //获得加速度传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // 注册传感器监听器
        if (sensor != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastUpdateTime;
        // Readings that come too soon are dropped without touching the last values, so the next
        // delta spans the whole gap.
        if (timeInterval < UPTATE_INTERVAL_TIME){
            return;
        }
        lastUpdateTime = currentTime;
        float[] values = event.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // Change magnitude divided by elapsed milliseconds, times 10000: a change of 21 over 70 ms
        // gives exactly 3000 and fires, while 20 over 70 ms gives about 2857 and does not.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * 10000;
        if (speed >= SPEED_SHRESHOLD) {
            onShakeListener.onShake();
        }
    }

    public interface OnShakeListener {
        public void onShake();
    }

}
