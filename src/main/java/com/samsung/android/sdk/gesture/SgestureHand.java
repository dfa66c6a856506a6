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
     * Static and shared by every instance and Info. Each construction overwrites gesture and
     * supported, so the last SgestureHand created decides whether Info can be built.
     */
    private static boolean supported;
    private static Sgesture gesture = null;

    private LooperContextManager contextManager;
    private ChangeListener changeListener = null;
    private SContextListener contextListener = null;
    /**
     * Copied from the Sgesture. The listener reads speed only when this is true; otherwise it
     * reports -1.
     */
    boolean speedSupported;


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
        int type;
        long timeStamp;
        private int angle;
        private int speed;


        /**
         * @throws IllegalStateException if no SgestureHand has been created.
         * @throws IllegalStateException if the device is not supported.
         */
        public Info(){
            // Info reads the static state, so it fails until some SgestureHand constructor has set
            // gesture.
            if(SgestureHand.gesture==null)
                throw new IllegalStateException("SgestureHand.Info : SgestureHand is not created. ");
            if(!SgestureHand.supported)
                throw new IllegalStateException("SgestureHand.Info : This device is not supported. ");
        }

        final void setAngle(int angle) {
            this.angle = angle;
        }

        final void setSpeed(int speed) {
            this.speed = speed;
        }


        /**
         * @return The angle of the hand movement.
         */
        public int getAngle() {
            return angle;
        }


        /**
         * @return The speed of the hand movement, or -1 if the device does not support it.
         */
        public int getSpeed() {
            return speed;
        }


        /**
         * @return The time the event was received, from {@link System#nanoTime()}.
         */
        public long getTimeStamp() {
            return timeStamp;
        }


        /**
         * @return The hand movement type; 0 is the air motion raw type.
         */
        public int getType() {
            return type;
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

        // gesture and supported are assigned before the support check below, so a constructor that
        // throws still leaves them set for Info.
        contextManager = new LooperContextManager(looper);
        SgestureHand.gesture = sgesture;
        supported = sgesture.isFeatureEnabled(0);
        speedSupported = sgesture.a;

        if(!supported)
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
        if(!supported)
            throw new IllegalStateException("SgestureHand : This device is not supported. ");
        // One listener at a time. Call stop() before registering another.
        if(changeListener != null)
            throw new IllegalStateException("SgestureHand : ChangeListener is already registered. "
                    );

        // changeListener is what marks the instance as started; stop() checks it.
        changeListener = listener;
        contextListener = (listener == null) ? null : new HandMotionListener(this, listener);
        // 7 is the air motion context type
        contextManager.registerListener(contextListener, 7);
    }


    /**
     * Unregisters the ChangeListener associated with the {@link SgestureHand}.
     *
     * @see com.samsung.android.sdk.gesture.SgestureHand#start(int, ChangeListener)
     * @throws IllegalStateException if {@link #start} is not called.
     */
    public void stop() {
        if (changeListener == null)
            throw new IllegalStateException("SgestureHand : start() is not called");

        // Unregisters with the same context type 7 used in start(), then clears both references so
        // start() can be called again.
        contextManager.unregisterListener(contextListener, 7);
        changeListener = null;
        contextListener = null;
    }


    /**
     * Wraps SContextManager so callbacks run on the Looper given to the constructor.
     */
    private static final class LooperContextManager extends SContextManager {
        public LooperContextManager(Looper looper) {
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
