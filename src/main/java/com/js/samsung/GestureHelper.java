/*
 * Bridges hand-gesture readings into a WebView page. The constructor initializes the gesture SDK
 * and, only if that succeeds, builds a GestureHand bound to the main looper. Each reading returns
 * through onHandMove, which writes the values into a page variable and then dispatches a named
 * window event. start and stop are gated on SDK support and on the hand feature being enabled.
 */
package com.js.samsung;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.js.Logging;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.gesture.Sgesture;

/**
 * The Gesture class for handling gestures
 */
public class GestureHelper {

	private Context context = null;
	private WebView webView = null;
	private Sgesture mGesture = null;
	private GestureHand mGestureHand = null;
	private static final int MODE_HAND_PRIMITIVE = 0;

	public static final String WEB_EVENT_NAME = "handMoveEvent";
	/**
	 * mGestureHand is created only on the path that sets this flag, which is why start and stop
	 * test it before touching mGestureHand.
	 */
	private boolean isSupportedSDK = false;

	public GestureHelper(WebView webView, Context context) {
		this.webView = webView;
		this.context = context;
		mGesture = new Sgesture();
		try {
			mGesture.initialize(context);
			isSupportedSDK = true;
			mGestureHand = new GestureHand(Looper.getMainLooper(), mGesture, this);
		} catch (IllegalArgumentException e) {
			isSupportedSDK = false;
			Logging.err("not supported");
			e.printStackTrace();
		} catch (SsdkUnsupportedException e) {
			isSupportedSDK = false;
			Logging.err("not supported");
			e.printStackTrace();
		}

	}

	/**
	 * Runs two JavaScript URLs in order. The first assigns bufferEventVar an object of string
	 * values, e.g. angle 90 and speed 3 give {'angle' :'90','speed' :'3','time' :'…'}. The second
	 * passes the page's handMoveEvent object to window.dispatchEvent, so listeners can read
	 * bufferEventVar when the event fires.
	 */
	public void generateWebEvent(int angle, int speed, long time) {

		String requestToLoad = "javascript:"	+ "bufferEventVar"
			+ "={'angle' :'" + angle + "'," + "'speed' :'"+ speed 
			+ "','"	+ "time" + "' :'" + time + "'};";
		webView.loadUrl(requestToLoad);
		webView.loadUrl("javascript:window.dispatchEvent(" + WEB_EVENT_NAME
				+ ")");
	}

	public void onHandMove(int angle,int speed, long time) {
		Logging.trace("hand move angle"+angle+" speed "+speed+" time "+time);
		
		generateWebEvent(angle, speed, time);
	}
	
	/**
	 * Returns false and starts nothing when initialization failed or the feature is disabled;
	 * repeated successful calls are absorbed by GestureHand's isWork flag.
	 */
	public boolean start() {
		boolean result = true;
		// feature type 0: hand primitive
		if(isSupportedSDK && mGesture.isFeatureEnabled(0))
	    {
			mGestureHand.start(MODE_HAND_PRIMITIVE);
	    }
		else
		{
			Logging.err("not supported");
			result = false;
		}
		return result;
	}
	
	public void stop()
	{
		if(isSupportedSDK && mGesture.isFeatureEnabled(0))
	    {
			mGestureHand.stop();
	    }
	}

}
