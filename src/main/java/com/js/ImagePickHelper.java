/*
 * Opens a chooser over MediaStore's internal image volume so the user can pick a picture, reports
 * the chosen image to the WebView through the ImageProcessor event path as pickedImageEvent, and
 * can separately dispatch an error event that carries no payload.
 */
package com.js;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.webkit.WebView;

public class ImagePickHelper extends ImageProcessor {
	public static final String WEB_ERROR_EVENT_NAME = "pickedImageErrorEvent";
	public static final String PICKED_IMAGE = "pickedImageEvent";
	public static final int CHOOSE_PHOTO_REQ_CODE = 3;

	@Override
	void startImageGetting() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		Logging.trace("" + MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		activity.startActivityForResult(
				Intent.createChooser(photoPickerIntent, "Select Picture"),
				CHOOSE_PHOTO_REQ_CODE);
	}

	public ImagePickHelper(Activity activity, WebView wv) {
		super(activity, wv, PICKED_IMAGE);
	}

	public void genWebConnectErrorEvent() {
		webView.loadUrl("javascript:window.dispatchEvent(" + WEB_ERROR_EVENT_NAME + ")");
	}
}
