// Stand-in for JMessage's Message (one message of a conversation, sent or received).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

public class Message {
    private final int id;
    final Conversation conversation;
    private final MessageContent content;
    private final UserInfo fromUser;
    private final MessageDirect direct;
    private final long createTime = System.currentTimeMillis();
    MessageStatus status;
    long serverMessageId;
    BasicCallback sendCallback;

    Message(int id, Conversation conversation, MessageContent content, UserInfo fromUser, MessageDirect direct, MessageStatus status) {
        this.id = id;
        this.conversation = conversation;
        this.content = content;
        this.fromUser = fromUser;
        this.direct = direct;
        this.status = status;
    }

    public int getId() { return id; }

    /** 0 until sent or received. */
    public long getServerMessageId() { return serverMessageId; }

    public MessageContent getContent() { return content; }

    public ContentType getContentType() { return content == null ? ContentType.unknown : content.getContentType(); }

    public UserInfo getFromUser() { return fromUser; }

    public MessageDirect getDirect() { return direct; }

    public MessageStatus getStatus() { return status; }

    public long getCreateTime() { return createTime; }

    public ConversationType getTargetType() { return conversation.getType(); }

    /** The conversation's target: UserInfo (single) or GroupInfo (group). */
    public Object getTargetInfo() { return conversation.getTargetInfo(); }

    public void setOnSendCompleteCallback(BasicCallback callback) { sendCallback = callback; }
}
