/*
 * Turns air motion context events into SgestureHand.Info records and passes each one to the
 * registered ChangeListener. SgestureHand.start creates it with the hand and its listener, and the
 * hand's speedSupported flag decides whether speed is read.
 */
package com.samsung.android.sdk.gesture;

import android.hardware.scontext.SContextAirMotion;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;
import android.util.Log;

final class HandMotionListener implements SContextListener {

	private final SgestureHand.ChangeListener changeListener;
    private SgestureHand hand;
    
    HandMotionListener(SgestureHand hand, SgestureHand.ChangeListener changeListener) {
    	this.hand = hand;
        this.changeListener = changeListener;}

    public final void onSContextChanged(SContextEvent event) {
        long eventTime = System.nanoTime();
        SgestureHand.Info info = new SgestureHand.Info();

        // 7 is the air motion context type
        if (event.scontext.getType() == 7) {
            SContextAirMotion contextair = event.getAirMotionContext();

            int angle = contextair.getAngle();
            // Stays -1 when the device lacks speed support.
            int speed = -1;

            info.setAngle(angle);
            info.type = 0;

            if (hand.speedSupported) {
                speed = contextair.getSpeed();
            } else {
                Log.e("SgestureHand", "This device cannot support the speed of the hand movement.");
            }

            info.setSpeed(speed);
            info.timeStamp = eventTime;
        }

        // Called for every event, so events of other types pass an Info with unset fields.
        changeListener.onChanged(info);
    }
}
