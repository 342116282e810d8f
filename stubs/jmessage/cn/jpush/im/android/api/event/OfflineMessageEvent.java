// Stand-in for JMessage's OfflineMessageEvent (messages received while logged out, per conversation).
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import java.util.ArrayList;
import java.util.List;

public class OfflineMessageEvent {
    private final Conversation conversation;
    private final List<Message> messages;

    public OfflineMessageEvent(Conversation conversation, List<Message> messages) {
        this.conversation = conversation;
        this.messages = messages == null ? new ArrayList<>() : new ArrayList<>(messages);
    }

    public Conversation getConversation() { return conversation; }

    public List<Message> getOfflineMessageList() { return new ArrayList<>(messages); }
}
