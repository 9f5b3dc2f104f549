/*
 * Shows the selfie instructions fragment under a toolbar with a cancel button. Both cancel and
 * back open a confirmation dialog instead of leaving. A result equal to the fragment's cancel code
 * finishes the activity. It also finishes whenever the application goes to the background, as
 * reported through Foreground.
 */
package com.valvitix.fad3.ui.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valvitix.fad3.R;
import com.valvitix.fad3.databinding.ActivityInstruccionsCustomBinding;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.ui.fragments.TakeSelfieIntruccionsFragment;
import com.valvitix.fad3.utils.Fonts;
import com.valvitix.fad3.utils.Foreground;

public class InstruccionsCustomActivity extends AppCompatActivity  implements Foreground.Listener{

    ActivityInstruccionsCustomBinding binding;
    private boolean pause=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruccions_custom);
        // This second call sets the content view again, so the binding holds the views actually on
        // screen.
        binding = DataBindingUtil.setContentView(this,R.layout.activity_instruccions_custom);
        // Registers for application background and foreground events, which drive
        // onBecameBackground below.
        Foreground.get().addListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is placed with an empty tag.
        transaction.replace(R.id.container_instruccions, TakeSelfieIntruccionsFragment.newInstance(), "");
        transaction.commit();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(pause){

        }
    }

    public void initViews(){
        //init views
        binding.include.btnToolbarCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause = false;
                Messages.messageAD("", getString(R.string.msg_alert_canccel), getString(R.string.accept), getString(R.string.cancel),InstruccionsCustomActivity.this);
            }
        });
        binding.include.btnToolbarCancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR,this));


    }

    @Override
    public void onBackPressed() {
            Messages.messageAD("", getString(R.string.msg_alert_canccel), getString(R.string.accept), getString(R.string.cancel),InstruccionsCustomActivity.this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        pause =false;
        // Only the fragment's cancel result closes the activity. Any other result leaves it open.
        if(resultCode == TakeSelfieIntruccionsFragment.RESULT_CODE_CANCEL){
                finish();
        }
    }

    @Override
    public void onBecameForeground() {

    }

    @Override
    public void onBecameBackground() {
         // Closes the instructions as soon as the app goes to the background, so they are not
         // shown again on return.
         finish();


    }
}
