/*
 * Exposes pedometer readings to a WebView page. The constructor initializes the motion SDK and
 * records whether up/down step counts are available. startListenPedometrPeriodic lazily creates a
 * MotionPedometer and starts polling at the given interval. Each reading returns through
 * onPedometrChange, which builds a JavaScript object literal, stores it in a page variable and
 * dispatches a named window event. updateInfo and stopListenPedometr act only once the wrapper
 * exists and the support checks pass.
 */
package com.js.samsung;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.js.Logging;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionPedometer;

/**
 * The Motion class for handling motions of hardware device sensors
 */
public class PedometrHelper {

	private Context context = null;
	private WebView webView = null;
	private Smotion mMotion = null;
	private MotionPedometer mPedometer = null;
	private SmotionPedometer.Info lastInfo = null;
	/**
	 * Set by each startListenPedometrPeriodic call; when true, a reading equal to the last one
	 * sent is dropped.
	 */
	private boolean isSendUniqOnly = false;
	private boolean isSupportedSDK = false;
	/**
	 * Read once in the constructor; it decides whether onPedometrChange adds the four up/down
	 * counts.
	 */
	private boolean isPedometerUpDownAvailable = false;

	private static final String WEB_PEDOMETR_EVENT = "pedometrEvent";

	public PedometrHelper(WebView webView, Context context) {

		this.context = context;
		this.webView = webView;
		mMotion = new Smotion();

		try {
			mMotion.initialize(context);
			isSupportedSDK = true;
		} catch (IllegalArgumentException | SsdkUnsupportedException e) {
			isSupportedSDK = false;
			Logging.err("not supported");
			e.printStackTrace();
		}

		// feature type 1: pedometer, 2: pedometer with up/down steps
		if (isSupportedSDK
				&& mMotion.isFeatureEnabled(1)) {
			isPedometerUpDownAvailable = mMotion
					.isFeatureEnabled(2);
		}

	}

	public void updateInfo() {
		if (mPedometer != null && isSupportedSDK
				&& mMotion.isFeatureEnabled(1)) {
			mPedometer.updateInfo();
		}
	}

	public boolean isPedometerUpDownAvailable() {
		return isPedometerUpDownAvailable;
	}

	public void onPedometrChange(SmotionPedometer.Info info) {
		Logging.trace( "Pedometr distance " + info.getDistance() + " "
				+ System.currentTimeMillis());

		// The duplicate filter relies on Info.equals. lastInfo is updated only after a reading is
		// actually sent, so a dropped reading never replaces it.
		if (isSendUniqOnly && lastInfo != null && lastInfo.equals(info)) {
			return;
		}
		double calorie = info.getCalorie();
		double distance = info.getDistance();
		double speed = info.getSpeed();

		long totalCount = info
				.getCount(0);
		long runCount = info.getCount(6);
		long walkCount = info.getCount(3);

		long runUpCount = info
				.getCount(4);
		long runDownCount = info
				.getCount(5);
		long walkUpCount = info
				.getCount(1);
		long walkDownCount = info
				.getCount(2);

		// Every value is emitted as a quoted string, e.g. calorie 12.5 and totalCount 40 give
		// 'calorie' :'12.5' and 'totalCount' :'40'. The page must convert them to numbers itself.
		String dataStr = "'calorie' :'" + calorie + "','"
				+ "distance" + "' :'" + distance + "','" + "speed"
				+ "' :'" + speed + "','" + "totalCount" + "' :'" + totalCount
				+ "','" + "runCount" + "' :'" + runCount + "','"
				+ "walkCount" + "' :'" + walkCount + "'";

		if (isPedometerUpDownAvailable) {
			dataStr += ",'" + "runUpCount" + "' :'" + runUpCount + "','"
					+ "runDownCount" + "' :'" + runDownCount + "','"
					+ "walkUpCount" + "' :'" + walkUpCount + "','"
					+ "walkDownCount" + "' :'" + walkDownCount + "'";
		}
		// Unrecognized status codes yield null, and the status key is then left out rather than
		// sent.
		String status = getStatus(info.getStatus());
		if (status != null) {
			dataStr += ",'" + "status" + "' :'" + status + "'";
		}
		String requestToLoad = "javascript:" + "bufferEventVar" + "={"
				+ dataStr + "};";
		Logging.trace("request "+ requestToLoad);
		webView.loadUrl(requestToLoad);
		webView.loadUrl("javascript:window.dispatchEvent(" + WEB_PEDOMETR_EVENT
				+ ")");
		lastInfo = info;

	}

	/**
	 * Maps a status code to the name sent to the page; codes outside the listed cases return null.
	 */
	private String getStatus(int status) {
		String statusName = null;
		switch (status) {
		case 0:
			statusName = "stop";
			break;
		case -1:
			statusName = "unknown";
			break;

		case 3:
			statusName = "walk";
			break;
		case 1:
			statusName = "walkUp";
			break;
		case 2:
			statusName = "walkDown";
			break;

		case 6:
			statusName = "run";
			break;
		case 4:
			statusName = "runUp";
			break;
		case 5:
			statusName = "runDown";
			break;
		}
		return statusName;
	}

	/**
	 * isSendUniqOnly is stored even when false is returned. The up/down flag for a new
	 * MotionPedometer is read here from the SDK. The wrapper is reused across calls, and
	 * startPeriodic restarts it only when the interval changes.
	 */
	public boolean startListenPedometrPeriodic(long interval,
			boolean isSendUniqOnly) {
		boolean result = true;
		this.isSendUniqOnly = isSendUniqOnly;
		if (isSupportedSDK
				&& mMotion.isFeatureEnabled(1)) {
			boolean isPedometerUpDownAvailable = mMotion
					.isFeatureEnabled(2);
			if (mPedometer == null) {
				mPedometer = new MotionPedometer(Looper.getMainLooper(),
						mMotion, isPedometerUpDownAvailable, this);
			}
			mPedometer.startPeriodic(interval);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Has no effect before the first successful start, while mPedometer is still null.
	 */
	public void stopListenPedometr() {
		if (mPedometer != null && isSupportedSDK
				&& mMotion.isFeatureEnabled(1)) {
			mPedometer.stop();
		}
	}
}
