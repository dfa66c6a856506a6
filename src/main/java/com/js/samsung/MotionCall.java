/*
 * Wraps the call-motion sensor, starting or stopping it at most once per state through the isWork
 * flag. Every SmotionCall.Info the sensor reports on the given looper is handed unchanged to
 * MotionCallHelper.onCallMove, which turns it into a page event.
 */
package com.js.samsung;

import android.os.Looper;

import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionCall;

class MotionCall {
	private SmotionCall mCall = null;
	private MotionCallHelper motionCallHelper = null;
	boolean isWork = false;
	
	MotionCall(Looper looper, Smotion motion, MotionCallHelper motionCallHelper) {
		this.motionCallHelper = motionCallHelper;
		mCall = new SmotionCall(looper, motion);
	}
	
	void start() {
		if (!isWork) {
			mCall.start(changeListener);
			isWork = true;
		}
	}
	
	void stop() {
		if (isWork) {
			mCall.stop();
			isWork = false;
		}
	}
	
	private SmotionCall.ChangeListener changeListener = new SmotionCall.ChangeListener() {

		@Override
		public void onChanged(SmotionCall.Info info) {
			motionCallHelper.onCallMove(info);
		}
	};
}
