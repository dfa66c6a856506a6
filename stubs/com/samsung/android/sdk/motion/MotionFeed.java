// Stand-in for Samsung's motion SDK (device-specific, not served): what SmotionCall and
// SmotionPedometer share. A started feed is kept until it stops; it hands its listener the
// device's events on the looper it was made with.
package com.samsung.android.sdk.motion;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

abstract class MotionFeed<L> {
    private static final List<MotionFeed<?>> started = new ArrayList<>();
    private final Handler handler;
    private L listener;

    MotionFeed(Looper looper) {
        handler = new Handler(looper);
    }

    public void start(L changeListener) {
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

    /** Hands the listener, if started, an event on the looper. */
    void post(Consumer<L> delivery) {
        final L target = listener;
        if (target != null) {
            handler.post(() -> delivery.accept(target));
        }
    }

    static <F extends MotionFeed<?>> void forEachStarted(Class<F> kind, Consumer<F> action) {
        synchronized (started) {
            for (MotionFeed<?> feed : started) {
                if (kind.isInstance(feed)) {
                    action.accept(kind.cast(feed));
                }
            }
        }
    }
}
