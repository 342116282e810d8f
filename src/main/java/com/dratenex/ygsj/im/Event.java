/*
 * Carries one message between IM screens. A caller fills only the fields its EventType needs on a
 * Builder, and build copies them into a new Event whose fields have getters but no setters. Any
 * field that is never set stays null, or 0 for friendId.
 */
package com.dratenex.ygsj.im;

import cn.jpush.im.android.api.model.Conversation;

/**
 * IM界面间通过EventBus传递的事件：new Event.Builder().setType(..).setConversation(..).build()
 */
public class Event {
    private EventType type;
    private Conversation conversation;
    private String draft;
    private long friendId;

    public EventType getType() {
        return type;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public String getDraft() {
        return draft;
    }

    public long getFriendId() {
        return friendId;
    }

    public static class Builder {
        private EventType type;
        private Conversation conversation;
        private String draft;
        private long friendId;

        public Builder setType(EventType type) {
            this.type = type;
            return this;
        }

        public Builder setConversation(Conversation conversation) {
            this.conversation = conversation;
            return this;
        }

        public Builder setDraft(String draft) {
            this.draft = draft;
            return this;
        }

        public Builder setFriendId(long friendId) {
            this.friendId = friendId;
            return this;
        }

        /**
         * Each call makes a fresh Event, so one Builder can build several events, and later setter
         * calls leave events already built unchanged.
         */
        public Event build() {
            Event event = new Event();
            event.type = type;
            event.conversation = conversation;
            event.draft = draft;
            event.friendId = friendId;
            return event;
        }
    }
}
