/*
 * Shows the pre-signing instructions as swipeable pages, then hands off to the signing screen.
 * onCreate reads the current signer and document from FADApplication and builds one
 * Instruction1Fragment per page. It then wires those pages to a ViewPager, a page indicator and a
 * title that changes between the first page and the rest. Siguiente is the public exit that starts
 * DoSignActivityBB. Leaving any other way is governed by the pause flag that onStop checks.
 */
package com.valvitix.fad3.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.adapters.InstructionsAdapter;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.ui.custom.MyPageIndicator;
import com.valvitix.fad3.ui.fragments.Instruction1Fragment;
import com.valvitix.fad3.utils.Fonts;

import java.util.ArrayList;
import java.util.List;

public class InstructionsActivity extends BaseActivity{

    private InstructionsAdapter adapterInstrucions;
    private Signer signer;
    private Document document;
    private TextView privacyTitle,cancel, instructionsL,instructionsT1,instructionsT2,instructionsT3,instructionsT4;
    private Activity ac;
    private ViewPager pagerIntructions;
    private Button initSign;
    /**
     * Stays true until Siguiente runs; while it is true, every onStop sends the user to
     * HistoryActivity.
     */
    private boolean pause = true;
    /**
     * Original page indexes of the face capture pages, used by the API 21/22 filter below.
     */
    private int POSITION_PAGE_FACE_1=2, POSITION_PAGE_FACE_2 = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        ac=this;

        /** Inicializamos parametros **/
        signer = FADApplication.getInstance().getCurrentSigner();
        // Both values come from the application-wide singleton, so they must be set before this
        // activity starts; document is dereferenced immediately below.
        document = FADApplication.getInstance().getDocument();

        /** Inicializamos la ImagenView **/
        imageViewLogo = findViewById(R.id.imageView);
        // The logo is looked up by the document id through the base class helper.
        loadLogo(document.getId(),imageViewLogo);


        pagerIntructions =  findViewById(R.id.viewPagerInstruc);
        privacyTitle=findViewById(R.id.privacyTitle);
        privacyTitle.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        cancel=findViewById(R.id.lblAceptar);
        cancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR,context));
        cancel.setOnClickListener(view -> Messages.messageAD(
                "",
                getString(R.string.text_alert_cancel_process),
                getString(R.string.accept),
                getString(R.string.cancel),
                ac
        ));

        List<Fragment> listFragment = new ArrayList<>();

        // On API 21/22 the face capture pages are left out
        if(document.isAcceptNotVideoRequisiton()){
            // Example: on API 21, i runs 0..4 and skips 2, giving four pages whose stored
            // positions are 0, 1, 3 and 4; a fragment's position keeps its original index, not its
            // pager index.
            int total = 5;
            for(int i=0;i<total; i++){
                if((Build.VERSION.SDK_INT != 21 && Build.VERSION.SDK_INT !=22) || i!=POSITION_PAGE_FACE_1) {
                    Instruction1Fragment step = (Instruction1Fragment) Instruction1Fragment.newInstance("", 1);
                    step.setPosition(i);
                    step.setPadre(this);
                    step.setVideoRequisition(document.isAcceptNotVideoRequisiton());
                    listFragment.add(step);
                }
            }
        }else{
            // With six pages, API 21/22 drops indexes 2 and 4, so the pager holds four pages with
            // positions 0, 1, 3 and 5.
            int total = 6;
            for(int i=0;i<total; i++){
                if((Build.VERSION.SDK_INT != 21 && Build.VERSION.SDK_INT !=22) || (i != POSITION_PAGE_FACE_1 && i != POSITION_PAGE_FACE_2)) {
                    Instruction1Fragment step = (Instruction1Fragment) Instruction1Fragment.newInstance("", 1);
                    step.setPosition(i);
                    step.setPadre(this);
                    step.setVideoRequisition(document.isAcceptNotVideoRequisiton());
                    listFragment.add(step);
                }
            }
        }

        // The count handed to the adapter is the filtered list size, so pager indexes run from 0
        // to size-1 whatever positions the fragments store.
        adapterInstrucions = new InstructionsAdapter(getSupportFragmentManager(), listFragment , listFragment.size());
        pagerIntructions.setAdapter(adapterInstrucions);

        MyPageIndicator pageIndicator = new MyPageIndicator(context, findViewById(R.id.indicator), pagerIntructions, R.drawable.indicator_drwable);
        pageIndicator.setPageCount(adapterInstrucions.getCount());
        pageIndicator.show();

        pagerIntructions.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Pager index 0 is always original position 0 in both branches, since index 0 is
                // never filtered out.
                if(position==0)
                {
                    privacyTitle.setText(getString(R.string.text_inst_important).toUpperCase());
                    privacyTitle.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));
                }
                else
                {
                    privacyTitle.setText(getString(R.string.text_inst_instructions).toUpperCase());
                    privacyTitle.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public int getLayout() {
        return R.layout.activity_instructions;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop from backgrounding, screen-off or any other cause restarts HistoryActivity while
        // pause is true; CLEAR_TOP removes any activities above an existing instance in the task.
        if(pause){
            Intent i = new Intent(ac, HistoryActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ac.startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it shows the same confirmation as the cancel label.
        Messages.messageAD("",getString(R.string.text_alert_cancel_process),getString(R.string.accept),getString(R.string.cancel),ac);
    }

    /**
     * Inicializar Proceso
     */
    public void Siguiente(){
        // pause is cleared after finish() within the same call; onStop runs later on the main
        // thread, so it sees false and skips the HistoryActivity redirect.
        resetTimer = true;
        Intent intent = new Intent(ac, DoSignActivityBB.class);
        signer=null;
        document = null;
        ac.startActivity(intent);
        ac.finish();
        pause=false;
    }


}
