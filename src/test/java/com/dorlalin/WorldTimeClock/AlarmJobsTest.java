/*
 * Robolectric tests for the page's alarm and notification calls. Each test makes bridge calls,
 * finds the resulting alarm among the alarm manager shadow's scheduled entries, fires its
 * PendingIntent, and checks what was launched, posted, rescheduled or stored. Alarm records are
 * read from shared preferences and notification records through NotificationHelper. Notification
 * work finishes on another thread, so those tests poll with awaitStored or App.await before
 * looking for alarms.
 */
package com.dorlalin.WorldTimeClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.js.AlarmHelper;
import com.js.notifications.NotificationHelper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/** Jobs 22 and 23: alarms and notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UrlRecorder.class)
public class AlarmJobsTest {
    /**
     * A fixed trigger time in epoch milliseconds, so expected times can be written as T or T plus
     * an offset.
     */
    private static final long T = 1800000000000L;

    /** The latest live alarm whose intent carries the extra key = id. */
    private static ScheduledAlarm alarm(App app, String key, int id) {
        AlarmManager manager = (AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm found = null;
        // Scans every scheduled alarm, not just the newest, because cancelled ones stay in the
        // shadow's list.
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Among live alarms with a matching extra, the later trigger wins, so a repeat that
            // has been rescheduled is found at its new time rather than its old one. The method
            // returns null when none match.
            if (!shadowOf(alarm.operation).isCanceled() && intent.getIntExtra(key, -1) == id
                    && (found == null || alarm.triggerAtTime > found.triggerAtTime)) {
                found = alarm;
            }
        }
        return found;
    }

    /** Waits for the notification task, which registers the alarm, then stores its entry. */
    private static void awaitStored(App app, int id) {
        // Polls every 10 ms, failing after 1000 tries, until the helper has a record for the id.
        App.await(() -> new NotificationHelper(app.activity).getNotificationDesc(id) != null);
    }

    private static String storedAlarms(App app) {
        return app.activity.getSharedPreferences(AlarmHelper.ALARM_SHARED_NAME, Context.MODE_PRIVATE)
                .getString(AlarmHelper.ALARM_LIST_KEY, "");
    }

    @Test
    public void unitAlarmStartsMainActivityAndReachesThePage() {
        App app = App.start();
        // Arguments are type, trigger time and alarm id, serialized to JSON as the page would send
        // them.
        app.call("createUnitAlarm", 0, T, 7);
        ScheduledAlarm alarm = alarm(app, "alarmId", 7);
        // A unit alarm is scheduled 50 ms after the requested time, while notifications use the
        // exact time.
        assertEquals(T + 50, alarm.triggerAtTime);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isAlarm", false));
        // The id is stored as a JSON string, not as a number.
        assertTrue(storedAlarms(app).contains("\"alarmId\":\"7\""));

        // Launching MainActivity with the saved intent stands in for the alarm firing. Once the
        // page loads, the alarm id is buffered and an alarmEvent is dispatched, and the one-shot
        // record is removed.
        App fired = new App(Robolectric.buildActivity(MainActivity.class, intent).setup()).finishLoad();
        assertTrue(fired.got("bufferEventVar={'alarmId' :'7'}"));
        assertTrue(fired.got("window.dispatchEvent(alarmEvent)"));
        assertFalse(storedAlarms(app).contains("\"alarmId\":\"7\""));
    }

    @Test
    public void repeatAlarmKeepsItsRecordUntilCancelled() {
        App app = App.start();
        app.call("createRepeatAlarm", 0, T, 60000, 8);
        ScheduledAlarm alarm = alarm(app, "alarmId", 8);
        // The requested interval is passed through unchanged as the repeat interval.
        assertEquals(60000, alarm.interval);
        new App(Robolectric.buildActivity(MainActivity.class, shadowOf(alarm.operation).getSavedIntent()).setup()).finishLoad();
        // Firing a repeating alarm leaves its record in place. Only cancelAlarm cancels the
        // PendingIntent and drops the record.
        assertTrue(storedAlarms(app).contains("\"alarmId\":\"8\""));
        app.call("cancelAlarm", 8);
        assertTrue(shadowOf(alarm.operation).isCanceled());
        assertFalse(storedAlarms(app).contains("\"alarmId\":\"8\""));
    }

    @Test
    public void unitNotificationIsPostedWhenItsAlarmFires() throws Exception {
        App app = App.start();
        // Arguments after the id are title, text, ticker, vibration time and sound path. With 0
        // and an empty path, no vibration or sound is set.
        app.call("createUnitNotif", 0, T, 5, "Title", "Text", "Tick", 0, "");
        awaitStored(app, 5);
        ScheduledAlarm alarm = alarm(app, NotificationHelper.NOTIFICATION_ID_KEY, 5);
        assertEquals(T, alarm.triggerAtTime);
        assertEquals(NotificationHelper.ALARM_NOTIFICATION_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());

        // Sending the operation delivers the broadcast to the notification receiver, and idling
        // runs its onReceive.
        alarm.operation.send();
        App.idle();
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the same id it was created with.
        Notification notification = shadowOf(manager).getNotification(5);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Once a unit notification has fired, its stored description is removed.
        assertNull(new NotificationHelper(app.activity).getNotificationDesc(5));
    }

    @Test
    public void repeatNotificationsAreScheduledAgain() throws Exception {
        App app = App.start();
        app.call("createRepeatNotif", 0, T, "day", 6, "Daily", "Text", "Tick", 0, "");
        awaitStored(app, 6);
        alarm(app, NotificationHelper.NOTIFICATION_ID_KEY, 6).operation.send();
        App.idle();
        // After firing, a daily repeat is scheduled again exactly 86400000 ms (24 hours) later.
        assertEquals(T + 86400000L, alarm(app, NotificationHelper.NOTIFICATION_ID_KEY, 6).triggerAtTime);

        Calendar january31 = Calendar.getInstance();
        january31.set(2027, Calendar.JANUARY, 31, 9, 0, 0);
        // A monthly repeat starting on the 31st of a month.
        app.call("createRepeatNotif", 0, january31.getTimeInMillis(), "month", 7, "Monthly", "Text", "Tick", 0, "");
        awaitStored(app, 7);
        alarm(app, NotificationHelper.NOTIFICATION_ID_KEY, 7).operation.send();
        App.idle();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarm(app, NotificationHelper.NOTIFICATION_ID_KEY, 7).triggerAtTime);
        assertEquals(Calendar.FEBRUARY, next.get(Calendar.MONTH));
        // The next trigger is clamped to the next month's last day, the 28th, instead of spilling
        // into the month after.
        assertEquals(28, next.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void multipleNotificationsCancelAndReboot() {
        App app = App.start();
        // One notification record as the page builds it, with the time and id filled in by
        // String.format.
        String entry = "{\"type\":0,\"time\":%d,\"notif_id\":%d,\"title\":\"t\",\"text\":\"x\",\"tickerText\":\"k\","
                + "\"vibrationTime\":0,\"soundPath\":\"\"}";
        // Two entries, ids 11 and 12 at T and T + 1000, parsed into plain Gson objects so they
        // serialize like page data.
        app.call("createMultipleNotif", new Gson().fromJson(
                "[" + String.format(entry, T, 11) + "," + String.format(entry, T + 1000, 12) + "]", Object.class));
        // Waiting for the last entry is taken to mean both have been stored.
        awaitStored(app, 12);
        assertNotNull(alarm(app, NotificationHelper.NOTIFICATION_ID_KEY, 11));
        // cancelNotif removes both the alarm and the stored record. The record check is polled
        // because its removal is asynchronous.
        app.call("cancelNotif", 11);
        App.await(() -> new NotificationHelper(app.activity).getNotificationDesc(11) == null);
        assertNull(alarm(app, NotificationHelper.NOTIFICATION_ID_KEY, 11));

        AlarmManager manager = (AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE);
        // Clearing alarm 12 directly mimics alarms being lost on reboot while its record is kept.
        manager.cancel(alarm(app, NotificationHelper.NOTIFICATION_ID_KEY, 12).operation);
        assertNull(alarm(app, NotificationHelper.NOTIFICATION_ID_KEY, 12));
        // The boot broadcast re-registers alarms from the stored records. Id 12 returns at its
        // original time, and id 11 stays absent because its record was deleted.
        app.activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        App.idle();
        assertEquals(T + 1000, alarm(app, NotificationHelper.NOTIFICATION_ID_KEY, 12).triggerAtTime);
        assertNull(alarm(app, NotificationHelper.NOTIFICATION_ID_KEY, 11));
    }
}
