package com.dorlalin.WorldTimeClock;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Keeps every URL a WebView was given, where ShadowWebView keeps only the last. */
@Implements(WebView.class)
public class UrlRecorder extends ShadowWebView {
    final List<String> urls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
    }
}
