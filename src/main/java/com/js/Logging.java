package com.js;

import android.util.Log;

// журнал моста: trace для хода работы, err для ошибок
public class Logging {
	private static final String TAG = "jsapi";

	public static void trace(String message) {
		Log.i(TAG, message);
	}

	public static void err(String message) {
		Log.e(TAG, message);
	}
}
