/*
 * Forwards accelerometer and magnetic-field readings to page JavaScript in a WebView. Each reading
 * is written into the global bufferEventVar, and then a named event is dispatched on window; both
 * steps run as javascript: URLs loaded in the WebView. SensorRegisterForm pairs a sensor with the
 * delay to register it with.
 */
package com.js;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.webkit.WebView;

// слушатель показаний сенсоров
public class WebSensorListener implements SensorEventListener {

	WebView webView = null;
	/**
	 * Counts events since the last send and is reset to zero after each send.
	 */
	private Integer eventCount = 0;
	
	WebSensorListener (WebView pwebView) {
		
		webView = pwebView;			
	}
		
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
		
	@Override
	public void onSensorChanged(SensorEvent event) {
		// CONST: частота отправки данных
		eventCount++;
		// Any integer modulo 1 is zero, so every reading is sent.
		if (eventCount%1 == 0) {
			String paramStr = "";
			String callStr = "";
			String eventNameStr = "";

			switch (event.sensor.getType()) {
				
				case Sensor.TYPE_ACCELEROMETER : {
					
					// Builds an object literal whose values are quoted strings; readings 0.1, 9.8
					// and 0.3 give 'x':'0.1','y':'9.8','z':'0.3'.
					paramStr+="'x':";
					paramStr+="'" + event.values[0] + "',";
					paramStr+="'y':";
					paramStr+="'" + event.values[1] + "',";
					paramStr+="'z':";
					paramStr+="'" + event.values[2] +  "'";
					
					eventNameStr = "accelerometerChangedEvent";
				}
				break;
						
				case Sensor.TYPE_MAGNETIC_FIELD : {
					paramStr+="'x':";
					paramStr+="'" + event.values[0] + "',";
					paramStr+="'y':";
					paramStr+="'" + event.values[1] + "',";
					paramStr+="'z':";
					paramStr+="'" + event.values[2] + "',";
					
					eventNameStr = "magneticFieldChangedEvent";
				}
				break;
				
			}
			
			Log.i ("param string", paramStr);
			
			callStr = "javascript:bufferEventVar={" + paramStr + "}";
			// The buffer is assigned before the event is dispatched, so listeners can read the
			// reading from bufferEventVar.
			webView.loadUrl(callStr);
	
			Log.i ("call string", callStr);
	
			// The event name is inserted as a bare identifier, so the page must define a global
			// variable of that name that holds an Event.
			String eventStr = "javascript:window.dispatchEvent(" + eventNameStr + ")";
			Log.i ("event str", eventStr);
			webView.loadUrl(eventStr);
			
			eventCount = 0;
		
		}
	}

	/**
	 * Holds a sensor and its registration delay; neither can change after construction.
	 */
	public static class SensorRegisterForm {
		private Sensor sensor = null;
		private int delay = 0;
		
		public SensorRegisterForm (Sensor sensor, int delay) {
			this.sensor = sensor;
			this.delay = delay;
		}
		
		public Sensor getSensor () {
			return sensor;
		}
		
		public int getDelay () {
			return delay;
		}
	}
}
