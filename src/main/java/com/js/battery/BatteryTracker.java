/*
 * Reports the battery level as a whole percentage to a JSEventDispatcher through JsSender.
 * startListen registers a BatteryReceiver for ACTION_BATTERY_CHANGED, which calls back into
 * onBatteryChanged; stopListen unregisters it. The Listen/NotListen state turns a repeated start
 * or stop into a no-op. getBatteryPercent reads the level once without listening.
 */
package com.js.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.dorlalin.WorldTimeClock.js_events.JSEventDispatcher;

public class BatteryTracker {
    private enum State {Listen, NotListen}

    private State mState = State.NotListen;
    private BroadcastReceiver mReceiver;

    private final Context mContext;
    private final JsSender mSender;

    public BatteryTracker(Context context, JSEventDispatcher dispatcher) {
        mContext = context;
        mSender = new JsSender(dispatcher);
    }

    public void startListen() {
        Log.i(getClass().getSimpleName(), "startListen");

        if (mState == State.NotListen) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);

            mReceiver = new BatteryReceiver(this);
            mContext.registerReceiver(mReceiver, filter);

            mState = State.Listen;
        }
    }

    public void stopListen() {
        Log.i(getClass().getSimpleName(), "stopListen");

        if (mState == State.Listen) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;

            mState = State.NotListen;
        }
    }

    public static int getBatteryPercent(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver, registerReceiver registers nothing and just returns the current
        // sticky battery intent.
        Intent battery = context.registerReceiver(null, filter);

        return extractBatPercent(battery);
    }

    void onBatteryChanged(Intent intent) {
        mSender.sendBatteryChange(extractBatPercent(intent));
    }

    private static int extractBatPercent(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // The level is scaled to 0–100 and truncated, so level 37 with scale 50 gives 0.74 × 100 =
        // 74; missing extras fall back to 100/100 and report 100.
        return (int) (((float) level / scale) * 100.0f);
    }
}
