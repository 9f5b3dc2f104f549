package com.valvitix.fad3.ui.custom;

/**
 * Events of the onboarding page. onSignTicket and endSignature come from the page's script
 * (FADWebViewInterface), off the UI thread; onPageLoaded from FADWebViewClient.
 */
public interface FADWebViewListener {

    void onSignTicket(String ticket);

    void endSignature();

    void onPageLoaded();
}
