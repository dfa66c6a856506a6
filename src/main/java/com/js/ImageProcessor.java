package com.js;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;

abstract public class ImageProcessor  {
	WebView webView = null;
	Activity activity = null;
	public final String WEB_EVENT_NAME;
	
	abstract void startImageGetting(); 
	
	public ImageProcessor(Activity activity, WebView wv, String eventName) {
		this.WEB_EVENT_NAME = eventName;
		this.webView = wv;
		this.activity = activity;
	}

	public void processImage(Uri imageUri) {
		String pathToImage = getRealPathFromURI(imageUri);
		Log.i("pathToImage", pathToImage);
		sendImagePathToWeb(pathToImage);
	}

	public void processImage(String pathToImage) {
		Log.i("pathToImage", pathToImage);
		sendImagePathToWeb(pathToImage);
	}

	private void sendImagePathToWeb(String pathToImage) {
		pathToImage = "file://" + pathToImage;
		String requestToLoad = "javascript:bufferEventVar=" + "{'path':"
				+ new Gson().toJson(pathToImage) + "};";
		Log.i("call string", requestToLoad);
		webView.loadUrl(requestToLoad);
		webView.loadUrl("javascript:window.dispatchEvent(" + WEB_EVENT_NAME
				+ ")");
	}

	/**
	 * Reads the DATA column of the first row returned by the content resolver. It returns null
	 * when the query gives no cursor, and the finally block closes any cursor that was opened,
	 * including on early return.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		Log.i("getRealPathFromURI", contentUri.toString());
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor == null) {
				return null;
			}
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
