/*
 * Turns a click on an IM notification into a launch of the IMChat screen. The constructor
 * registers the instance with JMessageClient, which then delivers NotificationClickEvent to
 * onEvent. onEvent reads the message's target, puts group or single-chat extras and a display
 * title into an Intent, and starts the activity. Only the most recently constructed instance stays
 * registered.
 */
package com.dratenex.ygsj.im;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.dratenex.ygsj.IMChat;
import com.dratenex.ygsj.dao.IMConversationDao;
import com.dratenex.ygsj.model.IMConversationModel;
import com.dratenex.ygsj.utils.CommonUtil;

/**
 * IM通知栏消息点击事件：打开对应的聊天界面
 */
public class NotificationClickEventReceiver {

    /** IM客户端只弱引用事件接收者，这里保持一个强引用 */
    private static NotificationClickEventReceiver sInstance;

    private Context mContext;

    public NotificationClickEventReceiver(Context context) {
        // Keeps the application context, so the receiver held in the static field does not hold on
        // to an Activity.
        mContext = context.getApplicationContext();
        // Unregisters the previous instance, so that only one registered receiver handles each
        // click.
        if (sInstance != null) {
            JMessageClient.unRegisterEventReceiver(sInstance);
        }
        sInstance = this;
        JMessageClient.registerEventReceiver(this);
    }

    /**
     * 单聊传TargetUserName、TargetAppKey，群聊传GroupID，标题传ConvTitle
     */
    public void onEvent(NotificationClickEvent notificationClickEvent) {
        if (notificationClickEvent == null) {
            return;
        }
        Message msg = notificationClickEvent.getMessage();
        if (msg == null) {
            return;
        }
        Intent intent = new Intent(mContext, IMChat.class);
        String title = "";
        if (msg.getTargetType() == ConversationType.group) {
            GroupInfo groupInfo = (GroupInfo) msg.getTargetInfo();
            intent.putExtra("GroupID", groupInfo.getGroupID());
            title = groupInfo.getGroupName();
            if (title == null || title.equals("")) {
                // For example, a group with an empty name and ID 12345 gets the title "12345".
                title = String.valueOf(groupInfo.getGroupID());
            }
        } else {
            UserInfo userInfo = (UserInfo) msg.getTargetInfo();
            intent.putExtra("TargetUserName", userInfo.getUserName());
            intent.putExtra("TargetAppKey", userInfo.getAppKey());
            // 标题与会话列表一致：昵称 > 隐藏末字的姓名 > IM昵称/用户名
            IMConversationModel model = new IMConversationDao(mContext).getModelByIMUserName(userInfo.getUserName());
            if (model != null && !model.getNickname().equals("")) {
                title = model.getNickname();
            } else if (model != null && !model.getUserName().equals("")) {
                // For example, an empty nickname and the user name 张三丰 give the title 张三*.
                title = CommonUtil.replaceLastWord(model.getUserName());
            } else {
                title = userInfo.getNickname() != null && !userInfo.getNickname().equals("")
                        ? userInfo.getNickname() : userInfo.getUserName();
            }
        }
        intent.putExtra("ConvTitle", title);
        // This flag is needed because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
