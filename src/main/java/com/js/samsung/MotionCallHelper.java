/*
 * Forwards call-motion events from the motion SDK to a WebView page. The constructor only
 * initializes the SDK; the MotionCall wrapper is created lazily on the first startListenCallMove.
 * Each reading it delivers returns through onCallMove, which sets a page variable and then
 * dispatches a named window event.
 */
package com.js.samsung;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.js.Logging;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionCall;

/**
 * The Motion class for handling motions of hardware device sensors
 */
public class MotionCallHelper {

	private Context context = null;
	private WebView webView = null;
	private Smotion mMotion = null;
	private MotionCall mCall = null;

	private static final String WEB_CALL_MOTION_EVENT = "callMoveEvent";
	private boolean isSupportedSDK = false;

	public MotionCallHelper(WebView webView, Context context) {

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
	}

	/**
	 * Maps call position 0 to left and 1 to right. Any other value leaves side null, which string
	 * concatenation turns into the text null, giving {'side':'null'}.
	 */
	public void onCallMove(SmotionCall.Info info) {
		Logging.trace("call motion");
		int position = info.getCallPosition();
		String side = null;
		switch (position) {
		case 0:
			side = "left";
			break;
		case 1:
			side = "right";
			break;
		}
		String requestToLoad = "javascript:" + "bufferEventVar" + "={'side':'"
				+ side + "'};";
		Logging.trace( "request "+ requestToLoad);
		webView.loadUrl(requestToLoad);
		webView.loadUrl("javascript:window.dispatchEvent("
				+ WEB_CALL_MOTION_EVENT + ")");
	}
	
	/**
	 * The wrapper is created even when the SDK or feature is unsupported, but it is started only
	 * when both checks pass; otherwise false is returned.
	 */
	public boolean startListenCallMove() {
		boolean result = true;
		if (mCall == null) {
			mCall = new MotionCall(Looper.getMainLooper(), mMotion, this);
		}
		// feature type 0: call motion
		if (isSupportedSDK
				&& mMotion.isFeatureEnabled(0)) {
			mCall.start();
		} else {
			Logging.err("not supported");
			result = false;
		}
		return result;
	}

	/**
	 * Does nothing before the first start call, because mCall is still null then.
	 */
	public void stopListenCallMove() {
		if (mCall != null && isSupportedSDK
				&& mMotion.isFeatureEnabled(0)) {
			mCall.stop();
		}
	}
}
