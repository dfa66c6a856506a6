package com.samsung.android.sdk.gesture;

import android.hardware.scontext.SContextListener;
import android.hardware.scontext.SContextManager;
import android.os.Looper;

/**
 * Delivers air motion hand movement events (angle, speed and timestamp)
 * to a registered {@link ChangeListener}.
 *
 * @see SgestureHand.Info
 * @see SgestureHand.ChangeListener
 */
public class SgestureHand {
    /**
     * Static and shared by every instance and Info. Each construction overwrites f and d, so the
     * last SgestureHand created decides whether Info can be built.
     */
    private static boolean d;
    private static Sgesture f = null;

    private a a;
    private ChangeListener b = null;
    private SContextListener c = null;
    /**
     * Copied from the Sgesture. The listener reads speed only when this is true; otherwise it
     * reports -1.
     */
    boolean e;


    /**
     * Callback invoked when new air motion data is available.
     *
     * @see SgestureHand.Info
     */
    public interface ChangeListener {
    	
        /**
         * Called when new air motion data is available.
         *
         * @param info Information about the new air motion data.
         *
         * @see SgestureHand.Info
         */
        public void onChanged(Info info);
    }


    /**
     * Angle, speed, timestamp and type of an air motion event.
     */
    public static class Info {
        int a;
        long b;
        private int c;
        private int d;


        /**
         * @throws IllegalStateException if no SgestureHand has been created.
         * @throws IllegalStateException if the device is not supported.
         */
        public Info(){
            // Info reads the static state, so it fails until some SgestureHand constructor has set
            // f.
            if(SgestureHand.f==null)
                throw new IllegalStateException("SgestureHand.Info : SgestureHand is not created. ");
            if(!SgestureHand.d)
                throw new IllegalStateException("SgestureHand.Info : This device is not supported. ");
        }

        final void a(int angle) {
            this.c = angle;
        }

        final void b(int speed) {
            this.d = speed;
        }


        /**
         * @return The angle of the hand movement.
         */
        public int getAngle() {
            return c;
        }


        /**
         * @return The speed of the hand movement, or -1 if the device does not support it.
         */
        public int getSpeed() {
            return d;
        }


        /**
         * @return The time the event was received, from {@link System#nanoTime()}.
         */
        public long getTimeStamp() {
            return b;
        }


        /**
         * @return The hand movement type; 0 is the air motion raw type.
         */
        public int getType() {
            return a;
        }
    }


    /**
     * Creates a new instance whose callbacks run in the given {@link Looper}.
     *
     * @param looper		The {@link Looper} specifies the listening context where callback methods are run.
     * @param sgesture	A {@link Sgesture} instance.
     * @throws NullPointerException if the {@link Looper} is null.
     * @throws NullPointerException if the {@link Sgesture} is null.
     * @throws IllegalArgumentException if Sgesture.initialize() is not called.
     * @throws IllegalStateException if Sgesture.initialize() is failed.
     * @throws IllegalStateException if the device is not supported.
     * @see com.samsung.android.sdk.gesture.SgestureHand#start(int, ChangeListener)
     */
    public SgestureHand(Looper looper, Sgesture sgesture) {
        if(looper==null)
            throw new NullPointerException("SgestureHand : Looper is null. ");
        if(sgesture==null)
            throw new NullPointerException("SgestureHand : Sgesture is null. ");
        if(sgesture.c==null)
            throw new IllegalArgumentException("SgestureHand : Sgesture.initialize() is not called. ");
        if(!sgesture.b)
            throw new IllegalStateException("SgestureHand : initialize() is not successful. ");

        // f and d are assigned before the support check below, so a constructor that throws still
        // leaves them set for Info.
        a = new a(looper);
        SgestureHand.f = sgesture;
        d = sgesture.isFeatureEnabled(0);
        e = sgesture.a;

        if(!d)
            throw new IllegalStateException("SgestureHand : This device is not supported. ");
    }


    /**
     * Registers a {@link ChangeListener}.
     *
     * @param type	Check {@link Info#getType()} for a list of available type.
     * @param listener ChangeListener.
     * @throws IllegalArgumentException if the type is not 0.
     * @throws IllegalArgumentException if ChangeListener is null.
     * @throws IllegalStateException if the device is not supported.
     * @throws IllegalStateException if ChangeListener is already registered.
     * @see com.samsung.android.sdk.gesture.SgestureHand#stop()
     */
    public void start(int type, ChangeListener listener) {
        // Only type 0, the air motion raw type, is accepted.
        if(type < 0 || type > 0)
            throw new IllegalArgumentException("SgestureHand : Type value is wrong. ");
        if(listener == null)
            throw new IllegalArgumentException("SgestureHand : ChangeListener is null. ");
        if(!d)
            throw new IllegalStateException("SgestureHand : This device is not supported. ");
        // One listener at a time. Call stop() before registering another.
        if(b != null)
            throw new IllegalStateException("SgestureHand : ChangeListener is already registered. "
                    );

        // b is what marks the instance as started; stop() checks it.
        b = listener;
        c = (listener == null) ? null : new com.samsung.android.sdk.gesture.a(this, listener);
        // 7 is the air motion context type
        a.registerListener(c, 7);
    }


    /**
     * Unregisters the ChangeListener associated with the {@link SgestureHand}.
     *
     * @see com.samsung.android.sdk.gesture.SgestureHand#start(int, ChangeListener)
     * @throws IllegalStateException if {@link #start} is not called.
     */
    public void stop() {
        if (b == null)
            throw new IllegalStateException("SgestureHand : start() is not called");

        // Unregisters with the same context type 7 used in start(), then clears both references so
        // start() can be called again.
        a.unregisterListener(c, 7);
        b = null;
        c = null;
    }


    /**
     * Wraps SContextManager so callbacks run on the Looper given to the constructor.
     */
    private static final class a extends SContextManager {
        public a(Looper looper) {
            super(looper);
        }

        @Override
        public final boolean registerListener(SContextListener listener, int contextType) {
            return super.registerListener(listener, contextType);
        }

        @Override
        public final void unregisterListener(SContextListener listener) {
            super.unregisterListener(listener);
        }

        @Override
        public final void unregisterListener(SContextListener listener, int contextType) {
            super.unregisterListener(listener, contextType);
        }
    }
}
