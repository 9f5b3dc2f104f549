/*
 * Screen where the signer confirms their name by toggling a check and proves identity by typing
 * auth data, which CurpTextWatcher compares with the signer's record. When both the name check and
 * the auth-data match hold, checkDirect opens PrivacyNotActivity and finishes this screen. The
 * signer and document come from intent extras in demo mode and from the application singleton
 * otherwise. Both flags and the typed code are carried across recreation in the saved-state
 * bundle, and leaving the screen while it lacks window focus sends the user to HistoryActivity.
 */
package com.valvitix.fad3.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.utils.Fonts;

public class ValidateCurpActivity extends BaseActivity {

    private TextView cancel;
    private TextView next;
    private TextView nameSigner;
    private TextView validData;
    /**
     * Holds this activity; used as the context for dialogs, drawables and intents, and read by
     * CurpTextWatcher.
     */
    Activity ac;
    private ImageView checkName;
    private boolean nameChecked = false;
    private TextView nameL;
    private TextView curpL;
    Button validate;
    ImageView curpOK;
    EditText curpSigner;
    /**
     * Set by CurpTextWatcher on a successful comparison and cleared when the field is emptied; one
     * of the two conditions checkDirect needs.
     */
    boolean authDataMatched = false;
    private boolean hasfocus;
    /**
     * While true, onPause redirects to HistoryActivity; cleared once checkDirect navigates forward
     * or a configuration change is reported, so those exits do not redirect.
     */
    private boolean pause = true;

    /**
     * Last text typed into curpSigner, kept by the watcher and saved in onSaveInstanceState under
     * the key code.
     */
    String code = "";
    Signer signer;
    private Document document;
    /**
     * Static so it outlives recreation: set when the cancel dialog opens, so onCreate can show the
     * dialog again after a restart.
     */
    public static boolean isDialogShowing;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (isDemo) {
            signer = (Signer) getIntent().getSerializableExtra("Signer");
            document = (Document) getIntent().getSerializableExtra("Document");
        } else {
            document = FADApplication.getInstance().getDocument();
            signer = FADApplication.getInstance().getCurrentSigner();
        }

        ac = this;
        imageViewLogo=findViewById(R.id.imageView);
        // document must already be set here because loadLogo uses its id, so the demo or
        // application branch above has to run first.
        loadLogo(document.getId(),imageViewLogo);

        cancel = findViewById(R.id.lblAceptar);
        cancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        cancel.setOnClickListener(v -> {
            isDialogShowing = true;
            Messages.messageAD("", getString(R.string.text_alert_cancel_process), getString(R.string.accept), getString(R.string.cancel), ac);
        });

        next = findViewById(R.id.next);
        next.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_REGULAR, context));

        nameSigner = findViewById(R.id.nameSigner);
        nameSigner.setTypeface(Fonts.get(Fonts.PROXIMA_BOLD, context));
        nameSigner.setText(signer.getName());

        validData = findViewById(R.id.validData);
        validData.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));

        nameL = findViewById(R.id.nameL);
        nameL.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));

        curpL = findViewById(R.id.curpL);
        curpL.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));

        validate = findViewById(R.id.bCheck);
        validate.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        curpOK = findViewById(R.id.curpOK);
        curpOK.setVisibility(View.GONE);

        curpSigner = findViewById(R.id.curpSigner);
        curpSigner.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_REGULAR, context));
        curpSigner.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        curpL.setText(signer.getAuthType() + ":");

        curpSigner.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The watcher is attached before state is restored below, so the setText call during
        // restore runs it too.
        curpSigner.addTextChangedListener(new CurpTextWatcher(ValidateCurpActivity.this));

        checkName = findViewById(R.id.checkName);
        checkName.setOnClickListener(v -> {
            if (nameChecked) {
                nameChecked = false;
                checkName.setImageDrawable(ac.getResources().getDrawable(
                        R.drawable.check));
                checkDirect();
            } else {
                nameChecked = true;
                checkName.setImageDrawable(ac.getResources().getDrawable(
                        R.drawable.icono_checkacepto));
                checkDirect();
            }
        });

        // Flags are restored before setText so the watcher, which runs on that call and invokes
        // checkDirect, sees them; an empty restored code clears authDataMatched through the
        // watcher. The field stays locked when the match had already succeeded.
        if (savedInstanceState != null) {

            nameChecked = savedInstanceState.getBoolean("checkName");
            authDataMatched = savedInstanceState.getBoolean("check");
            code = savedInstanceState.getString("code");
            curpSigner.clearFocus();
            curpSigner.setText(code);
            curpSigner.setEnabled(!authDataMatched);
            curpSigner.setFocusable(!authDataMatched);

            if (isDialogShowing)
                Messages.messageAD("", getString(R.string.text_alert_cancel_process), getString(R.string.accept), getString(R.string.cancel), ac);

            if (nameChecked) {
                checkName.setImageDrawable(ac.getResources().getDrawable(
                        R.drawable.icono_checkacepto));
                checkDirect();
            } else {
                checkName.setImageDrawable(ac.getResources().getDrawable(
                        R.drawable.check));
                checkDirect();
            }
        }
    }

    /**
     * Moves on only when both flags are true; with either false it does nothing, which is why
     * every toggle and edit can call it. signer and document are dropped before leaving, and pause
     * is cleared so the onPause that follows does not redirect.
     */
    public void checkDirect() {
        if (nameChecked == true && authDataMatched == true) {
            Intent it = new Intent(ac, PrivacyNotActivity.class);
            signer = null;
            document = null;
            ac.startActivity(it);
            ac.finish();
            pause = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Redirects only when pause was not cleared and the window lacked focus, as tracked by
        // onWindowFocusChanged; CLEAR_TOP closes any activities above an existing HistoryActivity
        // in the task.
        if (pause == true && hasfocus != true) {
            Intent intent = new Intent(ac, HistoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ac.startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pause = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hasfocus = hasFocus;
    }

    @Override
    public int getLayout(){
        return R.layout.activity_validatecurp;
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("checkName", nameChecked);
        outState.putBoolean("check", authDataMatched);
        outState.putString("code", code);
    }

    /**
     * Back never leaves directly; it shows the same cancel dialog as the cancel label, though
     * without setting isDialogShowing.
     */
    public void onBackPressed() {
        Messages.messageAD("", getString(R.string.text_alert_cancel_process), getString(R.string.accept), getString(R.string.cancel), ac);
    }
}
