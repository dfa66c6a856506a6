/*
 * Passes battery-changed broadcasts on to the BatteryTracker it was built with; broadcasts with
 * any other action are only logged.
 */
package com.js.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BatteryReceiver extends BroadcastReceiver {
    private final BatteryTracker mTracker;

    BatteryReceiver(BatteryTracker tracker) {
        mTracker = tracker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(getClass().getSimpleName(), "onReceive");

        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            mTracker.onBatteryChanged(intent);
        }
    }
}
