/*
 * Hosts a local HTML page in a WebView and connects it to native code through a JavaScript
 * interface. onCreate wires the WebView client, an event dispatcher listening to it, and the Jsapi
 * bridge, whose JavaExecutor then receives key, activity-result and lifecycle calls. An alarm id
 * carried by the starting intent or a later one is held until the page reports it has finished
 * loading, then handed to the executor once.
 */
package com.dorlalin.WorldTimeClock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ad.startad.StartAdActivity;
import com.dorlalin.WorldTimeClock.js_events.JSEventDispatcher;
import com.dorlalin.WorldTimeClock.js_events.MainWebViewClientListener;
import com.js.JavaExecutor;
import com.js.Jsapi;

/**
 * The page in a WebView, driving the phone through the bridge "jsapi".
 */
public class MainActivity extends Activity implements MainWebViewClientListener {

    public static final String PAGE_URL = "file:///android_asset/index.html";

    private WebView mWebView;
    private JavaExecutor mJavaExecutor;
    private boolean mIsPageLoaded = false;
    /** Id of an alarm that started this activity, sent to the page once it has loaded; -1 for none. */
    private int mAlarmId = -1;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Listeners are called in the order they are added, so on each page state change the
        // dispatcher hears it before this activity's sendAlarm runs.
        MainWebViewClient client = new MainWebViewClient(mWebView);
        mWebView.setWebViewClient(client);
        JSEventDispatcher dispatcher = new JSEventDispatcher(client);
        client.addListener(dispatcher);
        client.addListener(this);

        Jsapi jsapi = new Jsapi(this, mWebView, dispatcher);
        mJavaExecutor = jsapi.getJavaExecutor();
        // The page reaches the bridge as the global object jsapi; the interface is added before
        // loadUrl so it already exists when the page's first scripts run.
        mWebView.addJavascriptInterface(jsapi, "jsapi");
        mWebView.loadUrl(PAGE_URL);

        // savedInstanceState is null only on a fresh start, so recreating the activity, e.g. after
        // rotation, does not launch StartAdActivity again.
        if (savedInstanceState == null) {
            startActivity(new Intent(this, StartAdActivity.class));
        }
        // At this point the page is not loaded yet, so an alarm id is only stored; sendAlarm
        // delivers it after FinishLoad.
        takeAlarm(getIntent());
        dispatcher.onDeviceReady();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so later getIntent calls return it rather than the one that
        // started the activity.
        setIntent(intent);
        takeAlarm(intent);
    }

    private void takeAlarm(Intent intent) {
        if (intent.getBooleanExtra("isAlarm", false)) {
            // A missing alarmId extra leaves -1, which sendAlarm treats as nothing to send.
            mAlarmId = intent.getIntExtra("alarmId", -1);
            sendAlarm();
        }
    }

    private void sendAlarm() {
        // Resetting to -1 after sending delivers each alarm once, even though every later page
        // finish calls sendAlarm again.
        if (mIsPageLoaded && mAlarmId != -1) {
            mJavaExecutor.processAlarm(mAlarmId);
            mAlarmId = -1;
        }
    }

    @Override
    public void onChangeState(MainWebViewClient.PageState pageState) {
        // Any other state, including StartLoad of a reload, marks the page as not loaded, so an
        // alarm that arrives mid-load waits for the next finish.
        mIsPageLoaded = pageState == MainWebViewClient.PageState.FinishLoad;
        sendAlarm();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the page has claimed are consumed here; all others get default handling, so back
        // still finishes the activity unless the page claimed it.
        return mJavaExecutor.hwButtons.onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mJavaExecutor.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mJavaExecutor.onResume();
    }

    @Override
    protected void onPause() {
        // The executor unregisters its sensors before the superclass pauses the activity.
        mJavaExecutor.onPause();
        super.onPause();
    }
}
