/*
 * Checks the work Main starts when it is built with a logged-in user: a saved location and city,
 * the IM login, and system notifications built from rows the test adds to the stub server's Notice
 * table. Each notice row carries a user, a TypeID, a message, a business ID and IsSent 0. The
 * tests read each notification's content intent to see which screen a TypeID opens and with what
 * extra. The forced-logout test drives the IM client's logout and the dialog Main shows for it.
 */
package com.dratenex.ygsj;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dratenex.ygsj.dao.LocationDao;
import com.dratenex.ygsj.model.LocationInfoModel;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's background work: init info, the server poll, location, IM login, notifications. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    @Test
    public void mainLocatesLogsIntoImPollsAndNotifies() {
        // The notice below is addressed to the same ID as the logged-in user.
        AppDriver.login("u1");
        Map<String, Object> notice = new HashMap<String, Object>();
        notice.put("UserID", "u1");
        notice.put("TypeID", 41);
        notice.put("MessageName", "您的工作已确认");
        notice.put("BusinessID", "j1");
        notice.put("IsSent", 0);
        // IsSent starts at 0 and must read 1 once the notification is posted, so sending a notice
        // also marks it on the server.
        server.table("Notice").add(notice);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        LocationDao locations = new LocationDao(main);
        // The location is read back through LocationDao with main as its context; the wait ends
        // once a model has been saved.
        AppDriver.waitFor("a saved location", 10000, () -> locations.getModel() != null);
        LocationInfoModel fix = locations.getModel();
        assertEquals(39.915, fix.getLatitude(), 1e-6);
        assertEquals("北京", new SharedPreferencesUtil(main).getCityName());

        AppDriver.waitFor("the IM login", 10000, () -> JMessageClient.getMyInfo() != null);
        // The IM user name is the ygsj_ prefix followed by the app user ID, so u1 logs in as
        // ygsj_u1.
        assertEquals("ygsj_u1", JMessageClient.getMyInfo().getUserName());

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitFor("the job-confirm notification", 10000, () -> shadowOf(nm).getAllNotifications().size() > 0);
        assertEquals(1, notice.get("IsSent"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Robolectric's shadow unpacks the notification's PendingIntent into the intent it would
        // send.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UserCommonwealJob.class.getName(), open.getComponent().getClassName());
        // For TypeID 41, the BusinessInfo extra joins JOB_CONFIRM and the BusinessID with a comma:
        // j1 gives "JOB_CONFIRM,j1".
        assertEquals("JOB_CONFIRM,j1", open.getStringExtra("BusinessInfo"));
        // Launching the intent checks that UserCommonwealJob can actually be started from it.
        assertEquals(UserCommonwealJob.class, AppDriver.launch(open).getClass());
    }

    @Test
    public void aForcedImLogoutClearsTheUserAndOpensTheLogin() {
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AppDriver.waitFor("the IM login", 10000, () -> JMessageClient.getMyInfo() != null);
        // The IM client reports a forced logout; Main answers with a dialog, and confirming it
        // clears the stored login and starts UserLogin for a result.
        JMessageClient.forceLogout(LoginStateChangeEvent.Reason.user_logout);
        AppDriver.waitFor("the logout dialog", 5000, () -> AppDriver.dialog() != null);
        AppDriver.dialog().findViewById(R.id.dialog_creator_ok).performClick();
        assertNull(new SharedPreferencesUtil(main).getLoginUser());
        assertEquals(UserLogin.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aFriendRequestNoticeOpensTheRequests() {
        AppDriver.login("u1");
        Map<String, Object> notice = new HashMap<String, Object>();
        notice.put("UserID", "u1");
        notice.put("TypeID", 61);
        notice.put("MessageName", "小芳请求添加您为好友");
        notice.put("BusinessID", "a9");
        notice.put("IsSent", 0);
        server.table("Notice").add(notice);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), Main.class);
        // The ActivityManager shadow is set to report one task with Main on top, so any code that
        // reads the running tasks sees Main in front.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitFor("the friend-request notification", 10000, () -> shadowOf(nm).getAllNotifications().size() > 0);
        // A TypeID 61 notice opens UserMessageApply.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(UserMessageApply.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void noticesOfTwoTypesInOnePollOpenTheirOwnItems() {
        AppDriver.login("u1");
        Map<String, Object> confirmed = new HashMap<String, Object>();
        confirmed.put("UserID", "u1");
        confirmed.put("TypeID", 41);
        confirmed.put("MessageName", "您的工作已确认");
        confirmed.put("BusinessID", "j1");
        confirmed.put("IsSent", 0);
        // The copy keeps UserID u1 and IsSent 0; only TypeID, message and BusinessID change.
        Map<String, Object> followed = new HashMap<String, Object>(confirmed);
        followed.put("TypeID", 31);
        followed.put("MessageName", "绿色家园环保协会发布了新工作");
        followed.put("BusinessID", "c2");
        server.table("Notice").add(confirmed);
        server.table("Notice").add(followed);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notices are on the server before Main is built, so exactly two notifications are
        // awaited.
        AppDriver.waitFor("two notifications", 10000, () -> shadowOf(nm).getAllNotifications().size() == 2);
        Map<String, String> opens = new HashMap<String, String>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            // Results are keyed by the opened class, so each TypeID's target and extra are checked
            // separately: 41 opens UserCommonwealJob with "JOB_CONFIRM,j1", and 31 opens
            // UserCompany with the bare BusinessID "c2".
            opens.put(open.getComponent().getClassName(), open.getStringExtra("BusinessInfo"));
        }
        assertEquals("JOB_CONFIRM,j1", opens.get(UserCommonwealJob.class.getName()));
        assertEquals("c2", opens.get(UserCompany.class.getName()));
    }
}
