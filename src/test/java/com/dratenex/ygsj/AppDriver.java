package com.dratenex.ygsj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.jpush.im.android.api.JMessageClient;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user does: the stand-in server in this JVM, the main looper idled while the app's threads work. */
public final class AppDriver {
    private static StubServer server;

    private AppDriver() {
    }

    /** The stand-in server, started once per JVM and reset to its seed records. */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
        }
        server.reset();
        server.useAsProxy();
        if (System.getProperty("baidu.location") == null) {
            System.setProperty("baidu.location", "39.915,116.404,北京市,北京市,东城区,北京市东城区东长安街");
        }
        JMessageClient.reset();
        try { // a new process: the app's global double-tap guard starts afresh
            java.lang.reflect.Field last = CommonUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Stores a server user as the logged-in user, as UserLogin does after USER_LOGIN. */
    public static UserInfoModel login(String userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", userId);
        String json = HttpUtil.getJSONArrayByPost("GET_USERINFO", params, EnumUtil.AuthenticationType.普通认证);
        UserInfoModel user = FastJsonUtil.getJsonBean(json, UserInfoModel.class);
        SharedPreferencesUtil sp = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        sp.saveLoginUser(user);
        sp.setIsServiceAgreement(true);
        return user;
    }

    /** Starts the app from its launcher (the agreement already given) and returns the Main it opens. */
    public static Main startApp() {
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setIsServiceAgreement(true);
        return (Main) follow(Robolectric.buildActivity(AppStart.class).setup().get(), 20000);
    }

    /** Lets the app's clock run with the wall clock, idling the main looper, until the condition holds, or fails after ms. */
    public static void waitFor(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app run for ms, idling the main looper. */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor("idle", ms + 1000, () -> System.currentTimeMillis() >= end);
    }

    /** Waits until 'from' starts an activity, then starts that activity as the system would. */
    public static Activity follow(Activity from, long ms) {
        Intent[] next = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(), ms,
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return launch(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The dialog on top, if one is showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The visible texts under a view, one string. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                sb.append(t).append(" | ");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** What a user sees: the activity, its visible texts and any open dialog. */
    public static String screen(Activity a) {
        StringBuilder sb = new StringBuilder("[" + a.getClass().getSimpleName() + "] " + texts(a.getWindow().getDecorView()));
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            sb.append("\n  dialog: ").append(texts(d.getWindow().getDecorView()));
        }
        return sb.toString();
    }
}
