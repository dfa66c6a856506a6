/*
 * Runnable holding the arguments of a one-shot notification and passing them to
 * NotificationHelper.createUnitNotif when run; the entry is dropped from the saved list once the
 * alarm fires.
 */
package com.js.notifications;

import android.content.Context;

public class NotifCreateUnitTask implements Runnable {
    private final Context mContext;
    /**
     * AlarmManager alarm type, passed straight through to setExact or set.
     */
    private final int mType;
    /**
     * Trigger time in milliseconds, read against the clock that the alarm type selects.
     */
    private final long mTime;
    private final int mAlarmId;
    private final String mTitle;
    private final String mText;
    private final String mTickerText;
    private final int mVibrationTime;
    private final String mSoundPath;

    public NotifCreateUnitTask(Context context, int type, long time, int alarmId, String title, String text, String tickerText, int vibrationTime, String soundPath) {
        mContext = context;
        mType = type;
        mTime = time;
        mAlarmId = alarmId;
        mTitle = title;
        mText = text;
        mTickerText = tickerText;
        mVibrationTime = vibrationTime;
        mSoundPath = soundPath;
    }

    public void run() {
        NotificationHelper notificationHelper = new NotificationHelper(mContext);
        notificationHelper.createUnitNotif(mType, mTime, mAlarmId, mTitle, mText, mTickerText, mVibrationTime, mSoundPath);
    }
}
