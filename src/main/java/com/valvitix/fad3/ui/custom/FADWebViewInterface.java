package com.valvitix.fad3.ui.custom;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Bridge the onboarding page calls as window.Android: Android.onSignTicket(ticket) when the user
 * picks a ticket to sign, Android.endSignature() when the page is done. The calls arrive on the
 * web view's script thread and go straight to the listener.
 */
public class FADWebViewInterface {

    private Context context;
    private FADWebViewListener listener;

    public FADWebViewInterface(Context context, FADWebViewListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @JavascriptInterface
    public void onSignTicket(String ticket) {
        listener.onSignTicket(ticket);
    }

    @JavascriptInterface
    public void endSignature() {
        listener.endSignature();
    }
}
