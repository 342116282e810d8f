// Stand-in for JMessage's Conversation (a single or group chat of the logged-in user, held by IMStore).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {
    private final String id;
    private final ConversationType type;
    private final String targetId, targetAppKey;
    private final Object targetInfo;
    final UserInfo owner;
    final List<Message> messages = new ArrayList<>();
    int unread;
    long lastMsgDate = System.currentTimeMillis(), order;
    private String extra = "";

    Conversation(String id, ConversationType type, String targetId, String targetAppKey, Object targetInfo, UserInfo owner) {
        this.id = id;
        this.type = type;
        this.targetId = targetId;
        this.targetAppKey = targetAppKey;
        this.targetInfo = targetInfo;
        this.owner = owner;
    }

    /** Finds or creates the logged-in user's conversation; null when nobody is logged in. */
    public static Conversation createSingleConversation(String userName) { return IMStore.single(userName, null, true); }

    public static Conversation createSingleConversation(String userName, String appKey) { return IMStore.single(userName, appKey, true); }

    public static Conversation createGroupConversation(long groupId) { return IMStore.group(groupId, true); }

    public String getId() { return id; }

    public ConversationType getType() { return type; }

    /** The target's user name, or the group id as text. */
    public String getTargetId() { return targetId; }

    /** The target's app key; "" for a group. */
    public String getTargetAppKey() { return targetAppKey; }

    public Object getTargetInfo() { return targetInfo; }

    public String getTitle() {
        if (targetInfo instanceof UserInfo) return ((UserInfo) targetInfo).getDisplayName();
        String name = ((GroupInfo) targetInfo).getGroupName();
        return name.isEmpty() ? targetId : name;
    }

    public Message getLatestMessage() {
        synchronized (IMStore.class) { return messages.isEmpty() ? null : messages.get(messages.size() - 1); }
    }

    public int getUnReadMsgCnt() { synchronized (IMStore.class) { return unread; } }

    public boolean resetUnreadCount() {
        synchronized (IMStore.class) { unread = 0; }
        return true;
    }

    /** Time of the latest message (ms), or of the conversation's creation. */
    public long getLastMsgDate() { synchronized (IMStore.class) { return lastMsgDate; } }

    /** Oldest first. */
    public List<Message> getAllMessage() { synchronized (IMStore.class) { return new ArrayList<>(messages); } }

    /** Newest first: skips the offset newest messages, then returns up to limit. */
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        List<Message> all = getAllMessage();
        Collections.reverse(all);
        int from = Math.max(0, Math.min(offset, all.size()));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(0, limit))));
    }

    /** A new message from the logged-in user; stored when sent with JMessageClient.sendMessage. */
    public Message createSendMessage(MessageContent content) {
        return new Message(IMStore.nextId(), this, content, owner, MessageDirect.send, MessageStatus.created);
    }

    public Message createSendMessage(MessageContent content, String customFromName) { return createSendMessage(content); }

    public Message createSendTextMessage(String text) { return createSendMessage(new TextContent(text)); }

    public String getExtra() { return extra; }

    public boolean updateConversationExtra(String extra) {
        this.extra = extra == null ? "" : extra;
        return true;
    }
}
