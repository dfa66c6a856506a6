/*
 * Implements the native side of the page bridge: each public method carries out one request,
 * mostly by delegating to a helper and returning a plain value, string or list. Bridge calls
 * arrive off the UI thread, so window, view and toast work is posted with runOnUiThread, and the
 * methods that need a result from that thread block in onUiThread. State persists between calls:
 * sensor registrations replayed on resume, open databases and media players keyed by name or id,
 * and receivers for location and screen power. Construction also reads the SKU map from assets and
 * registers the in-app purchase listener.
 */
package com.js;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.ad.startad.StartAdActivity;
import com.ad.wrapper.AdInstance;
import com.amazon.device.iap.PurchasingService;
import com.dorlalin.WorldTimeClock.in_app.InAppCommReceiver;
import com.dorlalin.WorldTimeClock.in_app.InAppJsSender;
import com.dorlalin.WorldTimeClock.in_app.amazon.InAppCommReceiverAmazon;
import com.dorlalin.WorldTimeClock.in_app.amazon.InAppIdConverterAmazon;
import com.dorlalin.WorldTimeClock.in_app.amazon.InAppUpdateReceiverAmazon;
import com.dorlalin.WorldTimeClock.in_app.amazon.ReceiptStorageAmazon;
import com.dorlalin.WorldTimeClock.js_events.JSEventDispatcher;
import com.google.gson.Gson;
import com.js.audio.StandartDictaphone;
import com.js.battery.BatteryTracker;
import com.js.flashlight.FlashSwitch;
import com.js.location_info.LocationInfo;
import com.js.notifications.NotifCancelTask;
import com.js.notifications.NotifCreateListTask;
import com.js.notifications.NotifCreateUnitTask;
import com.js.notifications.NotificationHelper;
import com.js.samsung.GestureHelper;
import com.js.samsung.MotionCallHelper;
import com.js.samsung.PedometrHelper;
import com.ssd.events.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

// нативные методы ядра: каждую задачу моста Jsapi отдаёт помощникам com.js.*
public class JavaExecutor {

	/**
	 * SharedPreferences file backing the native local storage methods, separate from the page's
	 * own window.localStorage.
	 */
	private static final String LOCAL_STORAGE_NAME = "native_local_storage";
	/**
	 * Read once by the constructor to build the in-app id converter.
	 */
	private static final String AMAZON_SKUS_FILE = "in_app/amazon_skus.json";

	private final Activity activity;
	private final WebView webView;
	private final JSEventDispatcher jsEventDispatcher;
	private final Gson gson = new Gson();

	// кнопки, которые страница забрала у системы
	public final HardwareButtons hwButtons;

	private final LocationManager locationManager;
	private WebLocationListener locationListener;

	private final SensorManager sensorManager;
	private final WebSensorListener sensorListener;
	// регистрации сенсоров по типу: снимаются на паузе и возвращаются при возобновлении
	private final Map<Integer, WebSensorListener.SensorRegisterForm> sensorForms = new HashMap<>();

	private final AlarmHelper alarmHelper;
	// все задачи уведомлений идут по очереди в одном фоновом потоке
	private final ExecutorService notifExecutor = Executors.newSingleThreadExecutor();

	private final Map<String, DatabaseWebHelper> databases = new HashMap<>();

	private GestureHelper gestureHelper;
	private PedometrHelper pedometrHelper;
	private MotionCallHelper motionCallHelper;

	private final FlashSwitch flashSwitch = new FlashSwitch();
	private final BatteryTracker batteryTracker;
	private BroadcastReceiver screenPowerReceiver;

	private final SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	private final Map<String, MediaPlayer> mediaPlayers = new HashMap<>();
	private int lastMediaId = 0;

	private StandartDictaphone dictaphone;

	private final InAppCommReceiver inAppCommReceiver;

	public JavaExecutor(Activity activity) {
		// Passes null for the web view and the dispatcher, which the full constructor hands as
		// they are to the button, sensor and battery helpers.
		this(activity, null, null);
	}

	public JavaExecutor(Activity activity, WebView webView, JSEventDispatcher jsEventDispatcher) {
		this.activity = activity;
		this.webView = webView;
		this.jsEventDispatcher = jsEventDispatcher;
		// Shares the page's dispatcher; MainActivity routes key presses through this field.
		hwButtons = new HardwareButtons(jsEventDispatcher);
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// One listener serves every sensor type; sensorForms records which sensors it should be
		// registered for.
		sensorListener = new WebSensorListener(webView);
		alarmHelper = new AlarmHelper(activity, activity.getClass());
		batteryTracker = new BatteryTracker(activity, jsEventDispatcher);

		ReceiptStorageAmazon receiptStorage = new ReceiptStorageAmazon(activity);
		// Gson parses the JSON object into a Map for the converter.
		InAppIdConverterAmazon converter = new InAppIdConverterAmazon(
				gson.fromJson(getProjectFile(AMAZON_SKUS_FILE), Map.class));
		// The listener gets purchase results and forwards them to the page through InAppJsSender;
		// inAppCommReceiver uses the same storage and converter, so requests and results map ids
		// the same way.
		PurchasingService.registerListener(activity.getApplicationContext(), new InAppUpdateReceiverAmazon(
				activity, receiptStorage, converter, new InAppJsSender(jsEventDispatcher)));
		inAppCommReceiver = new InAppCommReceiverAmazon(receiptStorage, converter);
	}

	// вызовы моста приходят в потоке WebView, а окно и виды живут в потоке интерфейса
	private <T> T onUiThread(Callable<T> job) {
		// get blocks the calling thread until the job has run on the UI thread; called from the UI
		// thread itself, runOnUiThread runs the task at once, so the wait ends immediately.
		FutureTask<T> task = new FutureTask<>(job);
		activity.runOnUiThread(task);
		try {
			return task.get();
		} catch (Exception e) {
			// A failure inside the job arrives wrapped in ExecutionException and is rethrown
			// unchecked, so it surfaces at the bridge call instead of being lost.
			throw new RuntimeException(e);
		}
	}

	// LIFECYCLE

	public void onPause() {
		// Drops every sensor registration but keeps sensorForms, so onResume can restore them.
		sensorManager.unregisterListener(sensorListener);
	}

	public void onResume() {
		// Re-registers each sensor the page still wants, with the delay it asked for.
		for (WebSensorListener.SensorRegisterForm form : sensorForms.values()) {
			sensorManager.registerListener(sensorListener, form.getSensor(), form.getDelay());
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera capture is ignored; only RESULT_OK processes the image.
		if (requestCode == CameraHelper.CAMERA_CAPTURED_IMAGE_REQ_CODE && resultCode == Activity.RESULT_OK) {
			CameraHelper cameraHelper = CameraHelper.getInstance(activity, webView);
			cameraHelper.processImage(cameraHelper.getLastFilePath());
		} else if (requestCode == ImagePickHelper.CHOOSE_PHOTO_REQ_CODE) {
			ImagePickHelper imagePickHelper = new ImagePickHelper(activity, webView);
			String path = null;
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				try {
					path = imagePickHelper.getRealPathFromURI(data.getData());
				} catch (RuntimeException e) {
					Logging.err("pick failed: " + e);
				}
			}
			if (path != null) {
				imagePickHelper.processImage(path);
			} else {
				imagePickHelper.genWebConnectErrorEvent();
			}
		}
	}

	// PAGE AND WINDOW

	public void toast(final String text) {
		// A toast must be created on the UI thread, so it is posted there.
		activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
	}

	/**
	 * time is in milliseconds.
	 */
	public void vibrate(int time) {
		((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(time);
	}

	public void changeOrientation(String input) {
		// The accepted orientation names are those StartAdActivity.orientationOf maps.
		activity.setRequestedOrientation(StartAdActivity.orientationOf(input));
	}

	/**
	 * Window flags are changed only on the UI thread; isSet chooses between adding and clearing.
	 */
	private void setWindowFlag(final int flag, final boolean isSet) {
		activity.runOnUiThread(() -> {
			if (isSet) {
				activity.getWindow().addFlags(flag);
			} else {
				activity.getWindow().clearFlags(flag);
			}
		});
	}

	public void keepScreenOn() {
		setWindowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, true);
	}

	public void setIsAllowOffScreen(Boolean isAllow) {
		// Allowing the screen to turn off clears the keep-on flag; false sets it.
		setWindowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, !isAllow);
	}

	public void setFullScreen() {
		setWindowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN, true);
	}

	public void unsetFullScreen() {
		setWindowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN, false);
	}

	public void hideSoftwareButtons() {
		// With immersive sticky, the bars stay hidden and come back only briefly after a swipe
		// from the edge.
		activity.runOnUiThread(() -> activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
	}

	/**
	 * Window brightness runs from 0 to 1; a negative value means the system setting applies.
	 */
	public void setScreenBrightness(final Double brightness) {
		activity.runOnUiThread(() -> {
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			params.screenBrightness = brightness.floatValue();
			activity.getWindow().setAttributes(params);
		});
	}

	/**
	 * Widening 0.3f straight to double gives 0.30000001192092896, while the string route gives
	 * 0.3. A window that never set brightness reports -1.0.
	 */
	public Double getScreenBrightness() {
		// через строку, чтобы 0.3f вернулось странице как 0.3
		return Double.valueOf(String.valueOf(activity.getWindow().getAttributes().screenBrightness));
	}

	public void clearCookies() {
		// CookieManager is shared, so this clears cookies for all of the app's WebViews.
		CookieManager.getInstance().removeAllCookie();
	}

	public void historyBack() {
		// WebView methods must run on the UI thread.
		activity.runOnUiThread(webView::goBack);
	}

	public void openURLinBrowser(String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void exit() {
		activity.finish();
	}

	// текст файла проекта страницы из assets, null, если файла нет
	public String getProjectFile(String path) {
		// Reads the whole asset into memory, in 8 KB chunks.
		try (InputStream in = activity.getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			// Any IOException, whether the file is missing or unreadable, gives null.
			Logging.err("no project file " + path);
			return null;
		}
	}

	// NATIVE LOCAL STORAGE

	private SharedPreferences localStorage() {
		return activity.getSharedPreferences(LOCAL_STORAGE_NAME, Context.MODE_PRIVATE);
	}

	public void localStorageSetItem(String key, String value) {
		// commit writes synchronously, so the value is stored when the bridge call returns.
		localStorage().edit().putString(key, value).commit();
	}

	public String localStorageGetItem(String key) {
		// Gives null for a key that was never set.
		return localStorage().getString(key, null);
	}

	public void removeLocalStorageKey(String key) {
		localStorage().edit().remove(key).commit();
	}

	public String getLocalStorageKeys() {
		// Returns a JSON array of key names, e.g. ["a","b"].
		return gson.toJson(localStorage().getAll().keySet());
	}

	// переносит все сохранённые значения в window.localStorage страницы
	public void saveAllDataToLocalStorage() {
		final List<String> scripts = new ArrayList<>();
		// Keys and values are JSON-encoded so quotes and backslashes become valid JS string
		// literals: a value a"b becomes "a\"b". Scripts are built on the calling thread and loaded
		// on the UI thread.
		for (Map.Entry<String, ?> item : localStorage().getAll().entrySet()) {
			scripts.add("javascript:window.localStorage.setItem(" + gson.toJson(item.getKey()) + ","
					+ gson.toJson(String.valueOf(item.getValue())) + ");");
		}
		activity.runOnUiThread(() -> {
			for (String script : scripts) {
				webView.loadUrl(script);
			}
		});
	}

	public void pushCustomEvent(String param) {
		Event.pushCustomEvent(param);
	}

	public void testMethod1() {
		Logging.trace("testMethod1");
	}

	public void testMethod2() {
		Logging.trace("testMethod2");
	}

	public void testMethod3() {
		Logging.trace("testMethod3");
	}

	// LOCATION AND SENSORS

	public void listenLocation(long minTime, int minDistance, String provider) {
		// Stops any current listener first, so at most one is registered.
		stopListenLocation();
		locationListener = new WebLocationListener(webView);
		// minTime is in milliseconds and minDistance in metres; the main looper delivers updates
		// on the UI thread.
		locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener, Looper.getMainLooper());
	}

	public void stopListenLocation() {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
	}

	public String checkGps() {
		// The page gets the string "true" or "false".
		return isGPSEnabled() ? "true" : "false";
	}

	public Boolean isGPSEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public Boolean isNetworkEnabled() {
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private void listenSensor(int type, int delay) {
		Sensor sensor = sensorManager.getDefaultSensor(type);
		// A second listen for the same type replaces the stored form, so the delay replayed on
		// resume is the latest one.
		sensorForms.put(type, new WebSensorListener.SensorRegisterForm(sensor, delay));
		sensorManager.registerListener(sensorListener, sensor, delay);
	}

	private void stopListenSensor(int type) {
		// Removing a type that was never started returns null and does nothing.
		WebSensorListener.SensorRegisterForm form = sensorForms.remove(type);
		if (form != null) {
			// Only this sensor is unregistered; other types keep reporting.
			sensorManager.unregisterListener(sensorListener, form.getSensor());
		}
	}

	public void listenMagneticField(int delay) {
		listenSensor(Sensor.TYPE_MAGNETIC_FIELD, delay);
	}

	public void stopListenMagneticField() {
		stopListenSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	public void listenAccelerometerField(int delay) {
		listenSensor(Sensor.TYPE_ACCELEROMETER, delay);
	}

	public void stopListenAccelerometerField() {
		stopListenSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void getLocationInfo(final Double latitude, final Double longitude) {
		// The lookup is started on the UI thread; its result reaches the page through the
		// dispatcher.
		activity.runOnUiThread(() -> LocationInfo.requestLocationInfo(activity, jsEventDispatcher, latitude, longitude));
	}

	// DEVICE STATE

	public int getBatteryLevel() {
		// Reads the level directly, whether or not battery listening is on.
		return BatteryTracker.getBatteryPercent(activity);
	}

	public void startListenBattery() {
		batteryTracker.startListen();
	}

	public void stopListenBattery() {
		batteryTracker.stopListen();
	}

	public void startListenScreenPower() {
		// A second start does nothing, so the receiver is never registered twice.
		if (screenPowerReceiver != null) {
			return;
		}
		screenPowerReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter holds only two actions, so any action other than SCREEN_ON means off;
				// the page receives {"isScreenOn": true} or false.
				boolean isScreenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
				jsEventDispatcher.dispatchEvent("screenPowerChangedEvent", Collections.singletonMap("isScreenOn", isScreenOn));
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		activity.registerReceiver(screenPowerReceiver, filter);
	}

	public void stopListenScreenPower() {
		if (screenPowerReceiver != null) {
			// Clearing the field lets a later start register again.
			activity.unregisterReceiver(screenPowerReceiver);
			screenPowerReceiver = null;
		}
	}

	public List<String> getActiveNetworkList() {
		return ConnectionInfoHelper.getActiveNetwork(activity);
	}

	public List<String> getAvailableNetworkList() {
		return ConnectionInfoHelper.getAvailableNetworkList(activity);
	}

	public boolean isFlashLight() {
		return FlashSwitch.isHasFlash(activity);
	}

	public void flashLightOn() {
		flashSwitch.turnOn();
	}

	public void flashLightOff() {
		flashSwitch.turnOff();
	}

	public boolean hasDeviceCamera() {
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	// CONTACTS, CALLS, SMS

	public List<HashMap<String, String>> getContactList(List<String> columns) {
		// The four list methods share ContentAgregator and differ only in the content URI they
		// query.
		return new ContentAgregator(activity).getData(columns, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	}

	public List<HashMap<String, String>> getCallList(List<String> columns) {
		return new ContentAgregator(activity).getData(columns, CallLog.Calls.CONTENT_URI);
	}

	public List<HashMap<String, String>> getInSmsList(List<String> columns) {
		return new ContentAgregator(activity).getData(columns, Uri.parse("content://sms/inbox"));
	}

	public List<HashMap<String, String>> getOutSmsList(List<String> columns) {
		return new ContentAgregator(activity).getData(columns, Uri.parse("content://sms/sent"));
	}

	public void makePhoneCall(String number) {
		// ACTION_CALL places the call at once, without showing the dialer first.
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	public void sendSms(String number, String message) {
		// No sent or delivery intents are given, so the page gets no result for the message.
		SmsManager.getDefault().sendTextMessage(number, null, message, null, null);
	}

	// DATABASES, one helper per open name

	public void openDatabase(String name) {
		// Opening a name again keeps the existing helper, so repeated opens share one instance.
		if (!databases.containsKey(name)) {
			databases.put(name, new DatabaseWebHelper(activity, name));
		}
	}

	public void closeDatabase(String dbName) {
		// An unknown name does nothing.
		DatabaseWebHelper helper = databases.remove(dbName);
		if (helper != null) {
			helper.close();
		}
	}

	public void deleteDatabase(String dbName) {
		// Closed first so the helper does not hold the file open while it is deleted.
		closeDatabase(dbName);
		activity.deleteDatabase(dbName);
	}

	public void beginTransaction(String dbName) {
		// This and the table methods below need dbName opened through openDatabase first.
		databases.get(dbName).getWritableDatabase().beginTransaction();
	}

	public void setTransactionSuccessful(String dbName) {
		databases.get(dbName).getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction(String dbName) {
		databases.get(dbName).getWritableDatabase().endTransaction();
	}

	public List<Map<String, String>> rawQuery(String dbName, String sql) {
		return databases.get(dbName).rawQuery(sql);
	}

	public long insertInTable(String dbName, String tableName, Map<String, Object> vars) {
		return databases.get(dbName).insertInTable(tableName, vars);
	}

	public int updateInTable(String dbName, String tableName, Map<String, Object> vars, String where) {
		return databases.get(dbName).updateInTable(tableName, vars, where);
	}

	public int deleteInTable(String dbName, String tableName, String where) {
		return databases.get(dbName).deleteInTable(tableName, where);
	}

	// FILES

	public List<Map<String, String>> getFileListForDir(String dirPath) {
		return FileHelper.getFileListForDir(dirPath);
	}

	public String getSdDir() {
		return FileHelper.getSdDir();
	}

	public String getRootDir() {
		return FileHelper.getRootDir();
	}

	// события копирования приходят в поток интерфейса
	public void copy(final String inputPath, final String outputPath) {
		// Returns at once; the copy result reaches the page later.
		activity.runOnUiThread(() -> FileHelper.copyInBackround(webView, inputPath, outputPath));
	}

	public void createDir(String dirPath) {
		FileHelper.createDir(dirPath);
	}

	public void createFile(String filePath) {
		FileHelper.createFile(filePath);
	}

	public void deleteFile(String filePath) {
		FileHelper.deleteFile(filePath);
	}

	public boolean move(String inputPath, String outputPath) {
		return FileHelper.move(inputPath, outputPath);
	}

	public long getFileSize(String filePath) {
		return FileHelper.getSize(filePath);
	}

	public boolean isSDMounted() {
		return FileHelper.isSDMounted();
	}

	public void writeFileSD(String path, String data, Boolean isAppend) {
		FileHelper.writeFileSD(path, data, isAppend);
	}

	public String getTextFromFileSD(String path) {
		return FileHelper.getTextFromFileSD(path);
	}

	public boolean saveImage(String filename, String data) {
		return FileHelper.saveBase64Image(filename, data, activity);
	}

	public void writeFileInternal(String path, String data, Boolean isAppend) {
		FileHelper.writeFile(path, data, isAppend, activity);
	}

	public String getTextFromFileInternal(String path) {
		return FileHelper.readFile(path, activity);
	}

	// ALARMS AND NOTIFICATIONS

	public void createUnitAlarm(int alarmType, long alarmTime, int alarmId) {
		alarmHelper.createUnitAlarm(alarmType, alarmTime, alarmId);
	}

	public void createRepeatAlarm(int alarmType, long startTime, long repeatInterval, int alarmId) {
		alarmHelper.createRepeatAlarm(alarmType, startTime, repeatInterval, alarmId);
	}

	public void cancelAlarm(int alarmId) {
		alarmHelper.cancelAlarm(alarmId);
	}

	// сработавший будильник: его запись убирается, страница получает alarmEvent
	public void processAlarm(int alarmId) {
		// MainActivity calls this once the page has loaded and an alarm intent arrived.
		alarmHelper.processAlarmCome(alarmId);
		AlarmHelper.generateWebViewAlarm(webView, alarmId);
	}

	public void createUnitNotif(int alarmType, long alarmTime, int alarmId, String title, String text,
			String ticker, int vibrationTime, String soundUri) {
		// Tasks get the application context and run one at a time in submission order, so a cancel
		// queued after a create runs after it.
		notifExecutor.execute(new NotifCreateUnitTask(activity.getApplicationContext(), alarmType, alarmTime,
				alarmId, title, text, ticker, vibrationTime, soundUri));
	}

	// интервал hour, day, week или month: разбирает его NotifCreateListTask
	public void createRepeatNotif(Double alarmType, Double startTime, String repeatInterval, Double alarmId,
			String title, String text, String ticker, Double vibrationTime, String soundUri) {
		// Packs one repeating notification into the map form createMultipleNotif takes, marked
		// isRepeat, so single and batch requests share NotifCreateListTask.
		Map<String, Object> notif = new HashMap<>();
		notif.put(NotificationHelper.NOTIFICATION_TYPE_KEY, alarmType);
		notif.put(NotificationHelper.NOTIFICATION_TIME_KEY, startTime);
		notif.put(NotificationHelper.NOTIFICATION_TIME_INTERVAL_KEY, repeatInterval);
		notif.put(NotificationHelper.NOTIFICATION_ID_KEY, alarmId);
		notif.put(NotificationHelper.NOTIFICATION_TITLE_KEY, title);
		notif.put(NotificationHelper.NOTIFICATION_TEXT_KEY, text);
		notif.put(NotificationHelper.NOTIFICATION_TICKER_KEY, ticker);
		notif.put(NotificationHelper.NOTIFICATION_VIBRATION_KEY, vibrationTime);
		notif.put(NotificationHelper.NOTIFICATION_SOUND_KEY, soundUri);
		notif.put("isRepeat", true);
		createMultipleNotif(Collections.singletonList(notif));
	}

	public void createMultipleNotif(List<Map<String, Object>> notifList) {
		notifExecutor.execute(new NotifCreateListTask(activity.getApplicationContext(), notifList));
	}

	public void cancelNotif(int alarmId) {
		notifExecutor.execute(new NotifCancelTask(activity.getApplicationContext(), alarmId));
	}

	// MEDIA: путь с "/" в начале - файл, иначе файл проекта страницы в assets

	public String newSound(String link) {
		try {
			// The returned id is what playSound later takes. SoundPool loads asynchronously, so a
			// sound may not be ready right after this returns.
			int soundId = link.startsWith("/")
					? soundPool.load(link, 1)
					: soundPool.load(activity.getAssets().openFd(link), 1);
			return String.valueOf(soundId);
		} catch (IOException e) {
			// Only openFd on an asset path throws IOException here.
			throw new RuntimeException(e);
		}
	}

	public void playSound(String id, String vol) {
		// The same volume goes to both channels, from 0 to 1; priority 1, loop 0 plays once, rate
		// 1f is normal speed.
		float volume = Float.parseFloat(vol);
		soundPool.play(Integer.parseInt(id), volume, volume, 1, 0, 1f);
	}

	public String createMedia(String mpath) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			if (mpath.startsWith("/")) {
				mediaPlayer.setDataSource(mpath);
			} else {
				// An asset is read through its file descriptor with offset and length, because it
				// lives inside the APK rather than as its own file.
				AssetFileDescriptor afd = activity.getAssets().openFd(mpath);
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			// prepare is synchronous, so the player is ready once createMedia returns.
			mediaPlayer.prepare();
		} catch (IOException e) {
			// A failed player is released and consumes no id.
			mediaPlayer.release();
			throw new RuntimeException(e);
		}
		// Ids start at "1" and only grow, so one is never reused within this executor.
		String id = String.valueOf(++lastMediaId);
		mediaPlayers.put(id, mediaPlayer);
		return id;
	}

	public void mediaPlay(String mid) {
		// mid must be a live id from createMedia.
		mediaPlayers.get(mid).start();
	}

	public void mediaPause(String mid) {
		mediaPlayers.get(mid).pause();
	}

	public void mediaStop(String mid) {
		mediaPlayers.get(mid).stop();
	}

	public void mediaLoop(String mid, String state) {
		mediaPlayers.get(mid).setLooping(Boolean.parseBoolean(state));
	}

	/**
	 * Volume comes first and the id second, the reverse of the other media methods.
	 */
	public void mediaSetVolume(String mcount, String mid) {
		float volume = Float.parseFloat(mcount);
		mediaPlayers.get(mid).setVolume(volume, volume);
	}

	public void mediaSeekTo(String mid, String mtime) {
		mediaPlayers.get(mid).seekTo(Integer.parseInt(mtime));
	}

	public String mediaGetDuration(String mid) {
		return String.valueOf(mediaPlayers.get(mid).getDuration());
	}

	public void mediaRelease(String mid) {
		// Removes and releases the player; the id is unusable afterwards.
		mediaPlayers.remove(mid).release();
	}

	// запись идёт в папку Dictaphone внутри файлов приложения
	public void startAudioRecord() {
		// Each start makes a new dictaphone, and stopAudioRecord returns the result of the latest
		// one.
		dictaphone = new StandartDictaphone(activity.getFilesDir());
		dictaphone.startRecord();
	}

	public String stopAudioRecord() {
		return dictaphone.stopRecord();
	}

	public void takePhoto() {
		// The captured image comes back through onActivityResult.
		CameraHelper.getInstance(activity, webView).startImageGetting();
	}

	public void pickPhoto() {
		new ImagePickHelper(activity, webView).startImageGetting();
	}

	public void sharing(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, null));
	}

	public void sharing(String filename, String text) {
		// dtype 0.0 shares the file as an image.
		sharing(filename, text, 0.0);
	}

	// dtype: 0 картинка, 1 звук, 2 видео, иное - любой файл
	public void sharing(String filename, String text, Double dtype) {
		String[] types = {"image/*", "audio/*", "video/*"};
		int type = dtype.intValue();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type >= 0 && type < types.length ? types[type] : "*/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename)));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, null));
	}

	// SAMSUNG MOTION: помощники создаются в потоке интерфейса, туда же приходят их события

	public boolean startListenGesture() {
		// The helper is created once, on the UI thread, and the caller blocks until start returns
		// its result.
		return onUiThread(() -> {
			if (gestureHelper == null) {
				gestureHelper = new GestureHelper(webView, activity);
			}
			return gestureHelper.start();
		});
	}

	public void stopListenGesture() {
		// Unlike start, stop runs on the calling thread.
		if (gestureHelper != null) {
			gestureHelper.stop();
		}
	}

	public boolean startListenPedometrPeriodic(final long period, final Boolean isSendUniqOnly) {
		return onUiThread(() -> {
			if (pedometrHelper == null) {
				pedometrHelper = new PedometrHelper(webView, activity);
			}
			return pedometrHelper.startListenPedometrPeriodic(period, isSendUniqOnly);
		});
	}

	public void stopListenPedometr() {
		if (pedometrHelper != null) {
			pedometrHelper.stopListenPedometr();
		}
	}

	public boolean startListenCallMove() {
		return onUiThread(() -> {
			if (motionCallHelper == null) {
				motionCallHelper = new MotionCallHelper(webView, activity);
			}
			return motionCallHelper.startListenCallMove();
		});
	}

	public void stopListenCallMove() {
		if (motionCallHelper != null) {
			motionCallHelper.stopListenCallMove();
		}
	}

	// IN-APP PURCHASES

	public void requestProductData() {
		// Purchase results come back through the listener registered in the constructor, not as
		// return values.
		inAppCommReceiver.requestProductData();
	}

	public void purchase(String purchaseId) {
		inAppCommReceiver.purchase(purchaseId);
	}

	public void confirmReceipt(String receiptId) {
		inAppCommReceiver.confirmReceipt(receiptId);
	}

	public void refreshPurchases() {
		inAppCommReceiver.refreshPurchases();
	}

	// ADS

	public void showAd() {
		// Each ad call looks up the instance again through getInstance.
		AdInstance.getInstance(activity).showAd();
	}

	public void forceShowAd() {
		AdInstance.getInstance(activity).forceShowAd();
	}

	public boolean isVideoLoaded() {
		return Event.isVideoLoaded();
	}

	public void enableCross() {
		AdInstance.getInstance(activity).enableCross();
	}

	public void disableAd() {
		AdInstance.getInstance(activity).disableAd();
	}

	public String isAdDisabled() {
		// The page receives "true" or "false".
		return String.valueOf(AdInstance.getInstance(activity).isAdDisabled());
	}
}
