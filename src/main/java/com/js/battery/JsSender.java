/*
 * Wraps a battery percentage in a one-entry map under "batteryLevel" and dispatches it as the
 * "batteryLevelChangedEvent" event. Each call builds a fresh map.
 */
package com.js.battery;

import com.dorlalin.WorldTimeClock.js_events.JSEventDispatcher;

import java.util.HashMap;
import java.util.Map;

class JsSender {
    private static final String WEB_BATTERY_CHANGE_EVENT = "batteryLevelChangedEvent";
    private static final String WEB_BATTERY_CHANGE_KEY = "batteryLevel";
    private final JSEventDispatcher mDispatcher;

    JsSender(JSEventDispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    void sendBatteryChange(int batPercent) {
        Map<String, Integer> param = new HashMap<String, Integer>();
        param.put(WEB_BATTERY_CHANGE_KEY, batPercent);

        mDispatcher.dispatchEvent(WEB_BATTERY_CHANGE_EVENT, param);
    }
}
