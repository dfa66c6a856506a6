// Stand-in for Samsung's motion SDK (device-specific, not served). Started listeners are kept;
// sendEvent plays the device, handing each one the event on its looper.
package com.samsung.android.sdk.motion;

import android.os.Looper;

public class SmotionCall extends MotionFeed<SmotionCall.ChangeListener> {

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {
        private final int callPosition;

        public Info(int callPosition) {
            this.callPosition = callPosition;
        }

        /** 0: the phone is at the left ear, 1: at the right. */
        public int getCallPosition() {
            return callPosition;
        }
    }

    public SmotionCall(Looper looper, Smotion motion) {
        super(looper);
    }

    public static void sendEvent(Info info) {
        forEachStarted(SmotionCall.class, call -> call.post(listener -> listener.onChanged(info)));
    }
}
