package com.alberix.rurilliumoceannav;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every Fenix page inside the Fenix WebView and hands each URL change, hash routes such as
 * #/mcdu?cdu=2 included, to the bridge.
 */
public final class FenixWebViewClient extends WebViewClient {
    public final MainActivity.WebAppInterface bridge;

    public FenixWebViewClient(MainActivity.WebAppInterface bridge) {
        this.bridge = bridge;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        bridge.onFenixUrlChanged(url);
    }
}
