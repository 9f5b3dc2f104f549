package com.valvitix.fad3.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view of the onboarding page (R.id.fadWebView). The screen sets its client, settings and
 * the "Android" bridge before loading the page.
 */
public class FADWebview extends WebView {

    public FADWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
