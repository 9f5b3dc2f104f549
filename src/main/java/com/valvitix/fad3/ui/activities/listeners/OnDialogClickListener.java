/*
 * Callback for a click inside a dialog, passing the clicked view.
 */
package com.valvitix.fad3.ui.activities.listeners;

import android.view.View;

public interface OnDialogClickListener {
    void onDialogClick(View view);
}
