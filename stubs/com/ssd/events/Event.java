// Stand-in for the ad SDK's event trigger (an ad service, not rebuilt). There is no ad network
// here, so no video is ever loaded. Pushed custom events are logged and kept in order.
package com.ssd.events;

import com.ad.innerinapp.InnerInapp;
import com.ssd.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public final class Event {
    private static final String TAG = "SSDLOG-Event";
    private static final List<String> pushed = new ArrayList<>();

    private Event() {
    }

    public static boolean isVideoLoaded() {
        return false;
    }

    public static void showMandatoryVideo() {
        Logger.i(TAG, "No video to show");
    }

    /** Offers the no-ads purchase: the billing stand-in answers on InnerInapp.events. */
    public static void showAutoInApp() {
        InnerInapp.requestNoAds();
    }

    public static synchronized void pushCustomEvent(String name) {
        Logger.i(TAG, "Custom event " + name);
        pushed.add(name);
    }

    public static synchronized List<String> getPushedEvents() {
        return new ArrayList<>(pushed);
    }
}
