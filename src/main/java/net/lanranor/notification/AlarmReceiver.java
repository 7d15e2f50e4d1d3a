/*
 * Turns a reminder message, a list of strings, into a high-importance notification. Broadcasts
 * reach it through onReceive, and NotificationJobService calls the package-level notify directly
 * when a scheduled job runs.
 */
package net.lanranor.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.lanranor.R;

import java.util.ArrayList;

/**
 * Shows a session's reminder. The message is what Alarm schedules: name, title, id, entity,
 * type and event slug.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final String EXTRA_KEY_ALARM_MESSAGE = "net.lanranor.notification.AlarmReceiver.MESSAGE";
    private static final String CHANNEL = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> message = intent.getStringArrayListExtra(EXTRA_KEY_ALARM_MESSAGE);
        // An intent without the message extra is ignored.
        if (message != null) notify(context, message);
    }

    /**
     * Uses entry 0 as the title, entry 1 as the text and entry 2 as the notification id; the other
     * entries are not used here. Entry 2 must parse as an int, and a reminder with the same id
     * replaces the earlier notification.
     */
    static void notify(Context context, ArrayList<String> message) {
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8 on, notifications need a channel, so it is created before the builder
        // that names it; earlier versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.alarm_10_minutes),
                    android.app.NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification when the user taps it.
        Notification notification = builder.setSmallIcon(R.drawable.ic_menu_default)
                .setContentTitle(message.get(0))
                .setContentText(message.get(1))
                .setAutoCancel(true)
                .build();
        manager.notify(Integer.parseInt(message.get(2)), notification);
    }
}
