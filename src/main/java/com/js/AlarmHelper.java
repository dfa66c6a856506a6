/*
 * Keeps a list of alarms that open activityClass through AlarmManager, and mirrors that list as
 * JSON in private shared preferences so it outlasts the process. The constructor loads the list.
 * The create methods first register with AlarmManager and then save a record, while cancelAlarm
 * and processAlarmCome remove records; after each change flushListInFile rewrites the whole list.
 * Records map "alarmId", "isRepeat", "time", "type" and, for repeating alarms, "timeInterval" to
 * string values. generateWebViewAlarm is static and separate from this state.
 */
package com.js;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AlarmHelper {

	public static final String ALARM_SHARED_NAME = "alarm_list";
	public static final String ALARM_LIST_KEY = "alarmList";
	public static final String BROADCAST_ALARM_ACTION = "broad_cast_alarm";

	Context context = null;
	Class activityClass = null;

	/**
	 * In-memory copy of the saved records; each save first drops an older record with the same id,
	 * so one id has one record.
	 */
	ArrayList<Map<String, String>> alarmList = null;

	public AlarmHelper(Context context, Class activityClass) {
		this.context = context;
		this.activityClass = activityClass;
		SharedPreferences sharedPref = context.getSharedPreferences(
				ALARM_SHARED_NAME, Context.MODE_PRIVATE);

		Gson gson = new Gson();
		// Asked for Object, Gson turns the stored JSON array into an ArrayList of maps. Every
		// value was written as a string, so values come back as strings, which the parseInt and
		// parseBoolean calls below rely on. With nothing stored yet, "[]" gives an empty list.
		alarmList = (ArrayList) gson.fromJson(sharedPref.getString(ALARM_LIST_KEY, "[]"),
				Object.class);
		Log.i("alarmHelper is list null", (alarmList == null) + "");

	}

	/**
	 * PendingIntent matching ignores extras, so this plain intent with the alarmId request code
	 * matches the one built by the register methods for the same id.
	 */
	public void cancelAlarm(int alarmId) {
		Intent intentBroad = new Intent(BROADCAST_ALARM_ACTION);
		PendingIntent pendingIntentBroad = PendingIntent.getBroadcast(context,
				alarmId, intentBroad, Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntentBroad.cancel();

		Intent intentActivity = new Intent(context, activityClass);
		PendingIntent pendingIntentActivity = PendingIntent.getActivity(
				context, alarmId, intentActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntentActivity.cancel();

		deleteAlarmFromList(alarmId);
		Log.i("cancelAlarm", "cancel " + alarmId);

	}

	private void deleteAlarmFromList(int alarmId) {
		deleteAlarmById(alarmId);

		flushListInFile();
	}

	public void processAlarmCome(int alarmId) {
		// Only the first record with a matching id is handled: a one-shot alarm that has fired is
		// dropped from the saved list, and a repeating one stays.
		for (Map<String, String> alarm : alarmList) {
			if (Integer.parseInt(alarm.get("alarmId")) != alarmId) {
				continue;
			}

			if (Boolean.parseBoolean(alarm.get("isRepeat")) == false) {
				deleteAlarmFromList(alarmId);
			}
			// The loop must stop here, because deleteAlarmFromList may have just removed an
			// element; continuing the for-each over the changed list would throw
			// ConcurrentModificationException.
			break;

		}

	}

	private void deleteAlarmById(int alarmId) {
		for (Iterator<Map<String, String>> iterator = alarmList.iterator(); iterator
				.hasNext();) {
			Map<String, String> alarm = iterator.next();
			if (Integer.parseInt(alarm.get("alarmId")) == alarmId) {
				iterator.remove();
				return;
			}

		}
	}

	public void createRepeatAlarm(int type, long time,
			long timeRepeatInterval, int alarmId) {
		Log.i("createRepeatAlarm", "create " + time + " " + alarmId);
		registerRepeatAlarm(type, time, timeRepeatInterval, alarmId);
		saveRepeatAlarm(type, time, timeRepeatInterval, alarmId);

	}

	public void createUnitAlarm(int type, long time, int alarmId) {
		Log.i("createUnitAlarm", "create " + time + " " + alarmId);
		registerUnitAlarm(type, time, alarmId);
		saveUnitAlarm(type, time, alarmId);

	}

	public void registerRepeatAlarm(int type, long time,
			long timeRepeatInterval, int alarmId) {
		Intent intentActivity = new Intent(context, activityClass);
		intentActivity.putExtra("isAlarm", true);
		intentActivity.putExtra("alarmId", alarmId);
		PendingIntent pendingIntentActivity = PendingIntent.getActivity(
				context, alarmId, intentActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The trigger time is moved 50 ms later, so a time of 1000 fires at 1050; the interval is
		// passed unchanged.
		alarmManager.setRepeating(type, time + 50, timeRepeatInterval, pendingIntentActivity);

	}

	public void registerUnitAlarm(int type, long time, int alarmId) {
		Intent intentActivity = new Intent(context, activityClass);
		intentActivity.putExtra("isAlarm", true);
		intentActivity.putExtra("alarmId", alarmId);
		PendingIntent pendingIntentActivity = PendingIntent.getActivity(
				context, alarmId, intentActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(type, time + 50, pendingIntentActivity);

	}

	private void saveUnitAlarm(int type, long time, int alarmId) {
		// Removing any record with this id first makes re-creating an alarm replace its record
		// instead of adding a second one.
		deleteAlarmById(alarmId);

		Map<String, String> alarmRecord = new HashMap<String, String>();
		alarmRecord.put("isRepeat", "" + false);
		alarmRecord.put("time", "" + time);

		alarmRecord.put("alarmId", "" + alarmId);
		alarmRecord.put("type", "" + type);

		alarmList.add(alarmRecord);

		flushListInFile();

	}

	private void saveRepeatAlarm(int type, long time,
			long timeRepeatInterval, int alarmId) {

		deleteAlarmById(alarmId);

		Map<String, String> alarmRecord = new HashMap<String, String>();
		alarmRecord.put("isRepeat", "" + true);
		alarmRecord.put("time", "" + time);
		alarmRecord.put("timeInterval", "" + timeRepeatInterval);
		alarmRecord.put("alarmId", "" + alarmId);
		alarmRecord.put("type", "" + type);

		alarmList.add(alarmRecord);

		flushListInFile();
	}

	/**
	 * Serializes the full list and commits synchronously, so the preference matches the list after
	 * every change.
	 */
	private void flushListInFile() {
		SharedPreferences sharedPref = context.getSharedPreferences(
				ALARM_SHARED_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();

		Gson gson = new Gson();
		String alarmListStr = gson.toJson(alarmList);
		Log.i("flushListInFile", alarmListStr);
		Log.i("editor is", (editor == null) + "");
		editor.putString(ALARM_LIST_KEY, alarmListStr);
		editor.commit();

		Log.i("write in spref", alarmListStr);
	}

	public void cleanList() {
		alarmList = new ArrayList<Map<String, String>>();
		flushListInFile();
	}

	/**
	 * Returns the live list, not a copy; changes made through it are written out on the next
	 * flush.
	 */
	public ArrayList<Map<String, String>> getAlarmList() {
		return alarmList;
	}

	/**
	 * Sets the page's global bufferEventVar to an object holding the id as a string (alarmId 7
	 * gives {'alarmId' :'7'}). Only after that does it dispatch alarmEvent, so a listener can read
	 * the variable. The page must already define alarmEvent.
	 */
	public static void generateWebViewAlarm(WebView webView, int alarmId) {
		String requestToLoad = "javascript:bufferEventVar={'alarmId' :'"
				+ alarmId + "'};";
				
		Log.i("processAlarm", "reques " + requestToLoad);

		webView.loadUrl(requestToLoad);

		
		
		webView.loadUrl("javascript:window.dispatchEvent(alarmEvent)");

	}

}
