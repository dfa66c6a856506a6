/*
 * Posts a stored notification when its alarm broadcast arrives and, after a reboot, runs
 * RepeatNotifRegTask on the receiving thread. For the alarm action, the notification id travels as
 * an Intent extra and keys every later step: the description lookup in NotificationHelper, the
 * PendingIntent request code, the posted notification's id and the closing processAlarmCome call.
 * Any other broadcast action is ignored.
 */
package com.js.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

/**
 * Posts the stored notification when its alarm fires, and registers the stored alarms again after
 * a reboot.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // run() is called directly, so the task runs inside onReceive, not on a new thread.
            new RepeatNotifRegTask(context).run();
        } else if (NotificationHelper.ALARM_NOTIFICATION_ACTION.equals(intent.getAction())) {
            // A missing extra yields -1. Nothing is posted unless the helper returns a description
            // for that id.
            int alarmId = intent.getIntExtra(NotificationHelper.NOTIFICATION_ID_KEY, -1);
            NotificationHelper helper = new NotificationHelper(context);
            Map<String, Object> desc = helper.getNotificationDesc(alarmId);
            if (desc != null) {
                post(context, alarmId, desc);
                // Called only after a successful post, so an id with no stored description is left
                // untouched.
                helper.processAlarmCome(alarmId);
            }
        }
    }

    private static void post(Context context, int alarmId, Map<String, Object> desc) {
        // A tap opens the app's launcher activity.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Using the notification id as the request code gives each notification its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes an existing one with the same code.
        PendingIntent contentIntent = PendingIntent.getActivity(context, alarmId, open, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle((String) desc.get(NotificationHelper.NOTIFICATION_TITLE_KEY))
                .setContentText((String) desc.get(NotificationHelper.NOTIFICATION_TEXT_KEY))
                .setTicker((String) desc.get(NotificationHelper.NOTIFICATION_TICKER_KEY))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The description must hold an Integer under this key, because the cast unboxes it.
        int vibrationTime = (int) desc.get(NotificationHelper.NOTIFICATION_VIBRATION_KEY);
        if (vibrationTime > 0) {
            // The pattern is {delay, on}: for 500 it vibrates for 500 ms with no delay. Zero or
            // negative values leave vibration unset.
            builder.setVibrate(new long[] {0, vibrationTime});
        }
        String soundPath = (String) desc.get(NotificationHelper.NOTIFICATION_SOUND_KEY);
        // A null or empty path leaves the builder's sound unset.
        if (soundPath != null && !soundPath.isEmpty()) {
            builder.setSound(Uri.parse(soundPath));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the notification id means a later post with the same id replaces this one.
        manager.notify(alarmId, builder.getNotification());
    }
}
