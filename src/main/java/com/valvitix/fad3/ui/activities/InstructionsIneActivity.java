/*
 * Hosts StepsFragment inside a data-bound layout with a toolbar cancel button. That button and
 * Back both show the same confirmation through Messages.messageAD instead of leaving. The activity
 * registers with Foreground in onCreate and finishes itself when the app goes to the background.
 */
package com.valvitix.fad3.ui.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valvitix.fad3.R;
import com.valvitix.fad3.databinding.ActivityInstructionsIneBinding;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.ui.fragments.StepsFragment;
import com.valvitix.fad3.utils.Fonts;
import com.valvitix.fad3.utils.Foreground;

public class InstructionsIneActivity extends AppCompatActivity implements Foreground.Listener {

    ActivityInstructionsIneBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instructions_ine);

        // DataBindingUtil inflates the layout again and makes it the content view; the container
        // and toolbar used below belong to this bound copy, not to the one set just above.
        binding = DataBindingUtil
                .setContentView(this, R.layout.activity_instructions_ine);

        // From here on, the app going to the background closes this screen through
        // onBecameBackground.
        Foreground.get().addListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace empties the container first, so even a recreated activity ends up with a single
        // StepsFragment there.
        transaction.replace(R.id.container_instruccions, StepsFragment.newInstance(), "");
        transaction.commit();

        initViews();
    }

    @Override
    public void onBecameForeground() {
    }

    @Override
    public void onBecameBackground() {
        // Finishing rather than just pausing means that returning to the app does not resume these
        // steps.
        finish();
    }

    public void initViews(){
        binding.include.btnToolbarCancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Messages.messageAD("",
                        getString(R.string.msg_alert_canccel),
                        getString(R.string.accept),
                        getString(R.string.cancel),InstructionsIneActivity.this);
            }
        });

        binding.include.btnToolbarCancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR,InstructionsIneActivity.this));

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back alone never closes the activity.
        Messages.messageAD("",
                getString(R.string.msg_alert_canccel),
                getString(R.string.accept),
                getString(R.string.cancel),InstructionsIneActivity.this);
    }
}
