/*
 * Runnable that, when run, builds a NotificationHelper from the stored context and cancels the
 * alarm with the given id, removing its saved entry.
 */
package com.js.notifications;

import android.content.Context;

public class NotifCancelTask implements Runnable {
    private final Context mContext;
    private final int mAlarmId;

    public NotifCancelTask(Context context, int alarmId) {
        mContext = context;
        mAlarmId = alarmId;
    }

    public void run() {
        NotificationHelper notificationHelper = new NotificationHelper(mContext);
        notificationHelper.cancelNotif(mAlarmId);
    }
}
