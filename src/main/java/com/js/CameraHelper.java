/*
 * Starts the system camera so it writes a photo to a new file in a folder named after the app's
 * label under the public Pictures directory, and remembers that file's path. The camera's result
 * returns to the activity under CAMERA_CAPTURED_IMAGE_REQ_CODE, and the event name
 * CAMERA_CAPTURED_IMAGE goes to the ImageProcessor constructor.
 */
package com.js;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@TargetApi(8)
public class CameraHelper extends ImageProcessor {
	private static CameraHelper cameraHelper = null;

	public static final int CAMERA_CAPTURED_IMAGE_REQ_CODE = 2;

	public static final String CAMERA_CAPTURED_IMAGE = "cameraCapturedImageEvent";

	/**
	 * One helper is kept, so the last photo's path outlives a recreated activity; each call hands
	 * it the current activity and webView.
	 */
	public static CameraHelper getInstance(Activity activity, WebView webView) {
		if (cameraHelper == null) {
			cameraHelper = new CameraHelper(activity, webView);
		}
		cameraHelper.activity = activity;
		cameraHelper.webView = webView;
		return cameraHelper;
	}

	@Override
	void startImageGetting() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File lastFile = getOutputMediaFile();
		// Stored before launching, so getLastFilePath can report where the camera was asked to
		// write the photo once the activity returns.
		lastFilePath = lastFile.getPath();

		Uri fileUri = Uri.fromFile(lastFile);

		i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		Log.i("startImageGetting fileUri", fileUri.toString());
		activity.startActivityForResult(i, CAMERA_CAPTURED_IMAGE_REQ_CODE);

	}

	private CameraHelper(Activity activity, WebView webView) {
		super(activity, webView, CAMERA_CAPTURED_IMAGE);
	}

	public File getOutputMediaFile() {
		String applicationName = getAppName();

		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				applicationName);

		File mediaFile = null;
		// Returns null only when the folder is missing and cannot be created; an existing folder
		// is reused.
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			Log.d("MyCameraApp", "failed to create directory");
			return null;
		} else {
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			// Names follow IMG_<yyyyMMdd_HHmmss>.jpg in local time, so two calls within the same
			// second give the same name.
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		}
		return mediaFile;
	}

	/**
	 * Follows the same folder rules as the other overload, but the caller supplies the stamp; for
	 * example, "abc" gives IMG_abc.jpg.
	 */
	public File getOutputMediaFile(String timeStamp) {
		String applicationName = getAppName();

		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				applicationName);

		File mediaFile = null;
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			Log.d("MyCameraApp", "failed to create directory");
			return null;
		} else {
			// Create a media file name

			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		}
		return mediaFile;
	}

	public String getLastFilePath() {
		return lastFilePath;
	}

	private String lastFilePath = null;

	private String getAppName() {
		final PackageManager pm = activity.getApplicationContext()
				.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(activity.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		// Falls back to "(unknown)" when the package lookup fails, so the folder name is never
		// null.
		final String applicationName = (String) (ai != null ? pm
				.getApplicationLabel(ai) : "(unknown)");

		return applicationName;
	}

}
