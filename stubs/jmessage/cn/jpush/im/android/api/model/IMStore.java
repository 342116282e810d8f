// Part of the JMessage stand-in, no SDK counterpart: the in-memory IM service (accounts, conversations, messages).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IMStore {
    public static final int OK = 0, NOT_LOGGED_IN = 871300, INVALID_USERNAME = 871303, INVALID_PASSWORD = 871304,
            WRONG_PASSWORD = 801003;

    private static String defaultAppKey = "YOUR_APPKEY";
    private static final Map<String, UserInfo> users = new HashMap<>();
    private static final Map<UserInfo, List<Conversation>> conversations = new HashMap<>();
    private static UserInfo me;
    private static int lastId;
    private static long lastServerId, lastOrder;

    private IMStore() {}

    public static synchronized void setDefaultAppKey(String appKey) {
        if (appKey != null && !appKey.isEmpty()) defaultAppKey = appKey;
    }

    public static synchronized String appKey(String appKey) { return appKey == null || appKey.isEmpty() ? defaultAppKey : appKey; }

    static synchronized int nextId() { return ++lastId; }

    static synchronized UserInfo user(String userName, String appKey) {
        String key = appKey(appKey) + "/" + userName;
        UserInfo u = users.get(key);
        if (u == null) users.put(key, u = new UserInfo(userName, appKey(appKey)));
        return u;
    }

    /** The account is made on its first login, with that password. */
    public static synchronized int login(String userName, String password) {
        if (userName == null || userName.isEmpty()) return INVALID_USERNAME;
        if (password == null || password.isEmpty()) return INVALID_PASSWORD;
        UserInfo u = user(userName, null);
        // Here the first login with an unknown user name creates the account with that password,
        // whereas the JMessage SDK creates no account on login: the account must be registered
        // first, or the login fails.
        if (u.password == null) u.password = password;
        if (!u.password.equals(password)) return WRONG_PASSWORD;
        me = u;
        return OK;
    }

    public static synchronized UserInfo me() { return me; }

    /** Logs the current user out and returns who it was. */
    public static synchronized UserInfo logout() {
        UserInfo was = me;
        me = null;
        return was;
    }

    private static List<Conversation> mine() {
        List<Conversation> list = conversations.get(me);
        if (list == null) conversations.put(me, list = new ArrayList<>());
        return list;
    }

    /** The logged-in user's conversations, latest activity first. */
    public static synchronized List<Conversation> list() {
        if (me == null) return new ArrayList<>();
        List<Conversation> list = new ArrayList<>(mine());
        list.sort((a, b) -> Long.compare(b.order, a.order));
        return list;
    }

    public static String singleId(String userName, String appKey) { return "single_" + appKey(appKey) + "_" + userName; }

    public static String groupId(long groupId) { return "group_" + groupId; }

    private static Conversation find(String id) {
        for (Conversation c : mine()) if (c.getId().equals(id)) return c;
        return null;
    }

    private static Conversation add(Conversation c) {
        c.order = ++lastOrder;
        mine().add(c);
        return c;
    }

    public static synchronized Conversation single(String userName, String appKey, boolean create) {
        if (me == null || userName == null || userName.isEmpty()) return null;
        Conversation c = find(singleId(userName, appKey));
        if (c != null || !create) return c;
        return add(new Conversation(singleId(userName, appKey), ConversationType.single, userName, appKey(appKey),
                user(userName, appKey), me));
    }

    public static synchronized Conversation group(long groupId, boolean create) {
        if (me == null) return null;
        Conversation c = find(groupId(groupId));
        if (c != null || !create) return c;
        return add(new Conversation(groupId(groupId), ConversationType.group, String.valueOf(groupId), "",
                new GroupInfo(groupId), me));
    }

    public static synchronized boolean delete(Conversation c) { return c != null && me != null && mine().remove(c); }

    private static void store(Conversation c, Message m) {
        m.serverMessageId = ++lastServerId;
        c.messages.add(m);
        c.lastMsgDate = m.getCreateTime();
        List<Conversation> list = conversations.get(c.owner);
        if (list == null) conversations.put(c.owner, list = new ArrayList<>());
        if (!list.contains(c)) list.add(c);
        c.order = ++lastOrder;
    }

    /** Sends: marks it sent and stores it in its conversation (re-listing a deleted one). Returns the result code. */
    public static synchronized int send(Message m) {
        if (me == null || m.conversation.owner != me) {
            m.status = MessageStatus.send_fail;
            return NOT_LOGGED_IN;
        }
        m.status = MessageStatus.send_success;
        if (!m.conversation.messages.contains(m)) store(m.conversation, m);
        return OK;
    }

    public static BasicCallback sendCallback(Message m) { return m.sendCallback; }

    /** An incoming message from another account to the logged-in user; unread +1. */
    public static synchronized Message receive(String fromUserName, String fromAppKey, MessageContent content) {
        if (me == null) throw new IllegalStateException("no IM user is logged in");
        Conversation c = single(fromUserName, fromAppKey, true);
        Message m = new Message(nextId(), c, content, user(fromUserName, fromAppKey), MessageDirect.receive,
                MessageStatus.receive_success);
        store(c, m);
        c.unread++;
        return m;
    }

    public static synchronized void reset() {
        users.clear();
        conversations.clear();
        me = null;
    }
}
