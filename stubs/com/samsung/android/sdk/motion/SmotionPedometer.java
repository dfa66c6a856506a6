// Stand-in for Samsung's motion SDK (device-specific, not served). The device's latest reading is
// what getInfo gives; sendEvent plays the device, taking a new reading and handing it to each
// started listener on its looper.
package com.samsung.android.sdk.motion;

import android.os.Looper;

public class SmotionPedometer extends MotionFeed<SmotionPedometer.ChangeListener> {
    private static volatile Info reading;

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
        super(looper);
    }

    public Info getInfo() {
        return reading;
    }

    public void updateInfo() {
        final Info info = reading;
        if (info != null) {
            post(listener -> listener.onChanged(info));
        }
    }

    public static void sendEvent(Info info) {
        reading = info;
        forEachStarted(SmotionPedometer.class, SmotionPedometer::updateInfo);
    }
}
