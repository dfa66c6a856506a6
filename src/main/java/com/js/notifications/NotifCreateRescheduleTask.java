/*
 * Runnable holding the arguments of a calendar-based repeating notification and passing them to
 * NotificationHelper.createRescheduleNotif when run.
 */
package com.js.notifications;

import android.content.Context;

public class NotifCreateRescheduleTask implements Runnable {
    private final Context mContext;
    private final int mType;
    /**
     * First firing time; its day of month is also kept as the target day for later months.
     */
    private final long mTime;
    /**
     * A period name, not milliseconds; only the month value is advanced when the alarm fires, and
     * any other value leaves the entry without a next date.
     */
    private final String mTimeInterval;
    private final int mAlarmId;
    private final String mTitle;
    private final String mText;
    private final String mTickerText;
    private final int mVibrationTime;
    private final String mSoundPath;

    public NotifCreateRescheduleTask(Context context, int type, long time, String timeInterval, int alarmId, String title, String text, String tickerText, int vibrationTime, String soundPath) {
        mContext = context;
        mType = type;
        mTime = time;
        mTimeInterval = timeInterval;
        mAlarmId = alarmId;
        mTitle = title;
        mText = text;
        mTickerText = tickerText;
        mVibrationTime = vibrationTime;
        mSoundPath = soundPath;
    }

    public void run() {
        NotificationHelper notificationHelper = new NotificationHelper(mContext);
        notificationHelper.createRescheduleNotif(mType, mTime, mTimeInterval, mAlarmId, mTitle, mText, mTickerText, mVibrationTime, mSoundPath);
    }
}
