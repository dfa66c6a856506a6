/*
 * Wraps a hand-gesture sensor so it runs at most once at a time. Each reported angle and speed is
 * stamped with the current wall-clock time in milliseconds and forwarded to the owning
 * GestureHelper. start and stop flip the isWork flag, so a repeated call in the same state does
 * nothing.
 */
package com.js.samsung;

import android.os.Looper;

import com.samsung.android.sdk.gesture.Sgesture;
import com.samsung.android.sdk.gesture.SgestureHand;

class GestureHand {
	private SgestureHand mGestureHand = null;
	private GestureHelper gestureHelper = null;
	boolean isWork = false;
	
	GestureHand (Looper looper, Sgesture gesture, GestureHelper gestureHelper) {
		this.gestureHelper = gestureHelper;
		mGestureHand = new SgestureHand(looper, gesture);
	}
	
	void start(int mode) {
		if (!isWork) {
			mGestureHand.start(mode, changeListener);
			isWork = true;
		}
	}
	
	void stop() {
		if (isWork) {
			mGestureHand.stop();
			isWork = false;
		}
	}
	
	private SgestureHand.ChangeListener changeListener = new SgestureHand.ChangeListener() {

		@Override
		public void onChanged(SgestureHand.Info info) {
			int angle = info.getAngle();
			int speed = info.getSpeed();
			long time = System.currentTimeMillis();
			gestureHelper.onHandMove(angle, speed, time);
		}
	};
}
