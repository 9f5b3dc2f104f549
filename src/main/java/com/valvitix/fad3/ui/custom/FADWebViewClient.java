package com.valvitix.fad3.ui.custom;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the onboarding pages inside the web view and reports each finished load, so the screen
 * can hide its progress bar.
 */
public class FADWebViewClient extends WebViewClient {

    private FADWebViewListener listener;

    public FADWebViewClient(FADWebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageLoaded();
    }
}
