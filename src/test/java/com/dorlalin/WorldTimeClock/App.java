package com.dorlalin.WorldTimeClock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.js.Jsapi;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app started as a user starts it, with the page's part played: its load and its bridge calls. */
public class App {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WebView webView;
    public final Jsapi jsapi;

    /** An app whose page has not finished loading yet: see finishLoad. */
    public App(ActivityController<MainActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        jsapi = (Jsapi) shadowOf(webView).getJavascriptInterface("jsapi");
    }

    public App finishLoad() {
        // The page finishes loading. (In Robolectric 4.18 performSuccessfulPageLoadClientCallbacks
        // would instead replay a whole load after every later loadUrl, javascript: ones too.)
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, MainActivity.PAGE_URL, null);
        client.onPageFinished(webView, MainActivity.PAGE_URL);
        idle();
        return this;
    }

    public static App start() {
        return new App(Robolectric.buildActivity(MainActivity.class).setup()).finishLoad();
    }

    /** jsapi.call exactly as the page makes it; the main looper then runs. */
    public String call(String method, Object... args) {
        String reply = jsapi.call(method, new Gson().toJson(args));
        idle();
        return reply;
    }

    /** Every URL the page was given, in order. */
    public List<String> urls() {
        return ((UrlRecorder) Shadow.extract(webView)).urls;
    }

    /** The javascript: URLs given since the last call of this. */
    public List<String> newScripts() {
        List<String> scripts = new ArrayList<>();
        for (String url : urls()) {
            if (url.startsWith("javascript:")) {
                scripts.add(url);
            }
        }
        urls().clear();
        return scripts;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads hand it. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            pause(10);
        }
    }

    /** Real time passes, then the main looper runs. */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** The page's javascript: URLs that contain all the parts, since the last newScripts. */
    public boolean got(String... parts) {
        for (String url : urls()) {
            boolean all = url.startsWith("javascript:");
            for (String part : parts) {
                all &= url.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
