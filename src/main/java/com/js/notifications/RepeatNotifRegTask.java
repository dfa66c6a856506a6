/*
 * Runnable that loads the saved notification list and registers an alarm for each entry again at
 * its stored time.
 */
package com.js.notifications;

import android.content.Context;

public class RepeatNotifRegTask implements Runnable {
    private final Context mContext;

    public RepeatNotifRegTask(Context context) {
        mContext = context;
    }

    public void run() {
        NotificationHelper notificationHelper = new NotificationHelper(mContext);
        notificationHelper.repeatNotifRegistration();
    }
}
