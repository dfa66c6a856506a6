package com.dorlalin.WorldTimeClock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command: mvn -B -q test -Dtest=Launch -Dcalls='[["toast","hi"],["getBatteryLevel"]]'.
 * Starts MainActivity, finishes the page load, passes each call through jsapi.call as the page
 * would, and prints the replies, what the page got, the toasts and the activities started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UrlRecorder.class)
public class Launch {

    @Test
    public void launch() {
        // The phone the host plays: a battery at 80%, a media store, and media files one second long.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(DeviceJobsTest.battery(80, 100));
        Robolectric.setupContentProvider(MediaJobsTest.MediaStoreData.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        App app = App.start();
        Gson gson = new Gson();
        List<List<Object>> calls = gson.fromJson(System.getProperty("calls", "[]"), List.class);
        for (List<Object> call : calls) {
            String method = (String) call.get(0);
            Object[] args = call.subList(1, call.size()).toArray();
            String reply = app.call(method, args);
            System.out.println("reply  " + method + gson.toJson(args) + " -> " + (reply != null ? reply : "(the call failed)"));
        }
        for (String url : app.urls()) {
            System.out.println("page   " + url);
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast  " + ShadowToast.getTextOfLatestToast());
        }
        // Robolectric hands the started activities back newest first.
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, "start  " + intent);
        }
        started.forEach(System.out::println);
    }
}
