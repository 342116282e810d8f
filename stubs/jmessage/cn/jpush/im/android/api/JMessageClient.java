// Stand-in for JMessage's JMessageClient: an in-process IM service (IMStore) with the SDK's reflective events.
package cn.jpush.im.android.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.IMStore;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class JMessageClient {
    // Events: each registered receiver's public onEvent(E) runs on the posting thread, onEventMainThread(E) on the
    // main looper (E assignable from the event's class). Callbacks run on the main looper.
    private static final String TAG = "JMessageClient";
    private static final List<WeakReference<Object>> receivers = new ArrayList<>();
    private static int notificationFlag = Integer.MAX_VALUE;
    private static String enteredConversationId;

    /** Reads the app key from the JPUSH_APPKEY meta-data when present ("YOUR_APPKEY" otherwise). A new process: no receivers. */
    public static void init(Context context, boolean msgRoaming) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) IMStore.setDefaultAppKey(ai.metaData.getString("JPUSH_APPKEY"));
        } catch (Exception ignored) {
        }
        synchronized (receivers) { receivers.clear(); }
    }

    public static void setNotificationFlag(int flag) { notificationFlag = flag; }

    public static int getNotificationFlag() { return notificationFlag; }

    public static void login(String userName, String password, BasicCallback callback) {
        int code = IMStore.login(userName, password);
        String desc = code == IMStore.OK ? "Success" : code == IMStore.WRONG_PASSWORD ? "username or password error"
                : code == IMStore.INVALID_USERNAME ? "Invalid username." : "Invalid password.";
        callback(callback, code, desc);
    }

    public static void logout() {
        IMStore.logout();
        enteredConversationId = null;
    }

    /** null when nobody is logged in. */
    public static UserInfo getMyInfo() { return IMStore.me(); }

    /** A new mutable list each call, latest activity first; empty when nobody is logged in. */
    public static List<Conversation> getConversationList() { return IMStore.list(); }

    /** null when there is no such conversation (see Conversation.createSingleConversation). */
    public static Conversation getSingleConversation(String userName) { return IMStore.single(userName, null, false); }

    public static Conversation getSingleConversation(String userName, String appKey) { return IMStore.single(userName, appKey, false); }

    public static Conversation getGroupConversation(long groupId) { return IMStore.group(groupId, false); }

    public static boolean deleteSingleConversation(String userName) { return IMStore.delete(getSingleConversation(userName)); }

    public static boolean deleteSingleConversation(String userName, String appKey) {
        return IMStore.delete(getSingleConversation(userName, appKey));
    }

    public static boolean deleteGroupConversation(long groupId) { return IMStore.delete(getGroupConversation(groupId)); }

    public static void enterSingleConversation(String userName) { enterSingleConversation(userName, null); }

    public static void enterSingleConversation(String userName, String appKey) { enteredConversationId = IMStore.singleId(userName, appKey); }

    public static void enterGroupConversation(long groupId) { enteredConversationId = IMStore.groupId(groupId); }

    public static void exitConversation() { enteredConversationId = null; }

    /** Test accessor: the Conversation.getId() of the entered conversation, or null. */
    /** Creates the conversation when needed; null when nobody is logged in. */
    public static Message createSingleTextMessage(String userName, String text) {
        Conversation c = Conversation.createSingleConversation(userName);
        return c == null ? null : c.createSendTextMessage(text);
    }

    public static Message createGroupTextMessage(long groupId, String text) {
        Conversation c = Conversation.createGroupConversation(groupId);
        return c == null ? null : c.createSendTextMessage(text);
    }

    /** Marks it sent, stores it, then runs its send-complete callback (0, or 871300 when not logged in). */
    public static void sendMessage(Message message) {
        int code = IMStore.send(message);
        callback(IMStore.sendCallback(message), code, code == IMStore.OK ? "Success" : "Have not logged in.");
    }

    /** Idempotent; receivers are held weakly. */
    public static void registerEventReceiver(Object receiver) {
        if (receiver == null) return;
        synchronized (receivers) {
            for (Object r : live()) if (r == receiver) return;
            receivers.add(new WeakReference<>(receiver));
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        synchronized (receivers) { receivers.removeIf(w -> w.get() == null || w.get() == receiver); }
    }

    private static List<Object> live() {
        synchronized (receivers) {
            List<Object> out = new ArrayList<>();
            receivers.removeIf(w -> w.get() == null);
            for (WeakReference<Object> w : receivers) out.add(w.get());
            return out;
        }
    }

    private static void callback(final BasicCallback cb, final int code, final String desc) {
        // a network service answers after a round trip, never within the caller's own frame
        if (cb != null) new Handler(Looper.getMainLooper()).postDelayed(() -> cb.gotResult(code, desc), 200);
    }

    // ---- Test / other-side hooks (not in the SDK): they act as the IM service would. ----

    /** Test hook: delivers any event to the receivers, as the service does. */
    public static void postEvent(final Object event) {
        Handler main = new Handler(Looper.getMainLooper());
        for (final Object r : live()) {
            for (final Method m : r.getClass().getMethods()) {
                if (m.getParameterTypes().length != 1 || !m.getParameterTypes()[0].isInstance(event)) continue;
                if (m.getName().equals("onEvent")) invoke(r, m, event);
                else if (m.getName().equals("onEventMainThread")) main.post(() -> invoke(r, m, event));
            }
        }
    }

    private static void invoke(Object receiver, Method m, Object event) {
        try {
            m.setAccessible(true);
            m.invoke(receiver, event);
        } catch (InvocationTargetException | IllegalAccessException | RuntimeException e) {
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            System.err.println(TAG + ": could not dispatch " + event.getClass().getSimpleName() + " to " + receiver);
            t.printStackTrace();
        }
    }

    /** Test hook: a text from that user reaches the logged-in user: stored (unread +1), then a MessageEvent. */
    public static Message receiveSingleTextMessage(String fromUserName, String fromAppKey, String text) {
        return receiveSingleMessage(fromUserName, fromAppKey, new TextContent(text));
    }

    /** Test hook: as receiveSingleTextMessage, for any content (a picture, file or video keeps its sender's file). */
    public static Message receiveSingleMessage(String fromUserName, String fromAppKey, MessageContent content) {
        Message m = IMStore.receive(fromUserName, fromAppKey, content);
        postEvent(new MessageEvent(m));
        return m;
    }

    /** Test hook: the user taps the notification of that message. */
    public static void clickNotification(Message message) { postEvent(new NotificationClickEvent(message)); }

    /** Test hook: the service logs the user out (e.g. signed in elsewhere) and says why. */
    public static void forceLogout(LoginStateChangeEvent.Reason reason) {
        UserInfo was = IMStore.logout();
        enteredConversationId = null;
        postEvent(new LoginStateChangeEvent(was, reason));
    }

    /** Test hook: clears accounts, conversations, messages and the login (init() already drops an old process's receivers). */
    public static void reset() {
        IMStore.reset();
        enteredConversationId = null;
        notificationFlag = Integer.MAX_VALUE;
    }
}
