/*
 * Exposes the native JavaExecutor to page JavaScript in a WebView. Almost every public method here
 * forwards to the executor method of the same purpose, converting JavaScript numbers, which arrive
 * as double or Double, into the int or long the executor takes. Page script reaches the methods
 * marked @JavascriptInterface directly, and any public method through call. call picks a method by
 * name and argument types through reflection, invokes it and returns the result as JSON. All
 * native work goes through the single JavaExecutor built by the constructor; besides it, Jsapi
 * holds only a Gson instance.
 */
package com.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorlalin.WorldTimeClock.js_events.JSEventDispatcher;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// мост между JavaScript и нативными методами JavaExecutor
public class Jsapi {
	
	// указатель на класс с нативными методами ядра
	private JavaExecutor javaExecutor;
	
	/**
	 * Builds the executor from the Activity alone, without a WebView or event dispatcher.
	 */
	public Jsapi (Activity activity) { // конструктор
		javaExecutor = new JavaExecutor (activity);
	}
	
	public Jsapi (Activity activity, WebView webView, JSEventDispatcher jsEventDispatcher) {
		javaExecutor = new JavaExecutor (activity, webView, jsEventDispatcher);
	}
	
	/**
	 * Gives callers direct access to the executor that the bridge methods delegate to.
	 */
	public JavaExecutor getJavaExecutor () {
		return javaExecutor;
	}

	/**
	 * Field initializers run before any constructor body, so gson is ready even though it is
	 * declared after the constructors; one instance serves every call.
	 */
	private final Gson gson = new Gson();

	// единственный вход для страницы: jsapi.call("toast", '["hi"]'). Аргументы - JSON-массив:
	// числа приходят как Double (и годятся для параметра double), true/false как Boolean,
	// массивы как List, объекты как Map.
	// Вызывается публичный метод с этим именем, чьи параметры принимают эти значения; ответ -
	// его результат в JSON ("null" для void) или null, если вызов не удался.
	@JavascriptInterface
	public String call (String method, String argsJson) {
		// A null argsJson means no arguments, so only zero-parameter methods can match. Gson
		// parses a JSON array into an ArrayList, which is why an ArrayList parameter such as
		// createMultipleNotif's can match.
		List<?> args = argsJson == null ? new ArrayList<>() : gson.fromJson(argsJson, List.class);
		// getMethods returns public methods, inherited ones included, in no defined order, and the
		// first whose name and arguments fit wins. Overloads such as sharing are told apart by
		// argument count, and setScreenBrightness or localStorageSetItem by whether the value is a
		// number or a string. A null argument fits any reference type, so with nulls the overload
		// chosen can vary.
		for (Method candidate : Jsapi.class.getMethods()) {
			if (candidate.getName().equals(method) && accepts(candidate.getParameterTypes(), args)) {
				try {
					// args.toArray supplies the arguments by position. A null for a double
					// parameter passes accepts but makes invoke throw IllegalArgumentException,
					// which ends in the catch below.
					Object result = candidate.invoke(this, args.toArray());
					// For void methods the answer is the JSON text "null", so a successful void
					// call is told apart from a failure, which returns Java null. A String result
					// becomes a JSON string, so hasDeviceCamera answers "\"true\"" rather than a
					// JSON boolean.
					return candidate.getReturnType() == void.class ? "null" : gson.toJson(result);
				} catch (Exception e) {
					// invoke wraps exceptions thrown inside the target method in
					// InvocationTargetException, so the cause is logged when present. For argument
					// errors raised by invoke itself there is no cause, and the exception is
					// logged as is.
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					Logging.err(method + " failed: " + cause);
					return null;
				}
			}
		}
		// Reached when no method has this name or none accepts these arguments, for example toast
		// called with two arguments.
		Logging.err("no method " + method + " for " + argsJson);
		return null;
	}

	/**
	 * Decides whether a parsed argument list fits a parameter list: the counts must be equal and
	 * every non-null argument must be an instance of its parameter type. Only double among the
	 * primitives is mapped to its boxed type, because Gson yields numbers as Double; an int, long
	 * or boolean parameter never matches a non-null argument. Generic type arguments are erased,
	 * so a List<String> parameter accepts any List whatever its elements.
	 */
	private static boolean accepts (Class<?>[] types, List<?> args) {
		if (types.length != args.size()) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i] == double.class ? Double.class : types[i];
			if (args.get(i) != null && !type.isInstance(args.get(i))) {
				return false;
			}
		}
		return true;
	}
	
	@JavascriptInterface
	public void listenLocation(
		double minTime,
		double minDistance,
		String providerStr) {
		// The casts truncate toward zero, so minTime 1500.9 becomes 1500 and minDistance 10.7
		// becomes 10.
		javaExecutor.listenLocation(
				(long) minTime,
				(int) minDistance,
				providerStr);
	}
	@JavascriptInterface
	public void stopListenLocation() {
		javaExecutor.stopListenLocation();
	}

	@JavascriptInterface
	public void listenMagneticField(double delay) {
		javaExecutor.listenMagneticField((int) delay);
	}
	@JavascriptInterface
	public void stopListenMagneticField() {
		javaExecutor.stopListenMagneticField();
	}

	/**
	 * Not annotated, so page script reaches this only through call; columns is passed on as the
	 * list Gson produced.
	 */
	public List<HashMap<String, String>> getContactList(List<String> columns) {
		return javaExecutor.getContactList(columns);
	}
	@JavascriptInterface
	public List<HashMap<String, String>> getCallList(List<String> columns) {
		return javaExecutor.getCallList(columns);
	}
	public List<HashMap<String, String>> getInSmsList(List<String> columns) {
		return javaExecutor.getInSmsList(columns);
	}
	public List<HashMap<String, String>> getOutSmsList(List<String> columns) {
		return javaExecutor.getOutSmsList(columns);
	}

	public void makePhoneCall(String string) {
		javaExecutor.makePhoneCall(string);
	}
	public void sendSms(String number, String message) {
		javaExecutor.sendSms(number, message);
	}

	public void createUnitAlarm(
			Double alarmType,
			Double alarmTime,
			Double alarmIdInt) {

		// JavaScript numbers arrive as Double. longValue keeps a time such as 1700000000000, which
		// exceeds the int range, while intValue truncates type and id, so 3.9 becomes 3. A null
		// argument throws NullPointerException here, which call logs and turns into a null answer.
		javaExecutor.createUnitAlarm(
				alarmType.intValue(),
				alarmTime.longValue(),
				alarmIdInt.intValue());
	}
	public void createRepeatAlarm(
			Double alarmType,
			Double startTime,
			Double repeatInterval,
			Double alarmIdInt) {

		javaExecutor.createRepeatAlarm(
				alarmType.intValue(),
				startTime.longValue(),
				repeatInterval.longValue(),
				alarmIdInt.intValue());
	}
	public void cancelAlarm(Double alarmIdInt) {
		javaExecutor.cancelAlarm(alarmIdInt.intValue());
	}

	public boolean startListenGesture () {
		return javaExecutor.startListenGesture ();
	}
	public void stopListenGesture () {
		javaExecutor.stopListenGesture ();
	}

	/**
	 * Gson gives JSON true and false as Boolean, so a JSON boolean matches isSendUniqOnly and is
	 * passed on boxed.
	 */
	public boolean startListenPedometrPeriodic(
			Double period,
			Boolean isSendUniqOnly) {
		return javaExecutor.startListenPedometrPeriodic(
				period.longValue(),
				isSendUniqOnly);
	}
	public void stopListenPedometr() {
		javaExecutor.stopListenPedometr();
	}

	public boolean startListenCallMove () {
		return javaExecutor.startListenCallMove ();
	}
	public void stopListenCallMove () {
		javaExecutor.stopListenCallMove ();		
	}

	public void openDatabase(String name) {
		javaExecutor.openDatabase(name);
	}
	public void closeDatabase(String dbName) {
		javaExecutor.closeDatabase(dbName);
	}
	public void deleteDatabase(String dbName) {
		javaExecutor.deleteDatabase(dbName);
	}
	public void beginTransaction(String dbName) {
		javaExecutor.beginTransaction(dbName);
	}
	public void endTransaction(String dbName) {
		javaExecutor.endTransaction(dbName);
	}
	public void setTransactionSuccessful(String dbName) {
		javaExecutor.setTransactionSuccessful(dbName);
	}
	/**
	 * The list of string maps goes back to call, which serializes it as a JSON array of objects.
	 */
	public List<Map<String, String>> rawQuery(
			String dbName,
			String sql) {
		return javaExecutor.rawQuery(
				dbName,
				sql);
	}
	/**
	 * vars comes from Gson, so JSON numbers inside the object arrive as Double and nested objects
	 * as Map.
	 */
	public long insertInTable(
			String dbName,
			String tableName,
			Map<String, Object> vars) {
		return javaExecutor.insertInTable(
				dbName,
				tableName,
				vars);
	}
	public int updateInTable(
			String dbName,
			String tableName,
			Map<String, Object> vars,
			String where) {
		return javaExecutor.updateInTable(
				dbName,
				tableName,
				vars,
				where);
	}
	public int deleteInTable(
			String dbName,
			String tableName,
			String where) {
		return javaExecutor.deleteInTable(
				dbName,
				tableName,
				where);
	}

	public List<String> getActiveNetworkList() {
		return javaExecutor.getActiveNetworkList();
	}
	public List<String> getAvailableNetworkList() {
		return javaExecutor.getAvailableNetworkList();
	}

	public void testMethod1() {
		javaExecutor.testMethod1();
	}
	public void testMethod2() {
		javaExecutor.testMethod2();
	}
	public void testMethod3() {
		javaExecutor.testMethod3();
	}

	public void createUnitNotif(
			Double alarmType,
			Double alarmTime,
			Double alarmIdInt,
			String title,
			String text,
			String ticker,
			Double vibrationTime,
			String soundUri
		) {
		javaExecutor.createUnitNotif(
				alarmType.intValue(),
				alarmTime.longValue(),
				alarmIdInt.intValue(),
				title,
				text,
				ticker,
				vibrationTime.intValue(),
				soundUri
		);
	}
	public void createRepeatNotif(
			Double alarmType,
			Double startTime,
			String repeatInterval,
			Double alarmIdInt,
			String title,
			String text,
			String ticker,
			Double vibrationTime,
			String soundUri
		) {
			// Unlike createUnitNotif, the Double and String values are forwarded as received,
			// without conversion.
			javaExecutor.createRepeatNotif(
		 			alarmType,
		 			startTime,
		 			repeatInterval,
		 			alarmIdInt,
		 			title,
		 			text,
		 			ticker,
		 			vibrationTime,
		 			soundUri);
	}
	public void createMultipleNotif(ArrayList<Map<String, Object>> notifList) {
		javaExecutor.createMultipleNotif(notifList);
	}
	public void cancelNotif(Double id) {
		javaExecutor.cancelNotif(id.intValue());
	}

	public void takePhoto() {
		javaExecutor.takePhoto();
	}
	public void pickPhoto() {
		javaExecutor.pickPhoto();
	}

	public List<Map<String, String>> getFileListForDir(String dirPath) {
		return javaExecutor.getFileListForDir(dirPath);
	}
	public String getSdDir() {
		return javaExecutor.getSdDir();
	}
	public String getRootDir() {
		return javaExecutor.getRootDir();
	}
	public void copy(String inputPath, String outputPath) {
		javaExecutor.copy(inputPath, outputPath);
	}
	public void createDir(String dirPath) {
		javaExecutor.createDir(dirPath);
	}
	public void createFile(String filePath) {
		javaExecutor.createFile(filePath);
	}
	public void deleteFile(String filePath) {
		javaExecutor.deleteFile(filePath);
	}
	public boolean move(String inputPath, String outputPath) {
		return javaExecutor.move(inputPath, outputPath);
	}
	public long getFileSize(String filePath) {
		return javaExecutor.getFileSize(filePath);
	}
	public boolean isSDMounted() {
		return javaExecutor.isSDMounted();
	}
	public void writeFileSD(String path, String data, Boolean isAppend) {
		javaExecutor.writeFileSD(path, data, isAppend);
	}
	public String getTextFromFileSD(String path) {
		return javaExecutor.getTextFromFileSD(path);
	}
	public boolean saveImage(String filename, String data) {
		return javaExecutor.saveImage(filename, data);
	}
	public void writeFileInternal(String path, String data, Boolean isAppend) {
		javaExecutor.writeFileInternal(path, data, isAppend);
	}
	public String getTextFromFileInternal(String path) {
		return javaExecutor.getTextFromFileInternal(path);
	}

	// event based methods

	@JavascriptInterface
	public void vibration (double time) {
		// The cast drops the fraction, so 250.6 becomes 250.
		javaExecutor.vibrate ((int) time);
	}
	
	@JavascriptInterface
	public void toast (String mtext) {
		javaExecutor.toast (mtext);
	}
	
	@JavascriptInterface
	public void changeOrientation (String input) {
		javaExecutor.changeOrientation (input);		
	}
	
	public boolean isFlashLight () {
		return javaExecutor.isFlashLight ();
	}
	@JavascriptInterface
	public void flashLightOn () {
		javaExecutor.flashLightOn ();
	}
	@JavascriptInterface
	public void flashLightOff () {
		javaExecutor.flashLightOff ();
	}
	
	
	// MEDIA START

	@JavascriptInterface
	public String newSound (String link) {
		return javaExecutor.newSound (link);
	}
	
	@JavascriptInterface
	public void playSound (String id, String vol) {
		javaExecutor.playSound (id, vol);		
	}
	
	@JavascriptInterface
	public String createMedia(String mpath) {
		return javaExecutor.createMedia (mpath);
	}
	
	@JavascriptInterface
	public void mediaLoop (String mid, String state) {
		javaExecutor.mediaLoop (mid, state);
	}
	
	@JavascriptInterface
	public void mediaPlay (String mid) {
		javaExecutor.mediaPlay (mid);
	}
	
	@JavascriptInterface
	public void mediaStop (String mid) {
		javaExecutor.mediaStop (mid);
	}

	@JavascriptInterface
	public void mediaPause (String mid) {
		javaExecutor.mediaPause (mid);	
	}
	
	@JavascriptInterface
	public void mediaSetVolume (String mcount, String mid) {
		javaExecutor.mediaSetVolume (mcount, mid);
	}
	
	@JavascriptInterface
	public void mediaSeekTo (String mid, String mtime) {
		javaExecutor.mediaSeekTo (mid, mtime);		
	}
	
	// MEDIA END
	
	@JavascriptInterface
	public void keepScreenOn () {
		javaExecutor.keepScreenOn ();		
	}
	
	@JavascriptInterface
	public void setButtonHandler (String input) {
		// Goes straight to the executor's hwButtons field rather than through an executor method,
		// so that field must be non-null when the page calls this.
		javaExecutor.hwButtons.changeProperty (input);		
	}
	
	@JavascriptInterface
	public void mediaRelease (String mid) {
		javaExecutor.mediaRelease (mid);		
	}
	
	@JavascriptInterface
	public void clearCookies () {
		javaExecutor.clearCookies ();		
	}
	
	@JavascriptInterface
	public String mediaGetDuration (String mid) {
		return javaExecutor.mediaGetDuration (mid);
	}
	
	@JavascriptInterface
	public void showAd () {
		javaExecutor.showAd ();
	}

	public void forceShowAd () {
		javaExecutor.forceShowAd ();
	}
	public boolean isVideoLoaded () {
		return javaExecutor.isVideoLoaded ();
	}

	@JavascriptInterface
	public void listenAccelerometerField(double delay) {
		javaExecutor.listenAccelerometerField((int) delay);
	}
	@JavascriptInterface
	public void stopListenAccelerometerField() {
		javaExecutor.stopListenAccelerometerField();
	}

	@JavascriptInterface
	public void pushCustomEvent(String param) {
		javaExecutor.pushCustomEvent(param);
	}

	@JavascriptInterface
	public String checkGps() {
		return javaExecutor.checkGps();
	}

	public Boolean isGPSEnabled() {
		return javaExecutor.isGPSEnabled();
	}
	public Boolean isNetworkEnabled() {
		return javaExecutor.isNetworkEnabled();
	}

	public void setIsAllowOffScreen (Boolean i) {
		javaExecutor.setIsAllowOffScreen(i);	
	}

	public void sharing(String text) {
		javaExecutor.sharing(text);
	}
	/**
	 * Through call, this overload is chosen for three arguments and the two-argument one for two;
	 * dtype stays a Double.
	 */
	public void sharing(String filename, String text, Double dtype) {
			javaExecutor.sharing(filename, text, dtype);
	}
	public void sharing(String filename, String text) {
			javaExecutor.sharing(filename, text);
	}

	public void startAudioRecord () {
		javaExecutor.startAudioRecord ();
	}
	public String stopAudioRecord () {
		return javaExecutor.stopAudioRecord ();
	}

	public void exit() {
		javaExecutor.exit();
	}

	public void requestProductData () {
		javaExecutor.requestProductData ();
	}
	public void purchase (String sku) {
		javaExecutor.purchase (sku);
	}
	public void confirmReceipt (String token) {
		javaExecutor.confirmReceipt (token);
	}
	public void refreshPurchases () {
		javaExecutor.refreshPurchases ();
	}

	public void startListenScreenPower () {
		javaExecutor.startListenScreenPower ();
	}
	public void stopListenScreenPower () {
		javaExecutor.stopListenScreenPower ();
	}

	public int getBatteryLevel () {
		return javaExecutor.getBatteryLevel ();
	}
	public void startBatteryLevelChangedListen () {
		javaExecutor.startListenBattery ();
	}
	public void stopBatteryLevelChangedListen () {
		javaExecutor.stopListenBattery ();
	}

	public void enableCross () {
		javaExecutor.enableCross ();
	}
	public void disableAd () {
		javaExecutor.disableAd ();
	}
	public String isAdDisabled () {
		return javaExecutor.isAdDisabled ();
	}

	public void getLocationInfo (Double latitude, Double longitude) {
		javaExecutor.getLocationInfo (latitude, longitude);
	}

	public void setScreenBrightness (Double br) {
		javaExecutor.setScreenBrightness(br);
	}
	public void setScreenBrightness (String br) {
		// The text is parsed as a number first, so "0.5" becomes 0.5. Text that is not a number
		// throws NumberFormatException, which call logs and answers with null.
		javaExecutor.setScreenBrightness(Double.parseDouble(br));
	}
	public void hideSoftwareButtons () {
		javaExecutor.hideSoftwareButtons();
	}
	public Double getScreenBrightness () {
		return javaExecutor.getScreenBrightness();
	}
	/**
	 * JavaScript numbers come in as Double, so 5 is stored as the text "5.0", while the String
	 * overload stores its text unchanged. call picks between the two by the value's JSON type.
	 */
	public void localStorageSetItem(String key, Double value) {
		javaExecutor.localStorageSetItem(key, String.valueOf(value));
	}
	public void localStorageSetItem(String key, String value) {
		javaExecutor.localStorageSetItem(key, value);
	}
	public String localStorageGetItem(String key) {
		return javaExecutor.localStorageGetItem(key);
	}
	public void saveAllDataToLocalStorage() {
		javaExecutor.saveAllDataToLocalStorage();
	}
	public String getLocalStorageKeys() {
		return javaExecutor.getLocalStorageKeys();
	}
	public void removeLocalStorageKey(String key) {
		javaExecutor.removeLocalStorageKey(key);
	}
	public void setFullScreen() {
		javaExecutor.setFullScreen();
	}
	public void unsetFullScreen() {
		javaExecutor.unsetFullScreen();
	}
	public void historyBack() {
		javaExecutor.historyBack();
	}
	public void openURLinBrowser(String url) {
		javaExecutor.openURLinBrowser(url);
	}

	public String hasDeviceCamera() {
		// The executor's boolean is turned into the text "true" or "false" before it is returned.
		return javaExecutor.hasDeviceCamera() ? "true" : "false";
	}

	public String getProjectFile (String path) {
		return javaExecutor.getProjectFile (path);
	}
}
