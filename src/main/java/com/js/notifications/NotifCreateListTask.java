/*
 * Schedules a batch of notifications described by maps. Each map's fields are unpacked and passed
 * to NotificationHelper as a one-shot, fixed-interval or monthly entry. Every entry gets its own
 * helper, which reloads the saved list before adding to it and writing it back.
 */
package com.js.notifications;

import android.app.AlarmManager;
import android.content.Context;

import java.util.List;
import java.util.Map;

public class NotifCreateListTask implements Runnable {
    /**
     * Optional flag; when it is absent, the entry is treated as one-shot.
     */
    private static final String NOTIFICATION_REPEAT_KEY = "isRepeat";
    private final Context mContext;
    private final List<Map<String, Object>> mNotifDescs;

    public NotifCreateListTask(Context context, List<Map<String, Object>> notifDescs) {
        mContext = context;
        mNotifDescs = notifDescs;
    }

    public void run() {
        for (int i = 0; i < mNotifDescs.size(); ++i) {
            Map<String, Object> notifDesc = mNotifDescs.get(i);
            // Numeric fields must arrive boxed as Double and are narrowed here; an Integer or Long
            // in the map would fail the cast.
            int type = ((Double)notifDesc.get(NotificationHelper.NOTIFICATION_TYPE_KEY)).intValue();
            long time = ((Double)notifDesc.get(NotificationHelper.NOTIFICATION_TIME_KEY)).longValue();
            int alarmId = ((Double)notifDesc.get(NotificationHelper.NOTIFICATION_ID_KEY)).intValue();
            String title = (String)notifDesc.get(NotificationHelper.NOTIFICATION_TITLE_KEY);
            String text = (String)notifDesc.get(NotificationHelper.NOTIFICATION_TEXT_KEY);
            String tickerText = (String)notifDesc.get(NotificationHelper.NOTIFICATION_TICKER_KEY);
            int vibrationTime = ((Double)notifDesc.get(NotificationHelper.NOTIFICATION_VIBRATION_KEY)).intValue();
            String soundPath = (String)notifDesc.get(NotificationHelper.NOTIFICATION_SOUND_KEY);
            boolean isRepeat = false;
            if (notifDesc.containsKey(NOTIFICATION_REPEAT_KEY))
                isRepeat = (Boolean)notifDesc.get(NOTIFICATION_REPEAT_KEY);
            // A fresh helper per entry sees the list as it was flushed by the previous entry's
            // helper.
            NotificationHelper notificationHelper = new NotificationHelper(mContext);
            if (isRepeat) {
                String timeInterval = (String)notifDesc.get(NotificationHelper.NOTIFICATION_TIME_INTERVAL_KEY);
                // A value other than the four cases below schedules nothing for this entry, and
                // the loop moves on.
                switch (timeInterval) {
                    case "hour":
                        long timeHourInterval = AlarmManager.INTERVAL_HOUR;
                        notificationHelper.createRepeatNotif(type, time, timeHourInterval, alarmId, title, text, tickerText, vibrationTime, soundPath);
                        break;
                    case "day":
                        long timeDayInterval = AlarmManager.INTERVAL_DAY;
                        notificationHelper.createRepeatNotif(type, time, timeDayInterval, alarmId, title, text, tickerText, vibrationTime, soundPath);
                        break;
                    case "week":
                        // One week in milliseconds: 7 × 86,400,000.
                        long timeWeekInterval = 604800000;
                        notificationHelper.createRepeatNotif(type, time, timeWeekInterval, alarmId, title, text, tickerText, vibrationTime, soundPath);
                        break;
                    case "month":
                        // Months vary in length, so this goes to the reschedule path, which
                        // computes each next date by calendar instead of adding a fixed interval.
                        notificationHelper.createRescheduleNotif(type, time, NotificationHelper.NOTIFICATION_MONTH_PERIOUD, alarmId, title, text, tickerText, vibrationTime, soundPath);
                        break;
                }
            } else {
                notificationHelper.createUnitNotif(type, time, alarmId, title, text, tickerText, vibrationTime, soundPath);
            }
        }
    }
}
