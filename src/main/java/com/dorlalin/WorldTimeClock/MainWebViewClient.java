/*
 * Turns WebViewClient page-start and page-finish callbacks into PageState values and passes each
 * one to every registered listener, in the order the listeners were added. The list has no removal
 * and no duplicate check, so a listener added twice hears each change twice. None is defined here
 * but never sent by this class.
 */
package com.dorlalin.WorldTimeClock;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlalin.WorldTimeClock.js_events.MainWebViewClientListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the page starts and finishes loading.
 */
public class MainWebViewClient extends WebViewClient {

    public enum PageState {None, StartLoad, FinishLoad}

    private final WebView mWebView;
    private final List<MainWebViewClientListener> mListeners = new ArrayList<>();

    public MainWebViewClient(WebView webView) {
        mWebView = webView;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void addListener(MainWebViewClientListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        changeState(PageState.StartLoad);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        changeState(PageState.FinishLoad);
    }

    private void changeState(PageState state) {
        for (MainWebViewClientListener listener : mListeners) {
            listener.onChangeState(state);
        }
    }
}
