// Stand-in for Samsung's motion SDK (device-specific, not served). The device's latest reading is
// what getInfo gives; sendEvent plays the device, taking a new reading and handing it to each
// started listener on its looper.
package com.samsung.android.sdk.motion;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SmotionPedometer {
    private static final List<SmotionPedometer> started = new ArrayList<>();
    private static Info reading;
    private final Handler handler;
    private ChangeListener listener;

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {
        private final double calorie;
        private final double distance;
        private final double speed;
        private final long[] counts;
        private final int status;

        /** counts by step type: 0 total, 1 walk up, 2 walk down, 3 walk, 4 run up, 5 run down, 6 run. */
        public Info(double calorie, double distance, double speed, long[] counts, int status) {
            this.calorie = calorie;
            this.distance = distance;
            this.speed = speed;
            this.counts = counts;
            this.status = status;
        }

        public double getCalorie() {
            return calorie;
        }

        public double getDistance() {
            return distance;
        }

        public double getSpeed() {
            return speed;
        }

        public long getCount(int type) {
            return counts[type];
        }

        public int getStatus() {
            return status;
        }
    }

    public SmotionPedometer(Looper looper, Smotion motion) {
        handler = new Handler(looper);
    }

    public void start(ChangeListener changeListener) {
        listener = changeListener;
        synchronized (started) {
            started.add(this);
        }
    }

    public void stop() {
        synchronized (started) {
            started.remove(this);
        }
        listener = null;
    }

    public Info getInfo() {
        synchronized (started) {
            return reading;
        }
    }

    public void updateInfo() {
        final Info info = getInfo();
        final ChangeListener target = listener;
        if (info != null && target != null) {
            handler.post(() -> target.onChanged(info));
        }
    }

    public static void sendEvent(Info info) {
        synchronized (started) {
            reading = info;
            for (SmotionPedometer pedometer : started) {
                pedometer.updateInfo();
            }
        }
    }
}
