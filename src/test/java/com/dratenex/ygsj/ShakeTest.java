/*
 * Drives the shake screen under Robolectric against the stub server. An accelerometer is added to
 * the shadow SensorManager and two readings are fed to its registered listeners. The first test
 * checks the vibration, the job card that appears and the detail screen it opens. The second
 * destroys the screen right after a shake and checks that no sensor listener is left once more
 * than two seconds have passed.
 */
package com.dratenex.ygsj;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.dratenex.ygsj.dao.LocationDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shaking the phone shows an open job of the city with its distance from the user. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        AppDriver.login("u1");
        // Every media source gets a 500 ms duration and no preparation delay, so any sound the
        // screens play has media info the shadow player can use.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void shakingShowsAJobNearTheReportedLocation() {
        // Sets IsSignUp to 0 on every Job row except j1, which leaves j1 as the row the assertions
        // below expect to be shaken out.
        for (Map<String, Object> job : server.table("Job")) {
            if (!"j1".equals(job.get("JobID"))) job.put("IsSignUp", 0);
        }
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager holds only the sensors added to it, so the accelerometer is
        // added before the activity is built, letting the screen find it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The distance checked below needs a stored location, so the shake screen is opened only
        // once LocationDao holds one.
        AppDriver.waitFor("the location", 10000, () -> new LocationDao(main).getModel() != null);
        main.findViewById(R.id.layoutShake).performClick();
        ShakeShake shake = (ShakeShake) AppDriver.follow(main, 5000);
        // Before any shake the job card is hidden.
        assertFalse(shake.findViewById(R.id.tvJobName).isShown());

        shake(sensors, accelerometer);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        AppDriver.waitFor("the job shaken out", 10000, () -> shake.findViewById(R.id.layoutShakeData).getVisibility() == View.VISIBLE);
        assertEquals("敬老院陪伴服务", ((TextView) shake.findViewById(R.id.tvJobName)).getText().toString());
        assertEquals("距离：4公里", ((TextView) shake.findViewById(R.id.tvDistance)).getText().toString());
        AppDriver.idleFor(1100);
        shake.findViewById(R.id.layoutShakeData).performClick();
        Intent job = shadowOf(shake).getNextStartedActivity();
        assertEquals(CommonwealJobDetail.class.getName(), job.getComponent().getClassName());
        assertEquals("j1", job.getStringExtra("JobID"));
    }

    @Test
    public void leavingWithinTheShakesTwoSecondsLeavesTheSensorAlone() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        ActivityController<ShakeShake> screen = Robolectric.buildActivity(ShakeShake.class).setup();
        shake(sensors, accelerometer);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        screen.pause().stop().destroy();
        // Idling 2500 ms runs past the two seconds after the shake, so the empty listener list
        // also covers anything the screen does during that time.
        AppDriver.idleFor(2500);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /**
     * Sends a resting reading with gravity 9.8 on z only, lets 100 ms pass, then sends a reading
     * with x and y at 60: a jump of 60 on two axes between the two events.
     */
    private static void shake(SensorManager sensors, Sensor accelerometer) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
        AppDriver.idleFor(100);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 60, 60, 9.8f }).build());
    }
}
