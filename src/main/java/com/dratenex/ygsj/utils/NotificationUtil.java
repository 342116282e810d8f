/*
 * Posts a status-bar notification that opens a given Activity with a string extra when tapped.
 * Each call takes a fresh id from notifyId and uses it both as the notification id and as the
 * PendingIntent request code. On API 26 and later the CHANNEL_ID channel is created on first use.
 * Any failure is logged and swallowed.
 */
package com.dratenex.ygsj.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dratenex.ygsj.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 系统通知栏消息
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "ygsj_message";

    /** 每条通知一个编号，互不覆盖 */
    private static final AtomicInteger notifyId = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000) * 100);

    /**
     * 显示通知，点击后打开target，extra以"BusinessInfo"传递
     */
    public static void showNotification(Context context, String title, String content,
                                        Class<? extends Activity> target, String extra) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            int id = notifyId.incrementAndGet();

            Intent intent = new Intent(context, target);
            intent.putExtra("BusinessInfo", extra);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // FLAG_IMMUTABLE exists from API 23; the intent is not altered after the pending
            // intent is created.
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // The unique request code matters: with FLAG_UPDATE_CURRENT, a reused code on an equal
            // intent would replace the extra of an earlier notification's pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                            context.getString(R.string.util_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
                    manager.createNotificationChannel(channel);
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
                // Before channels existed, sound, vibration and lights are requested per
                // notification.
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
            int icon = context.getApplicationInfo().icon;
            // Falls back to a system icon when the app declares none (icon id 0).
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            manager.notify(id, builder.build());
        } catch (Exception e) {
            System.out.println("----NotificationUtil showNotification-->" + e.getMessage());
        }
    }
}
