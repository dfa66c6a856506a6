/*
 * Runnable that captures every argument of a fixed-interval notification and, when run, hands them
 * unchanged to NotificationHelper.createRepeatNotif on a freshly loaded helper.
 */
package com.js.notifications;

import android.content.Context;

public class NotifCreateRepeatTask implements Runnable {
    private final Context mContext;
    private final int mType;
    private final long mTime;
    /**
     * Milliseconds between occurrences, added to the stored time each time the alarm fires.
     */
    private final long mTimeInterval;
    private final int mAlarmId;
    private final String mTitle;
    private final String mText;
    private final String mTickerText;
    private final int mVibrationTime;
    private final String mSoundPath;

    public NotifCreateRepeatTask(Context context, int type, long time, long timeInterval, int alarmId, String title, String text, String tickerText, int vibrationTime, String soundPath) {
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
        // The helper is built at run time, so it loads the saved list as it is then, not as it was
        // when the task was made.
        NotificationHelper notificationHelper = new NotificationHelper(mContext);
        notificationHelper.createRepeatNotif(mType, mTime, mTimeInterval, mAlarmId, mTitle, mText, mTickerText, mVibrationTime, mSoundPath);
    }
}
