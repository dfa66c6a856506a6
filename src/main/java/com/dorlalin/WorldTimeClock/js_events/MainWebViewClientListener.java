/*
 * Receives web page state changes; JSEventDispatcher implements it to gate event delivery.
 */
package com.dorlalin.WorldTimeClock.js_events;

import com.dorlalin.WorldTimeClock.MainWebViewClient;

public interface MainWebViewClientListener {

    void onChangeState(MainWebViewClient.PageState pageState);
}
