/*
 * Starts reverse geocoding for one coordinate pair on a new thread per call and returns at once;
 * any result arrives later as a dispatched event.
 */
package com.js.location_info;

import android.content.Context;

import com.dorlalin.WorldTimeClock.js_events.JSEventDispatcher;

public class LocationInfo {

    public static void requestLocationInfo(Context context,
                                           JSEventDispatcher dispatcher,
                                           double latitude,
                                           double longitude) {
        new Thread(new RequestTask(context, dispatcher, latitude, longitude)).start();
    }

}
