/*
 * Names the four kinds of Event that IM screens exchange.
 */
package com.dratenex.ygsj.im;

/**
 * IM界面间通过EventBus传递的事件类型
 */
public enum EventType {
    createConversation,
    deleteConversation,
    draft,
    addFriend
}
