/*
 * Tests that on a device reporting the Samsung manufacturer, the page's start calls for hand
 * gestures, the pedometer and call motion return "true", and that events from the stub SDKs then
 * reach the page as javascript: URLs that set bufferEventVar and dispatch a named event. After the
 * matching stop call, further events must produce no new scripts. Device events are played through
 * the stubs' static sendEvent methods, which only post, so App.idle, App.await or App.pause must
 * let deliveries run before each check. The last test sets another manufacturer and expects every
 * start call to return "false" and no event to reach the page.
 */
package com.dorlalin.WorldTimeClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextAirMotion;
import android.hardware.scontext.SContextEvent;

import com.samsung.android.sdk.motion.SmotionCall;
import com.samsung.android.sdk.motion.SmotionPedometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

/** Jobs 28 to 30: Samsung gesture, pedometer and call motion, on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UrlRecorder.class)
public class SamsungJobsTest {

    /**
     * The manufacturer is set before App.start because the Samsung stubs check Build.MANUFACTURER
     * when initialized; the first newScripts call drops startup scripts, so later checks see only
     * the test's own.
     */
    private static App samsung() {
        ShadowBuild.setManufacturer("samsung");
        App app = App.start();
        app.newScripts();
        return app;
    }

    /**
     * Counts recorded URLs containing part, where the number of deliveries matters rather than
     * their text.
     */
    private static long count(App app, String part) {
        return app.urls().stream().filter(url -> url.contains(part)).count();
    }

    @Test
    public void handMovesReachThePage() {
        App app = samsung();
        assertEquals("true", app.call("startListenGesture"));
        airMotion(90, 3);
        // The check stops at the opening quote of time, so the varying time value is not compared.
        assertTrue(app.got("bufferEventVar={'angle' :'90','speed' :'3','time' :'"));
        assertTrue(app.got("window.dispatchEvent(handMoveEvent)"));
        // Drains the gesture's scripts so the empty check after stop sees only what the second
        // motion caused.
        app.newScripts();
        app.call("stopListenGesture");
        airMotion(45, 1);
        assertTrue(app.newScripts().isEmpty());
    }

    private static void airMotion(int angle, int speed) {
        // The stub manager posts only to listeners registered for context type 7, so App.idle is
        // needed to run those posts.
        android.hardware.scontext.SContextManager.sendEvent(
                new SContextEvent(new SContext(7), new SContextAirMotion(angle, speed)));
        App.idle();
    }

    @Test
    public void pedometerPeriodicReadings() {
        App app = samsung();
        // With no started feed, sendEvent only stores the reading for getInfo; counts follow the
        // stub's index order, so total 40, walk down 2, walk 30, run up 3, run 10, and status 3 is
        // expected as walk.
        SmotionPedometer.sendEvent(new SmotionPedometer.Info(12.5, 300, 1.2, new long[] {40, 1, 2, 30, 3, 4, 10}, 3));
        assertEquals("true", app.call("startListenPedometrPeriodic", 100, false));
        // Two or more events show the reading is delivered repeatedly, not once.
        App.await(() -> count(app, "pedometrEvent") >= 2);
        assertTrue(app.got("'calorie' :'12.5'", "'distance' :'300.0'", "'totalCount' :'40'", "'runCount' :'10'",
                "'walkCount' :'30'", "'runUpCount' :'3'", "'walkDownCount' :'2'", "'status' :'walk'"));
        app.call("stopListenPedometr");
        // The first pause lets deliveries already posted at stop land before the drain, so the
        // later empty check is not spoiled by them.
        App.pause(150);
        app.newScripts();
        App.pause(300);
        assertTrue(app.newScripts().isEmpty());

        SmotionPedometer.sendEvent(new SmotionPedometer.Info(13, 310, 1.1, new long[] {41, 1, 2, 31, 3, 4, 10}, 6));
        // With the last argument true, exactly one event is expected and none more over the
        // following pause.
        assertEquals("true", app.call("startListenPedometrPeriodic", 100, true));
        App.await(() -> count(app, "pedometrEvent") == 1);
        App.pause(350);
        assertEquals(1, count(app, "pedometrEvent"));
        app.call("stopListenPedometr");
    }

    @Test
    public void callMovesGiveTheSide() {
        App app = samsung();
        assertEquals("true", app.call("startListenCallMove"));
        SmotionCall.sendEvent(new SmotionCall.Info(0));
        App.idle();
        SmotionCall.sendEvent(new SmotionCall.Info(1));
        App.idle();
        // Position 0 gives left and 1 gives right, each as an assignment followed by a dispatch,
        // in sending order.
        assertEquals(Arrays.asList("javascript:bufferEventVar={'side':'left'};", "javascript:window.dispatchEvent(callMoveEvent)",
                "javascript:bufferEventVar={'side':'right'};", "javascript:window.dispatchEvent(callMoveEvent)"), app.newScripts());
        app.call("stopListenCallMove");
        SmotionCall.sendEvent(new SmotionCall.Info(0));
        App.idle();
        assertTrue(app.newScripts().isEmpty());
    }

    @Test
    public void otherDevicesStartNothing() {
        // Any manufacturer other than samsung, compared ignoring case, makes the stubs' initialize
        // throw.
        ShadowBuild.setManufacturer("Google");
        App app = App.start();
        app.newScripts();
        assertEquals("false", app.call("startListenGesture"));
        assertEquals("false", app.call("startListenPedometrPeriodic", 100, false));
        assertEquals("false", app.call("startListenCallMove"));
        airMotion(90, 3);
        SmotionCall.sendEvent(new SmotionCall.Info(0));
        SmotionPedometer.sendEvent(new SmotionPedometer.Info(1, 1, 1, new long[7], 0));
        // The pause gives any posted delivery time to run, so the empty result shows none reached
        // the page.
        App.pause(200);
        assertTrue(app.newScripts().isEmpty());
    }
}
