/*
 * Lets the signer review the captured signature image and videos before sending them, re-sign, or
 * cancel. Signer and document come from the application object, or are blank new objects in demo
 * mode. The screen registers as the sign timer's listener and passes totalSeconds from its intent
 * on to SendDataActivity. Two flags steer onPause. videoShow marks that a preview was opened, so
 * the next pause is ignored. pause, while still true, means the user left the flow, so the timer
 * stops and HistoryActivity is brought up with clear-top.
 */
package com.valvitix.fad3.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.services.TimerSignTask;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.utils.Fonts;

import java.io.File;

@SuppressWarnings("ConstantConditions")
public class DataVerificationActivity extends BaseActivity implements TimerSignTask.StopSignTime, View.OnClickListener {

    private TextView cancel, verifyDataT, assureDataT, grafoT, videoCT, videoST;
    private ImageView grafoImg, grafoImg2;
    private Button continueB;
    private RelativeLayout videoCL, videoSL, grafoL;
    /**
     * Id of the last handled view. A repeated tap on the same view within a second is dropped.
     * Because of short-circuit evaluation, cancelClick is consulted, and its time updated, only
     * for repeats of the same view.
     */
    private int viewClicked;
    private LinearLayout reSign;
    private ImageView imageView;
    /**
     * Set when a preview or the full image is opened, so the pause that causes is not treated as
     * leaving the flow.
     */
    private boolean videoShow = false;

    private Document document;
    private Signer signer;
    /**
     * True means that a pause abandons the flow. Continuing, re-signing, opening videoCL and timer
     * expiry clear it.
     */
    private boolean pause = true;

    @Override
    public int getLayout() {
        return R.layout.activity_dataverification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        context = this;
        // Demo mode gets fresh empty objects, so later calls run against their default values.
        if (!isDemo) {
            signer = FADApplication.getInstance().getCurrentSigner();
            document = FADApplication.getInstance().getDocument();
        } else {
            signer = new Signer();
            document = new Document();
        }
        // From here on, the timer's expiry calls onStopSignTime on this screen.
        timerSignTask.setListener(this);
        imageViewLogo = findViewById(R.id.imageView);
        loadLogo(document.getId(), imageViewLogo);

        reSign = findViewById(R.id.rdot_action);

        // Defaults to 0 when the caller passed no time.
        totalSeconds = this.getIntent().getIntExtra("totalSeconds", 0);
        cancel = findViewById(R.id.lblAceptar);
        cancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        cancel.setOnClickListener(this);
        verifyDataT = findViewById(R.id.verifyDataT);
        verifyDataT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));
        assureDataT = findViewById(R.id.assureDataT);
        assureDataT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        grafoT = findViewById(R.id.grafoT);
        grafoT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        videoST = findViewById(R.id.videoST);
        videoST.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        videoCT = findViewById(R.id.videoCT);
        videoCT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        continueB = findViewById(R.id.continueB);
        continueB.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        continueB.setOnClickListener(this);
        videoCL = findViewById(R.id.videoCL);
        videoCL.setOnClickListener(this);
        videoSL = findViewById(R.id.videoSL);
        videoSL.setOnClickListener(this);
        reSign.setOnClickListener(this);
        try {
            File bitmapfile = new File(document.getImagenFirma());
            // The signature image is decoded once and put in both image views, and only when its
            // file exists.
            if (bitmapfile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(bitmapfile.getAbsolutePath());
                grafoImg = findViewById(R.id.grafoImg);
                grafoImg.setImageBitmap(myBitmap);
                grafoImg2 = findViewById(R.id.grafoImg2);
                grafoImg2.setImageBitmap(myBitmap);
            }
            grafoL = findViewById(R.id.grafoL);
            grafoL.setOnClickListener(this);
        } catch (Exception e) {
        }
        // The videoCL row is hidden when the document's isAcceptNotVideoRequisiton flag is true.
        if(document.isAcceptNotVideoRequisiton()){
            videoCL.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (viewClicked == v.getId() && cancelClick()) {
            Log.i(TAG, "Click canceled");
            return;
        }
        viewClicked = v.getId();
        if (viewClicked == cancel.getId()) {
            Messages.messageAD("", getString(R.string.text_alert_cancel_process), getString(R.string.accept), getString(R.string.cancel), context);
        } else if (viewClicked == continueB.getId()) {
            pause = false;
            Intent intent = new Intent(context, SendDataActivity.class);
            signer = null;
            document = null;
            intent.putExtra("totalSeconds", totalSeconds);
            startActivity(intent);
            context.finish();
            pause = false;
        } else if (viewClicked == videoCL.getId()) {
            Intent intent = new Intent(context, ShowVideosActivityB.class);
            intent.putExtra("Path", "2");
            intent.putExtra("Path2", "");
            intent.putExtra("width", document.getVideoFirma());
            startActivity(intent);
            videoShow = true;
            pause = false;
        } else if (viewClicked == videoSL.getId()) {
            Intent intent = new Intent(context, ShowVideosActivityB.class);
            intent.putExtra("Path", "1");
            intent.putExtra("Path2", "");
            intent.putExtra("width", document.getVideoFirma());
            startActivityForResult(intent, 2);
            videoShow = true;
            pause = false;
        } else if (viewClicked == reSign.getId()) {
            Intent intent = new Intent(context, DoSignActivityBB.class);
            startActivity(intent);
            pause = false;
            context.finish();
        } else if (viewClicked == grafoL.getId()) {
            Intent intent = new Intent(context, ShowFullImagesActivity.class);
            intent.putExtra("Path", document.getImagenFirma());
            startActivityForResult(intent, 2);
            videoShow = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After a preview, this pause is consumed and the flags are reset instead of leaving.
        if (!videoShow) {
            if (pause == true) {
                if (timerSignTask != null) {
                    timerSignTask.stopTimer();
                }
                Intent i = new Intent(context, HistoryActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
        } else {
            videoShow = false;
            // The preview's pause is spent: leaving after returning from it abandons the flow again.
            pause = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        Messages.messageAD("", getString(R.string.text_alert_cancel_process), getString(R.string.accept), getString(R.string.cancel), context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2: {
                if (resultCode == RESULT_OK) {
                    String res = data.getStringExtra("result");
                    if (res.equalsIgnoreCase("0")) {
                        context.finish();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onStopSignTime() {
        pause = false;
        resetTimer = true;
        Messages.showFADDialog(getString(R.string.title_expired), signer.getName(), getString(R.string.description_expired), getString(R.string.action_expired), this, 1, timerSignTask);
    }

}
