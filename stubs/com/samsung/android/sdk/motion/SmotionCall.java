// Stand-in for Samsung's motion SDK (device-specific, not served). Started listeners are kept;
// sendEvent plays the device, handing each one the event on its looper.
package com.samsung.android.sdk.motion;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SmotionCall {
    private static final List<SmotionCall> started = new ArrayList<>();
    private final Handler handler;
    private ChangeListener listener;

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

    public static void sendEvent(Info info) {
        synchronized (started) {
            for (SmotionCall call : started) {
                final ChangeListener target = call.listener;
                call.handler.post(() -> target.onChanged(info));
            }
        }
    }
}
