/*
 * Drives a pedometer sensor in periodic mode. startPeriodic starts the sensor and a Timer that
 * polls its latest Info every mInterval milliseconds on a background thread. The Timer hands each
 * result to a Handler, so displayData runs on the thread that constructed this object. The
 * sensor's own change callback forwards data only in MODE_PEDOMETER, so in periodic mode delivery
 * comes from the timer alone. Results go to PedometrHelper.onPedometrChange.
 */
package com.js.samsung;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.js.Logging;
import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionPedometer;

import java.util.Timer;
import java.util.TimerTask;

class MotionPedometer {

	private SmotionPedometer.Info mInfo;
	private PedometrHelper pedometrHelper = null;
	private SmotionPedometer mPedometer = null;
	boolean isWork = false;

	public static final int MODE_PEDOMETER = 1;
	public static final int MODE_PEDOMETER_PERIODIC = 2;
	private Timer mTimer;
	private SmotionPedometer.Info lastInfo = null;
	private int mMode = MODE_PEDOMETER;

	private long mInterval = 1500;
	private boolean mIsUpDownAvailable = false;

	MotionPedometer(Looper looper, Smotion motion,
			boolean isPedometerUpDownAvailable, PedometrHelper pedometrHelper) {
		this.pedometrHelper = pedometrHelper;
		mPedometer = new SmotionPedometer(looper, motion);
		mIsUpDownAvailable = isPedometerUpDownAvailable;
	}

	public void updateInfo() {
		mPedometer.updateInfo();
	}

	/**
	 * Restarts when already running with a different mode or interval. For example, running at
	 * 1500 and called with 1000 stops the sensor and timer, then starts both again at 1000. A call
	 * with the same interval while running does nothing.
	 */
	void startPeriodic(long interval) {
		if (isWork
				&& (mMode != MODE_PEDOMETER_PERIODIC || mInterval != interval)) {
			stop();
		}
		if (!isWork) {
			mMode = MODE_PEDOMETER_PERIODIC;
			mInterval = interval;
			Logging.trace( "pedometr is started");
			mPedometer.start(changeListener);
			startTimer();
			isWork = true;
		}
	}

	/**
	 * The timer is cancelled only in periodic mode. stopTimer nulls it so the next startTimer
	 * schedules a fresh Timer, since a cancelled Timer cannot be reused.
	 */
	void stop() {
		if (isWork) {
			mPedometer.stop();
			Logging.trace( "pedometr is stopped");
			switch (mMode) {
			case MODE_PEDOMETER_PERIODIC:
				stopTimer();
				break;
			}
			isWork = false;
		}
	}

	private SmotionPedometer.ChangeListener changeListener = new SmotionPedometer.ChangeListener() {

		@Override
		public void onChanged(SmotionPedometer.Info info) {
			if (mMode == MODE_PEDOMETER) {
				displayData(info);
			}
		}
	};

	/**
	 * Runs on the Timer's thread: it stores the latest info in a field and posts an empty message
	 * so the Handler reads it on its own thread.
	 */
	class InfoPollTask extends TimerTask {
		@Override
		public void run() {
			mInfo = mPedometer.getInfo();
			handler.sendEmptyMessage(0);
		}
	}

	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			// The first poll has zero delay, so data arrives right after start.
			mTimer.schedule(new InfoPollTask(), 0, mInterval);
		}
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@SuppressLint("HandlerLeak") 
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mInfo != null) {
				displayData(mInfo);

			}
		}
	};

	private void displayData(SmotionPedometer.Info info) {
		pedometrHelper.onPedometrChange(info);
	}
}
