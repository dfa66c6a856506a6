/*
 * Covers start-up and the general page bridge: call replies, window and screen settings, key
 * handling, cookies and history, project files, native local storage and custom events. Most tests
 * start through App.start. The first one builds the activity itself, so it can check what happens
 * before the page load finishes. Events raised before finishLoad are held back and sent after
 * deviceReadyEvent. Restarts through controller.recreate check which stored data outlasts the
 * activity.
 */
package com.dorlalin.WorldTimeClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.ad.startad.StartAdActivity;
import com.google.gson.Gson;
import com.ssd.events.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 1 to 10: the start, the bridge, the page and window jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UrlRecorder.class)
public class PageJobsTest {

    @Test
    public void startSendsDeviceReadyThenWhatWasQueued() {
        // Building the activity directly leaves the page load unfinished, which is the state this
        // test needs.
        App app = new App(Robolectric.buildActivity(MainActivity.class).setup());
        assertEquals(MainActivity.PAGE_URL, app.urls().get(0));
        app.call("startBatteryLevelChangedListen");
        // Only EXTRA_LEVEL is set, and the page still receives a level of 40 once the load
        // finishes.
        app.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40));
        App.idle();
        assertTrue(app.newScripts().isEmpty());

        app.finishLoad();
        // deviceReadyEvent comes first, then the battery event that was held back, in that order.
        assertEquals(Arrays.asList("javascript:dispatchCustomEvent(\"deviceReadyEvent\",null);",
                "javascript:bufferEventVar={\"batteryLevel\":40};javascript:window.dispatchEvent(batteryLevelChangedEvent);"),
                app.newScripts());
        // Start-up launches StartAdActivity, which is why other tests take one started activity
        // away before their own checks.
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(StartAdActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bridgeRepliesInJsonAndSurvivesBadCalls() {
        App app = App.start();
        // A string reply comes quoted and a call with nothing to return gives the text null. An
        // unknown method, toast with 5 instead of a string, or an unknown database gives a Java
        // null. The failed toast leaves "hello" as the latest toast.
        assertEquals("\"false\"", app.call("isAdDisabled"));
        assertEquals("null", app.call("toast", "hello"));
        assertNull(app.call("noSuchMethod"));
        assertNull(app.call("toast", 5));
        assertNull(app.call("rawQuery", "nodb", "select 1"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastAndVibration() {
        App app = App.start();
        app.call("toast", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        app.call("vibration", 300);
        Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The 300 given to vibration reaches the vibrator as a duration of 300 ms.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void changeOrientationTakesStartAdCodes() {
        App app = App.start();
        app.call("changeOrientation", "p");
        // Short codes such as p and lr map to fixed orientation values, and other codes get
        // whatever StartAdActivity.orientationOf returns.
        assertEquals(1, app.activity.getRequestedOrientation());
        app.call("changeOrientation", "lr");
        assertEquals(8, app.activity.getRequestedOrientation());
        app.call("changeOrientation", "sideways");
        assertEquals(StartAdActivity.orientationOf("sideways"), app.activity.getRequestedOrientation());
    }

    @Test
    public void windowFlagsBrightnessAndSoftwareButtons() {
        App app = App.start();
        app.call("keepScreenOn");
        assertTrue(hasFlag(app, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        // Allowing the screen to go off clears the FLAG_KEEP_SCREEN_ON that keepScreenOn set.
        app.call("setIsAllowOffScreen", true);
        assertFalse(hasFlag(app, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        app.call("setFullScreen");
        assertTrue(hasFlag(app, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        app.call("unsetFullScreen");
        assertFalse(hasFlag(app, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        // Brightness is accepted as a number or as a string and read back as the bare number.
        app.call("setScreenBrightness", 0.3);
        assertEquals("0.3", app.call("getScreenBrightness"));
        app.call("setScreenBrightness", "0.7");
        assertEquals("0.7", app.call("getScreenBrightness"));
        app.call("hideSoftwareButtons");
        int ui = app.activity.getWindow().getDecorView().getSystemUiVisibility();
        // Only the two bits are compared, so other visibility flags may also be set.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                ui & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    /**
     * Reads the window's current layout flags and tests whether the given bit is set.
     */
    private static boolean hasFlag(App app, int flag) {
        return (app.activity.getWindow().getAttributes().flags & flag) != 0;
    }

    @Test
    public void buttonHandlerTakesBackFromTheSystem() {
        App app = App.start();
        app.newScripts();
        // The handler takes a JSON object of button names. With back true, the press goes to the
        // page as backButtonEvent and the activity keeps running.
        app.call("setButtonHandler", "{\"back\":true,\"volumeUp\":true}");
        pressBack(app);
        assertEquals(Arrays.asList("javascript:window.dispatchEvent(backButtonEvent);"), app.newScripts());
        assertFalse(app.activity.isFinishing());

        // With back false, the press gives no script and the activity finishes.
        app.call("setButtonHandler", "{\"back\":false}");
        pressBack(app);
        assertTrue(app.newScripts().isEmpty());
        assertTrue(app.activity.isFinishing());
    }

    /**
     * Sends a full press, down then up, and then lets queued work run before the checks.
     */
    private static void pressBack(App app) {
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        App.idle();
    }

    @Test
    public void cookiesHistoryBrowserAndExit() {
        App app = App.start();
        CookieManager.getInstance().setCookie("https://example.com", "a=1");
        app.call("clearCookies");
        assertNull(CookieManager.getInstance().getCookie("https://example.com"));
        // A back entry is made present before historyBack, and the check then counts exactly one
        // goBack.
        shadowOf(app.webView).setCanGoBack(true);
        app.call("historyBack");
        assertEquals(1, shadowOf(app.webView).getGoBackInvocations());
        // Takes away the activity started at launch so the next read finds the browser intent.
        shadowOf(app.activity).getNextStartedActivity();
        app.call("openURLinBrowser", "https://example.com/x");
        Intent browser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/x", browser.getDataString());
        app.call("exit");
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void projectFileOrNull() {
        App app = App.start();
        // getProjectFile returns the asset's text as a JSON string. A missing file gives the text
        // null, and the toast after it shows the bridge still answers.
        String page = new Gson().fromJson(app.call("getProjectFile", "index.html"), String.class);
        assertTrue(page.contains("<title>World Time Clock</title>"));
        assertEquals("null", app.call("getProjectFile", "missing.html"));
        assertEquals("null", app.call("toast", "still here"));
    }

    @Test
    public void nativeLocalStorageOutlivesARestart() {
        App app = App.start();
        app.call("localStorageSetItem", "a", 1);
        app.call("localStorageSetItem", "b", "x");
        // The reply is a JSON string whose content is itself JSON, so the keys are looked for with
        // their quotes inside it.
        String keys = new Gson().fromJson(app.call("getLocalStorageKeys"), String.class);
        assertTrue(keys.contains("\"a\"") && keys.contains("\"b\""));
        assertEquals("\"x\"", app.call("localStorageGetItem", "b"));
        app.call("removeLocalStorageKey", "a");

        // The recreated activity must still see the removal of a and the value of b.
        App restarted = new App(app.controller.recreate()).finishLoad();
        assertEquals("null", restarted.call("localStorageGetItem", "a"));
        assertEquals("\"x\"", restarted.call("localStorageGetItem", "b"));
        restarted.newScripts();
        restarted.call("saveAllDataToLocalStorage");
        // With b the only key left, saveAllDataToLocalStorage yields exactly one setItem script
        // for the page's localStorage.
        assertEquals(Arrays.asList("javascript:window.localStorage.setItem(\"b\",\"x\");"), restarted.newScripts());
    }

    @Test
    public void customEventReachesTheAdSdkAndTestMethodsLog() {
        App app = App.start();
        app.call("pushCustomEvent", "level_done");
        // The event name reaches Event's pushed list unchanged.
        assertTrue(Event.getPushedEvents().contains("level_done"));
        app.call("testMethod1");
        // testMethod1 logs its own name under the jsapi tag, as the first log entry for that tag.
        assertEquals("testMethod1", ShadowLog.getLogsForTag("jsapi").get(0).msg);
    }
}
