package com.dorlalin.WorldTimeClock.js_events;

import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.dorlalin.WorldTimeClock.MainWebViewClient;

import java.util.ArrayList;
import java.util.List;

/*
 * Event Dispatch mechanism
 * Window Events are dispatched through window.dispatchEvent
 * Custom Events are dispatched through dispatchCustomEvent with an optional JSON detail object
 * Events are queued until the page has finished loading and the device is ready.
 * */
public class JSEventDispatcher implements MainWebViewClientListener {

    /**
     * Sent through dispatchCustomEvent before any queued event, once the page has loaded and the
     * device is ready.
     */
    private static final String DEVICE_READY_EVENT = "deviceReadyEvent";

    private final WebView mWebView;
    private final Gson mGson = new Gson();
    private MainWebViewClient.PageState mPageState = MainWebViewClient.PageState.None;
    /**
     * Complete javascript: URLs held until both conditions hold, then sent in the order they were
     * added.
     */
    private final List<String> mEvents;
    /**
     * Never reset to false here, so after the first ready signal only the page state decides
     * between sending and queueing.
     */
    private boolean mIsDeviceReady = false;

    public JSEventDispatcher(MainWebViewClient client) {
        mWebView = client.getWebView();
        mEvents = new ArrayList<>();
    }

    /*
     * Once the page has finished loading and the device is already ready,
     * dispatch the device ready event and flush the queued events.
     * */
    @Override
    public void onChangeState(MainWebViewClient.PageState pageState) {
        // Any state other than FinishLoad makes later events queue again. Each new FinishLoad
        // sends the device ready event again.
        mPageState = pageState;

        // Whichever of page load and device ready comes second does the flush, so events are sent
        // only once both have happened.
        if (pageState == MainWebViewClient.PageState.FinishLoad && mIsDeviceReady) {
            // Sent ahead of the queue, so the page sees device ready before any earlier event.
            mWebView.loadUrl("javascript:dispatchCustomEvent(\"" + DEVICE_READY_EVENT + "\",null);");

            for (String event : mEvents) {
                mWebView.loadUrl(event);
            }

            mEvents.clear();
        }
    }

    /*
     * Marks the device as ready; if the page has already finished loading,
     * dispatch the device ready event and flush the queued events.
     * */
    public void onDeviceReady() {
        // Calling this again while loaded sends the device ready event again.
        mIsDeviceReady = true;

        if (mPageState == MainWebViewClient.PageState.FinishLoad) {
            mWebView.loadUrl("javascript:dispatchCustomEvent(\"" + DEVICE_READY_EVENT + "\",null);");

            for (String event : mEvents) {
                mWebView.loadUrl(event);
            }

            mEvents.clear();
        }
    }

    /**
     * eventName is written into the script without quotes, so it must be JavaScript that evaluates
     * to an event object. When jsonObject is non-null, its JSON is first assigned to
     * bufferEventVar.
     */
    public void dispatchEvent(String eventName, Object jsonObject) {
        String eventVarName = "bufferEventVar";
        StringBuilder script = new StringBuilder();

        // Set the variable only if the object is not null
        if (jsonObject != null) {
            script.append("javascript:");
            script.append(eventVarName);
            script.append("=");
            script.append(mGson.toJson(jsonObject));
            script.append(";");
        }

        script.append("javascript:");
        script.append("window.dispatchEvent(");
        script.append(eventName);
        script.append(")");
        script.append(";");

        // Logged whether the script is sent now or queued.
        Log.i("genJsEvent", script.toString());

        if (mPageState == MainWebViewClient.PageState.FinishLoad && mIsDeviceReady) {
            mWebView.loadUrl(script.toString());
        } else {
            mEvents.add(script.toString());
        }
    }

    /*
     *  Dispatch immediately once the page is loaded and the device is ready,
     *  otherwise queue the event.
     */
    public void dispatchCustomEvent(String eventName, Object customDetailObject) {
        StringBuilder script = new StringBuilder();
        script.append("javascript:");
        script.append("dispatchCustomEvent(");
        // Wrapped in double quotes as a string literal. For example, ("tick", null) gives
        // javascript:dispatchCustomEvent("tick",null);
        script.append("\"" + eventName + "\"");

        // Send detail as NULL or as the object passed from the app.
        if (customDetailObject != null) {
            script.append("," + mGson.toJson(customDetailObject));
        } else {
            script.append(",null");
        }

        script.append(");");

        if (mPageState == MainWebViewClient.PageState.FinishLoad && mIsDeviceReady) {
            Log.i("genJsEvent", script.toString());
            mWebView.loadUrl(script.toString());
        } else {
            mEvents.add(script.toString());
        }
    }
}
