/*
 * Keeps a persisted list of scheduled notifications and arms AlarmManager broadcasts for them.
 * Each entry is a map keyed by the constants below; the list is serialized with Java object
 * streams, Base64-encoded and stored as one string in private shared preferences. The constructor
 * loads the list, and methods that change it write the whole list back. Create methods register an
 * alarm first and then save the entry; processAlarmCome, called when an alarm fires, drops
 * one-shot entries or computes and re-arms the next time. Each instance holds its own copy of the
 * list, and synchronized guards only calls on that instance.
 */
package com.js.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationHelper {

	/**
	 * Stored in each entry by ordinal, so reordering these constants changes how saved entries are
	 * read back.
	 */
	public enum RepeatType {
		Single,
		Repeat,
		Reschedule
	}

	/**
	 * cancelNotif finds an alarm's PendingIntent by this action plus the alarm id used as request
	 * code.
	 */
	public final static String ALARM_NOTIFICATION_ACTION = "alarm_notification_3";

	/**
	 * Keys of each saved entry map; the id key is also the extra that carries the alarm id in the
	 * broadcast intent.
	 */
	public final static String NOTIFICATION_ID_KEY = "notif_id";
	public final static String NOTIFICATION_TITLE_KEY = "title";
	public final static String NOTIFICATION_TEXT_KEY = "text";
	public final static String NOTIFICATION_TICKER_KEY = "tickerText";
	public final static String NOTIFICATION_VIBRATION_KEY = "vibrationTime";
	public final static String NOTIFICATION_SOUND_KEY = "soundPath";
	public final static String NOTIFICATION_TYPE_KEY = "type";
	public final static String NOTIFICATION_TIME_KEY = "time";
	public final static String NOTIFICATION_TIME_INTERVAL_KEY = "time_interval";
	public final static String NOTIFICATION_REPEAT_TYPE_KEY = "repeatType";

	/**
	 * The only period name that processAlarmCome knows how to advance for reschedule entries.
	 */
	public final static String NOTIFICATION_MONTH_PERIOUD = "month";
	private static final String ALARM_LIST_KEY = "notification_list";
	private static final String ALARM_SHARED_NAME = "notification_list";
	/**
	 * Holds the time the reschedule entry was first created with; its day of month is the day that
	 * later months aim for.
	 */
	private static final String NOTIFICATION_FIRST_TIME = "firstTime";

	private Context context = null;
    /**
     * Entries loaded at construction; ids stay unique because every save first removes an existing
     * entry with the same id.
     */
    private ArrayList<Map<String, Object>> alarmList = null;

    public NotificationHelper(Context context) {
        this.context = context;
        SharedPreferences sharedPref = context.getSharedPreferences(ALARM_SHARED_NAME, Context.MODE_PRIVATE);
        if (sharedPref.contains(ALARM_LIST_KEY)) {
            try {
                // The stored value is Base64 of a serialized ArrayList of maps. Any decode, stream
                // or cast failure falls back to an empty list, so a damaged value is overwritten
                // by the next flush.
                byte[] notifListBinary = Base64.decode(sharedPref.getString(ALARM_LIST_KEY, "[]"), Base64.DEFAULT);
                ObjectInputStream ois = new ObjectInputStream(
                        new ByteArrayInputStream(notifListBinary));
                alarmList = (ArrayList<Map<String, Object>>) ois.readObject();
            } catch (Exception e) {
                alarmList = new ArrayList<Map<String, Object>>();
                e.printStackTrace();
            }
        } else {
            alarmList = new ArrayList<Map<String, Object>>();
        }
    }

    public synchronized void createUnitNotif(int type, long time, int alarmId, String title, String text, String tickerText, int vibrationTime, String soundPath) {
        Log.i("createUnitNotif", "create " + time + " " + alarmId);
        // The alarm is armed before the entry is saved; if the same id already exists,
        // FLAG_CANCEL_CURRENT replaces its pending broadcast and the save replaces its entry.
        registerUnitNotif(type, time, alarmId);
        saveUnitNotif(type, time, alarmId, title, text, tickerText, vibrationTime, soundPath);
    }

    public synchronized void createRepeatNotif(int type, long time, long timeInterval, int alarmId, String title, String text, String tickerText, int vibrationTime, String soundPath) {
        Log.i("createRepeatNotif", "create " + new Date(time).toString() + " " + timeInterval + " " + alarmId);
        // Arms only the first occurrence; later ones are armed one at a time by processAlarmCome
        // adding the interval.
        registerRepeatNotif(type, time, timeInterval, alarmId);
        saveRepeatNotif(type, time, timeInterval, alarmId, title, text, tickerText, vibrationTime, soundPath);
    }

    public synchronized void createRescheduleNotif(int type, long time, String timeInterval, int alarmId, String title, String text, String tickerText, int vibrationTime, String soundPath) {
        Log.i("createRescheduleNotif", "create " + time + " " + timeInterval + " " + alarmId);
        registerRescheduleNotif(type, time, alarmId);
        // The start time is saved twice: as the current time, and as the first time whose day of
        // month later months keep.
        saveRescheduleNotif(type, time, timeInterval, time, alarmId, title, text, tickerText, vibrationTime, soundPath);
    }
    
    public synchronized void cancelNotif(int alarmId) {
        // No extra is added here; extras don't take part in PendingIntent matching, so the action
        // and request code alone identify the alarm's intent.
        Intent intentBroad = new Intent(ALARM_NOTIFICATION_ACTION);
        PendingIntent pendingIntentBroad = PendingIntent.getBroadcast(context, alarmId, intentBroad, PendingIntent.FLAG_CANCEL_CURRENT);
        pendingIntentBroad.cancel();
        // The entry is removed even if no alarm was armed, and the list is flushed right away.
        deleteAlarmById(alarmId);
        flushListInFile();
        Log.i("cancelAlarm", "cancel " + alarmId);
    }
    
    public synchronized void processAlarmCome(int alarmId) {
        // Only the first entry with a matching id is handled. The loop breaks after it, which also
        // keeps deleteAlarmFromList's removal from disturbing this iteration.
        for (Map<String, Object> map : alarmList) {
            int id = (int) map.get(NOTIFICATION_ID_KEY);
            if (id == alarmId) {
            	RepeatType repeatType = RepeatType.values()[((int) map.get(NOTIFICATION_REPEAT_TYPE_KEY))];
            	if (repeatType == RepeatType.Single) {
                    deleteAlarmFromList(alarmId);
            	} else if (repeatType == RepeatType.Repeat) {
                    // For example, a stored 09:00 with an interval of 3,600,000 ms becomes 10:00;
                    // the new time is saved before the alarm is armed again as a one-shot.
                    long oldTime = (long) map.get(NOTIFICATION_TIME_KEY);
                    long timeInterval = (long) map.get(NOTIFICATION_TIME_INTERVAL_KEY);
                    long newTime = oldTime + timeInterval;
                    map.put(NOTIFICATION_TIME_KEY, newTime);
                    flushListInFile();
                    Log.i(this.getClass().getSimpleName(), "set periodic notif to " + new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(newTime)));
                    int notifType = (int) map.get(NOTIFICATION_TYPE_KEY);
                    registerRepeatNotif(notifType, newTime, timeInterval, alarmId);
            	} else if (repeatType == RepeatType.Reschedule) {
            		String timeInterval = (String)map.get(NOTIFICATION_TIME_INTERVAL_KEY);
                    long firstTime = (long)map.get(NOTIFICATION_FIRST_TIME);
                    long oldTime = (long) map.get(NOTIFICATION_TIME_KEY);
                    // Any period other than month leaves the entry unchanged and arms no next
                    // alarm.
                    switch (timeInterval) {
        				case NOTIFICATION_MONTH_PERIOUD:
        					Calendar calendar = Calendar.getInstance();
        					calendar.setTimeInMillis(oldTime);
        					// Calendar.add keeps the time of day and clamps an overflowing day:
        					// starting from January 31 in a non-leap year, this yields February
        					// 28.
        					calendar.add(Calendar.MONTH, 1);
        					Calendar firstCalendar = Calendar.getInstance();
        					firstCalendar.setTimeInMillis(firstTime);
        					int dayOfMonth = firstCalendar.get(Calendar.DAY_OF_MONTH);
        					int nextAlarmDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        					// Aim for the first time's day of month, capped at the target month's
        					// last day. With a first time on the 31st, February gets 28; the next
        					// step, from March 28, is set back to March 31.
        					if (nextAlarmDayOfMonth < dayOfMonth)
        						dayOfMonth = nextAlarmDayOfMonth;
        					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        					map.put(NOTIFICATION_TIME_KEY, calendar.getTimeInMillis());
        					flushListInFile();
        					int notifType = (int)map.get(NOTIFICATION_TYPE_KEY);
        					registerRescheduleNotif(notifType, calendar.getTimeInMillis(), alarmId);
        					break;
        			}
            	}
                break;
            }
        }
    }

    /**
     * Returns a read-only view of the stored map, or null if no entry has this id; the view still
     * reflects later changes this helper makes to the entry.
     */
    public synchronized Map<String, Object> getNotificationDesc(int notificationId) {
        for (Map<String, Object> notifDesc : alarmList) {
            int id = (int) notifDesc.get(NOTIFICATION_ID_KEY);
            if (id == notificationId) {
                return Collections.unmodifiableMap(notifDesc);
            }
        }
        return null;
    }
    
    public synchronized void repeatNotifRegistration() {
        // Re-arms each entry at its stored time without comparing it to the current time; repeat
        // and reschedule entries get a single alarm, just like one-shots.
        for (Map<String, Object> notif : alarmList) {
            int type = (int)notif.get(NOTIFICATION_TYPE_KEY);
            long time = (long)notif.get(NOTIFICATION_TIME_KEY);
            int alarmId = (int)notif.get(NOTIFICATION_ID_KEY);
            RepeatType repeatType = RepeatType.values()[((int) notif.get(NOTIFICATION_REPEAT_TYPE_KEY))];
            if (repeatType == RepeatType.Single) {
                registerUnitNotif(type, time, alarmId);
            } else if (repeatType == RepeatType.Repeat) {
            	long timeInterval = (long)notif.get(NOTIFICATION_TIME_INTERVAL_KEY);
            	registerRepeatNotif(type, time, timeInterval, alarmId);
            } else if (repeatType == RepeatType.Reschedule) {
            	registerRescheduleNotif(type, time, alarmId);
            }
        }
    }
    
    // Cancels every registered alarm and clears the stored list
    public synchronized void cancelAllNotif() {
    	// Ids are copied first because cancelNotif removes entries from alarmList, which would
    	// shift indexes during a loop over it.
    	int numberOfAlarms = alarmList.size();
    	int[] alarmIds = new int[numberOfAlarms];
    	for (int i = 0; i < alarmList.size(); ++i) {
    		alarmIds[i] = (int) alarmList.get(i).get(NOTIFICATION_ID_KEY);
    	}
    	for (int alarmId : alarmIds) {
    		// Each call also flushes the shortened list, so storage is written once per alarm plus
    		// once more below.
    		cancelNotif(alarmId);
    	}
        alarmList.clear();
        flushListInFile();
    }
    
    /**
     * Clears and flushes the stored list without cancelling any armed alarm, so those broadcasts
     * can still fire for ids no longer listed.
     */
    public synchronized void cleanList() {
        alarmList.clear();
        flushListInFile();
    }
    
    private void flushListInFile() {
        // Rewrites the whole list: serialize, Base64-encode, then commit synchronously; commit
        // returns only after the value is written.
        SharedPreferences sharedPref = context.getSharedPreferences(
                ALARM_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(alarmList);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String notifListStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        editor.putString(ALARM_LIST_KEY, notifListStr);
        editor.commit();
    }

    /**
     * Removes the entry with this id and persists the list at once, as used when a one-shot alarm
     * has fired.
     */
    private void deleteAlarmFromList(int alarmId) {
        Log.i("NotifHelper", "delete from list " + alarmId);
        deleteAlarmById(alarmId);
        // store alarms
        flushListInFile();
    }

    /**
     * Removes at most one entry, the first whose id matches. It does not write to storage, so
     * callers flush.
     */
    private void deleteAlarmById(int alarmId) {
        Iterator<Map<String, Object>> alarmListIt = alarmList.iterator();
        while (alarmListIt.hasNext()) {
            Map<String, Object> map = alarmListIt.next();
            int id = (int) map.get(NOTIFICATION_ID_KEY);
            if (id == alarmId) {
                alarmListIt.remove();
                break;
            }
        }
    }
    
    /**
     * Request code alarmId keeps one PendingIntent per id; FLAG_CANCEL_CURRENT drops any earlier
     * one for that id before the alarm is set.
     */
    private void registerUnitNotif(int type, long time, int alarmId) {
        Intent intentBroad = new Intent(ALARM_NOTIFICATION_ACTION);
        intentBroad.putExtra(NOTIFICATION_ID_KEY, alarmId);
        PendingIntent pendingIntentBroad = PendingIntent.getBroadcast(context, alarmId, intentBroad, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
        // From KitKat on, set may defer delivery, so setExact is used there to fire at the given
        // time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(type, time, pendingIntentBroad);
        else
            alarmManager.set(type, time, pendingIntentBroad);
    }
    
    /**
     * Arms one exact alarm at the given time, the same as a one-shot; the next occurrence is armed
     * by processAlarmCome.
     */
    private void registerRepeatNotif(int type, long time, long timeInterval, int alarmId) {
        Intent intentBroad = new Intent(ALARM_NOTIFICATION_ACTION);
        intentBroad.putExtra(NOTIFICATION_ID_KEY, alarmId);
        PendingIntent pendingIntentBroad = PendingIntent.getBroadcast(context, alarmId, intentBroad, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(type, time, pendingIntentBroad);
        else
            alarmManager.set(type, time, pendingIntentBroad);
    }
    
    private void registerRescheduleNotif(int type, long time, int alarmId) {
    	Log.i("NotificationHelper", "registerRescheduleNotif " + type + " " + time + " " + alarmId);
        Intent intentBroad = new Intent(ALARM_NOTIFICATION_ACTION);
        intentBroad.putExtra(NOTIFICATION_ID_KEY, alarmId);
        PendingIntent pendingIntentBroad = PendingIntent.getBroadcast(context, alarmId, intentBroad, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(type, time, pendingIntentBroad);
        else
            alarmManager.set(type, time, pendingIntentBroad);
    }
    
    private void saveUnitNotif(int type, long time, int alarmId, String title, String text, String tickerText, int vibrationTime, String soundPath) {
        Log.i("NotificationHelper", "saveUnitNotif " + alarmId);
        // Replacing any entry with the same id keeps ids unique in the list.
        deleteAlarmById(alarmId);
        HashMap<String, Object> alarm = new HashMap<String, Object>();
        // Numbers are stored boxed as Integer and Long; readers unbox them with matching int and
        // long casts.
        alarm.put(NOTIFICATION_REPEAT_TYPE_KEY, RepeatType.Single.ordinal());
        alarm.put(NOTIFICATION_TIME_KEY, time);
        alarm.put(NOTIFICATION_ID_KEY, alarmId);
        alarm.put(NOTIFICATION_TITLE_KEY, title);
        alarm.put(NOTIFICATION_TEXT_KEY, text);
        alarm.put(NOTIFICATION_TICKER_KEY, tickerText);
        alarm.put(NOTIFICATION_VIBRATION_KEY, vibrationTime);
        alarm.put(NOTIFICATION_SOUND_KEY, soundPath);
        alarm.put(NOTIFICATION_TYPE_KEY, type);
        alarmList.add(alarm);
        flushListInFile();
    }
    
    private void saveRepeatNotif(int type, long time, long timeInterval, int alarmId, String title, String text, String tickerText, int vibrationTime, String soundPath) {
        Log.i("NotificationHelper", "saveRepeatNotif " + alarmId);
        deleteAlarmById(alarmId);
        HashMap<String, Object> alarm = new HashMap<String, Object>();
        alarm.put(NOTIFICATION_REPEAT_TYPE_KEY, RepeatType.Repeat.ordinal());
        alarm.put(NOTIFICATION_TIME_KEY, time);
        alarm.put(NOTIFICATION_TIME_INTERVAL_KEY, timeInterval);
        alarm.put(NOTIFICATION_ID_KEY, alarmId);
        alarm.put(NOTIFICATION_TITLE_KEY, title);
        alarm.put(NOTIFICATION_TEXT_KEY, text);
        alarm.put(NOTIFICATION_TICKER_KEY, tickerText);
        alarm.put(NOTIFICATION_VIBRATION_KEY, vibrationTime);
        alarm.put(NOTIFICATION_SOUND_KEY, soundPath);
        alarm.put(NOTIFICATION_TYPE_KEY, type);
        alarmList.add(alarm);
        flushListInFile();
    }
    
    private void saveRescheduleNotif(int type, long time, String timeInterval, long firstTime, int alarmId, String title, String text, String tickerText, int vibrationTime, String soundPath) {
    	Log.i("NotificationHelper", "saveRescheduleNotif " + alarmId);
        deleteAlarmById(alarmId);
        HashMap<String, Object> alarm = new HashMap<String, Object>();
        alarm.put(NOTIFICATION_REPEAT_TYPE_KEY, RepeatType.Reschedule.ordinal());
        alarm.put(NOTIFICATION_TIME_KEY, time);
        alarm.put(NOTIFICATION_FIRST_TIME, firstTime);
        // Here the interval is a String period name, not milliseconds, so the type of this key's
        // value depends on the repeat type.
        alarm.put(NOTIFICATION_TIME_INTERVAL_KEY, timeInterval);
        alarm.put(NOTIFICATION_ID_KEY, alarmId);
        alarm.put(NOTIFICATION_TITLE_KEY, title);
        alarm.put(NOTIFICATION_TEXT_KEY, text);
        alarm.put(NOTIFICATION_TICKER_KEY, tickerText);
        alarm.put(NOTIFICATION_VIBRATION_KEY, vibrationTime);
        alarm.put(NOTIFICATION_SOUND_KEY, soundPath);
        alarm.put(NOTIFICATION_TYPE_KEY, type);
        alarmList.add(alarm);
        flushListInFile();
    }

	/**
	 * Returns the list held by this instance, not a copy; changes made through it are stored only
	 * when a later call on this helper flushes.
	 */
	public synchronized ArrayList<Map<String, Object>> getAlarmList() {
		return alarmList;
	}
}
