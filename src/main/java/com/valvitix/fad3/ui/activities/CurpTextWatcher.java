/*
 * Reacts to edits of the auth-data field on ValidateCurpActivity by reading and writing that
 * activity's package-visible fields directly. Each change disarms the validate button and re-arms
 * it for non-empty text; its click compares the typed text with the signer's auth data and, on a
 * match, sets authDataMatched and lets the activity move on through checkDirect. Emptying the
 * field withdraws that match.
 */
package com.valvitix.fad3.ui.activities;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valvitix.fad3.R;

class CurpTextWatcher implements TextWatcher {
    final ValidateCurpActivity activity;

    CurpTextWatcher(ValidateCurpActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start,
                              int before, int count)
    {
        activity.code=s.toString();
        // The button is first reset to the disabled look with no listener, so an emptied field
        // leaves it inert; only non-empty text re-arms it below.
        activity.validate.setBackgroundResource(R.drawable.rounded_disable);
        activity.validate.setOnClickListener(null);

        if (s.toString().length() != 0)
        {
            activity.validate.setBackgroundResource(R.drawable.rounded_enable);
            activity.validate.setOnClickListener(v -> {
                if (activity.cancelClick()) {
                    Log.i(ValidateCurpActivity.TAG, "Click canceled");
                } else {
                    // The match against signer.getAuthData() is case-insensitive. On success the
                    // button hides, the field locks and authDataMatched is set.
                    if (("" + (activity.curpSigner.getText())).equalsIgnoreCase(activity.signer.getAuthData())) {
                        activity.validate.setVisibility(View.INVISIBLE);
                        activity.validate.setEnabled(false);

                        activity.curpOK.setImageDrawable(activity.ac
                                .getResources().getDrawable(
                                        R.drawable.icono_checkacepto));
                        activity.curpOK.setVisibility(View.VISIBLE);
                        activity.curpSigner.setEnabled(false);

                        activity.authDataMatched = true;
                        activity.checkDirect();

                    } else
                        Toast
                                .makeText(
                                        activity.ac,
                                        R.string.message_error_authentication, Toast.LENGTH_SHORT)
                                .show();
                }
            });
        }
        // Any newline in the text hides the soft keyboard for the focused view; the newline itself
        // stays in the text and so takes part in the comparison above.
        if (s.toString().contains("\n"))
        {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void afterTextChanged(Editable s)
    {
        // Emptying the field withdraws an earlier match, so checkDirect, called after every edit,
        // cannot move on with a blank entry.
        if (s.length() == 0 || s.toString().isEmpty()) {
            activity.authDataMatched = false;
        }
        if(s.toString().length()>0)
            activity.code = s.toString();
        activity.checkDirect();
    }
}
