/*
 * Robolectric tests for the location, sensor, geocoding, battery, screen power, network and
 * flashlight calls. Each test starts the app, sets device state through Robolectric shadows, and
 * checks the javascript: URLs the app hands the page: app.got looks for text among them, and
 * app.newScripts returns those added since its last call, so calling it alone clears the backlog.
 * DeviceGeocoder replaces Geocoder.getFromLocation with a static list that tests set; the list
 * outlives each test, so the geocoder test puts it back to empty.
 */
package com.dorlalin.WorldTimeClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Jobs 11 to 17: location, sensors, location info, battery, screen power, networks, flashlight. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UrlRecorder.class, DeviceJobsTest.DeviceGeocoder.class})
public class DeviceJobsTest {

    /** The device's geocoder: it knows the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * The list is shared with the lookup's background thread, and null is a tested value that
         * stands for no answer.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // It returns the same list for any coordinates and does not cut it down to maxResults.
            return addresses;
        }
    }

    @Test
    public void locationEventsAndProviders() {
        App app = App.start();
        LocationManager manager = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
        // Listening on the gps provider means a simulated fix arrives as a bufferEventVar with
        // latitude and longitude, followed by locationChangedEvent.
        app.call("listenLocation", 1000, 5, "gps");
        Location location = new Location("gps");
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        shadowOf(manager).simulateLocation(location);
        App.idle();
        assertTrue(app.got("bufferEventVar={'latitude' :'51.5','longitude' :'-0.12'"));
        assertTrue(app.got("locationChangedEvent"));
        // checkGps answers with a quoted string, while isGPSEnabled and isNetworkEnabled answer
        // with bare booleans.
        assertEquals("\"true\"", app.call("checkGps"));
        shadowOf(manager).setProviderEnabled("network", true);
        shadowOf(manager).setProviderEnabled("gps", false);
        // Turning gps off reaches the app as providerDisabledEvent.
        App.idle();
        assertTrue(app.got("providerDisabledEvent"));
        assertEquals("\"false\"", app.call("checkGps"));
        assertEquals("false", app.call("isGPSEnabled"));
        assertEquals("true", app.call("isNetworkEnabled"));

        app.call("stopListenLocation");
        // Clearing the backlog means the check below sees only what follows stopListenLocation.
        app.newScripts();
        shadowOf(manager).setProviderEnabled("gps", true);
        shadowOf(manager).simulateLocation(location);
        App.idle();
        assertTrue(app.newScripts().isEmpty());
    }

    @Test
    public void sensorsFollowTheActivityPauses() {
        App app = App.start();
        SensorManager manager = (SensorManager) app.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(magnetic);
        shadowOf(manager).addSensor(accelerometer);
        app.call("listenMagneticField", 3);
        app.call("listenAccelerometerField", 3);
        // Clearing what came before lets the next assert compare exactly the two scripts of one
        // event.
        app.newScripts();
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetic, new float[] {1, 2, 3}).build(), magnetic);
        // Each event writes x, y and z as quoted floats with a trailing comma, then dispatches the
        // sensor's own event.
        assertEquals(Arrays.asList("javascript:bufferEventVar={'x':'1.0','y':'2.0','z':'3.0',}",
                "javascript:window.dispatchEvent(magneticFieldChangedEvent)"), app.newScripts());
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {4, 5, 6}).build(), accelerometer);
        assertTrue(app.got("accelerometerChangedEvent"));

        // Pausing unregisters every sensor listener; resuming registers again for both sensors
        // that were being listened to.
        app.controller.pause();
        assertTrue(shadowOf(manager).getListeners().isEmpty());
        app.controller.resume();
        SensorEventListener listener = shadowOf(manager).getListeners().get(0);
        assertTrue(shadowOf(manager).hasListener(listener, magnetic) && shadowOf(manager).hasListener(listener, accelerometer));
        // After both stop calls, no listener is left.
        app.call("stopListenMagneticField");
        app.call("stopListenAccelerometerField");
        assertTrue(shadowOf(manager).getListeners().isEmpty());
    }

    @Test
    public void locationInfoFromTheGeocoder() {
        App app = App.start();
        Address address = new Address(Locale.FRANCE);
        address.setPostalCode("75004");
        address.setCountryCode("FR");
        address.setLocality("Paris");
        address.setSubLocality("Marais");
        // Postal code, country code, locality and sub-locality map to postCode, countryCode, city
        // and locality.
        DeviceGeocoder.addresses = Collections.singletonList(address);
        app.call("getLocationInfo", 48.85, 2.35);
        // The lookup runs off the main thread, so the test waits for its event.
        App.await(() -> app.got("locationInfoEvent"));
        assertTrue(app.got("\"postCode\":\"75004\"", "\"countryCode\":\"FR\"", "\"city\":\"Paris\"", "\"locality\":\"Marais\""));

        app.newScripts();
        DeviceGeocoder.addresses = Collections.emptyList();
        app.call("getLocationInfo", 0.0, 0.0);
        // An empty answer sends nothing; 300 ms is the time allowed for a stray event to show up.
        App.pause(300);
        assertTrue(app.newScripts().isEmpty());

        // A geocoder may answer null for no match: the lookup's thread must not die of it.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        DeviceGeocoder.addresses = null;
        app.call("getLocationInfo", 0.0, 0.0);
        App.pause(300);
        // The handler and the list are put back before asserting, so a failure here does not leak
        // into other tests.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        DeviceGeocoder.addresses = Collections.emptyList();
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void batteryLevelAndItsChanges() {
        App app = App.start();
        // The broadcast is sticky, so getBatteryLevel can read it at any time: 37 on a scale of 50
        // is 37 × 100 / 50 = 74.
        app.activity.sendStickyBroadcast(battery(37, 50));
        assertEquals("74", app.call("getBatteryLevel"));
        app.call("startBatteryLevelChangedListen");
        app.newScripts();
        // On a scale of 100, the level passes through as 20, and both scripts come in a single
        // URL.
        app.activity.sendBroadcast(battery(20, 100));
        App.idle();
        assertEquals(Arrays.asList("javascript:bufferEventVar={\"batteryLevel\":20};"
                + "javascript:window.dispatchEvent(batteryLevelChangedEvent);"), app.newScripts());
        app.call("stopBatteryLevelChangedListen");
        // After stopping, a new level sends nothing.
        app.activity.sendBroadcast(battery(10, 100));
        App.idle();
        assertTrue(app.newScripts().isEmpty());
    }

    // Builds a battery-changed intent carrying the given level and scale extras.
    static Intent battery(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale);
    }

    @Test
    public void screenPowerChanges() {
        App app = App.start();
        app.call("startListenScreenPower");
        app.newScripts();
        // Off and then on give one event each, isScreenOn false and then true, in that order.
        app.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        App.idle();
        app.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        App.idle();
        assertEquals(Arrays.asList(
                "javascript:bufferEventVar={\"isScreenOn\":false};javascript:window.dispatchEvent(screenPowerChangedEvent);",
                "javascript:bufferEventVar={\"isScreenOn\":true};javascript:window.dispatchEvent(screenPowerChangedEvent);"),
                app.newScripts());
        app.call("stopListenScreenPower");
        app.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        App.idle();
        assertTrue(app.newScripts().isEmpty());
    }

    @Test
    public void activeAndAvailableNetworks() {
        App app = App.start();
        ConnectivityManager manager = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Mobile is available but not connected, so it counts only toward the available list,
        // where its LTE subtype is named 4g.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_LTE, true, false));
        assertEquals("[\"wifi\"]", app.call("getActiveNetworkList"));
        String available = app.call("getAvailableNetworkList");
        // The two entries may come in either order.
        assertTrue(available.equals("[\"wifi\",\"4g\"]") || available.equals("[\"4g\",\"wifi\"]"));
    }

    @Test
    public void flashlightAndCamera() {
        App app = App.start();
        PackageManager packageManager = app.activity.getPackageManager();
        // Both features are switched together; isFlashLight answers with a bare boolean and
        // hasDeviceCamera with a quoted string.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertEquals("false", app.call("isFlashLight"));
        assertEquals("\"false\"", app.call("hasDeviceCamera"));
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertEquals("true", app.call("isFlashLight"));
        assertEquals("\"true\"", app.call("hasDeviceCamera"));

        // The device camera is set up with flash off and torch among its supported modes, then
        // released so the app can open it.
        Camera device = Camera.open();
        Camera.Parameters parameters = device.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        device.setParameters(parameters);
        device.release();
        app.call("flashLightOn");
        // The switch works in the background, so the test reopens the camera to read the mode the
        // app set.
        App.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(Camera.open().getParameters().getFlashMode()));
        // The camera is taken before flashLightOff so the release check looks at the one the torch
        // used.
        Camera torch = ReflectionHelpers.getField(ReflectionHelpers.getField(app.jsapi.getJavaExecutor(), "flashSwitch"), "mCamera");
        app.call("flashLightOff");
        App.await(() -> Camera.Parameters.FLASH_MODE_OFF.equals(Camera.open().getParameters().getFlashMode()));
        // The torch's camera is given back, for other apps to use.
        App.await(() -> shadowOf(torch).isReleased());
    }
}
