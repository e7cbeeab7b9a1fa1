/*
 * Receives push messages from the push SDK's base service and turns each non-empty message body
 * into a system notification titled with the app name. On Android O and later it registers a
 * notification channel before building. Tapping the notification opens the app's launcher
 * activity. Each message gets a new notification id, so messages stack instead of replacing each
 * other.
 */
package com.garretor.citicfuturecity.umeng;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.utils.L;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.umeng.message.UmengBaseIntentService;

/**
 * 推送消息服务：收到一条消息就以通知显示其文字，点通知打开应用
 */
public class MyPushIntentService extends UmengBaseIntentService {

    private static final String TAG = "MyPushIntentService";
    private static final String CHANNEL_ID = "push_message";

    /**
     * Incremented before use, so the first id is 1. The counter lives only as long as the process,
     * so ids start again from 1 after a restart.
     */
    private static int notifyId = 0;

    @Override
    protected void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        L.d(TAG, "message:" + message);
        // Null or empty payloads produce no notification.
        if (StringUtils.isEmpty(message)) {
            return;
        }
        String appName = context.getString(R.string.app_name);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this id does not duplicate it, so
            // calling this for every message has no extra effect.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The big-text style lets a long message expand past one line.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(appName)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If the package has no launcher activity, the notification is shown without a tap action.
        if (launch != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
            // notification. FLAG_IMMUTABLE is required from Android 12.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(++notifyId, builder.build());
    }
}
