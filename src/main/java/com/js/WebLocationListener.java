/*
 * Passes Android location callbacks to the page by running JavaScript in the WebView given at
 * construction. A location change first assigns the global bufferEventVar with latitude,
 * longitude, speed and altitude. It then dispatches the event object held in the page's
 * locationChangedEvent variable, so handlers read the buffer. Provider enable and disable only
 * dispatch their events.
 */
package com.js;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

//класс слушателя изменений геолокации
public class WebLocationListener implements LocationListener {
		
		// константы событий
		private static final String WEB_LOCATION_EVENT = "locationChangedEvent";
		
		/**
		 * Set once by the constructor and used by every callback.
		 */
		WebView webView = null;

		// в конструкторе получаем ссылку на веб-вью для того, чтобы она могла вызывать событие
		WebLocationListener (WebView pwebView) {
			webView = pwebView;			
		}
		
	    @Override
		public void onLocationChanged(Location location) {
	    	Log.i("listen location", "location changed");
            // Numbers are concatenated inside quotes, so the page receives strings such as '55.75'
            // rather than numbers.
            String requestToLoad = "javascript:bufferEventVar={'latitude' :'" + location.getLatitude() + "','longitude' :'" + location.getLongitude() + "','speed' :'" + location.getSpeed() + "','altitude' :'" + location.getAltitude() + "'};";
            Log.i ("call string", requestToLoad);

            // заполняем буфер данными и отправляем событие
            webView.loadUrl (requestToLoad);
            // Runs after the buffer assignment; the dispatched object is a variable the page
            // itself must define.
            webView.loadUrl ("javascript:window.dispatchEvent(" + WEB_LOCATION_EVENT + ")");
		}
		
	    @Override
		public void onProviderDisabled(String provider) {
	    	Log.i("listen location", "provider disabled");
            String requestToLoad = "javascript:window.dispatchEvent(providerDisabledEvent)";
            webView.loadUrl (requestToLoad);
		}
		
	    @Override
		public void onProviderEnabled(String provider) {
	    	Log.i("listen location", "provider enabled");
            String requestToLoad = "javascript:window.dispatchEvent(providerEnabledEvent)";
            webView.loadUrl (requestToLoad);
	    }
			
	    /**
	     * Status changes are only logged; nothing reaches the page.
	     */
	    @Override
		public void onStatusChanged(String provider, int state, Bundle extras) {
	    	Log.i("listen location", "onStatusChanged");
	    }
	}
