/*
 * Comparator that sorts conversations by their last message date.
 */
package com.dratenex.ygsj.im;

import java.util.Comparator;

import cn.jpush.im.android.api.model.Conversation;

/**
 * 会话排序：最后一条消息时间新的排在前面
 */
public class SortConvList implements Comparator<Conversation> {

    @Override
    public int compare(Conversation o1, Conversation o2) {
        long t1 = o1.getLastMsgDate();
        long t2 = o2.getLastMsgDate();
        // Compares the values instead of subtracting them, so long values cannot overflow an int.
        // For example, 200 against 100 gives -1, which puts o1 first.
        return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
    }
}
