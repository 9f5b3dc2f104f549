/*
 * Runs a recording step in which the signer reads an acceptance legend aloud on camera while face
 * detection watches them. onCreate sets up the camera and registers this activity for the
 * sign-timer and camera callbacks. It then builds the UI and deletes any earlier firmavoz.mp4.
 * Tapping initRecord starts the legend's auto-scroll and the recording, but only while a face is
 * detected. finishRecordAction stops the recording, switches to the review buttons and calls
 * initMixVideo. From review the user can continue to DataVerificationActivity, redo or cancel, and
 * face, rotation or recording errors restart this activity through reSign.
 */
package com.valvitix.fad3.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.extras.FaceOverlayView;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.services.TimerSignTask;
import com.valvitix.fad3.ui.activities.listeners.OnDialogClickListener;
import com.valvitix.fad3.ui.camera.CameraBaseActivty;
import com.valvitix.fad3.ui.camera.CameraBaseListener;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.ui.custom.VerticalSeekBar;
import com.valvitix.fad3.utils.DateUtils;
import com.valvitix.fad3.utils.Fonts;
import com.valvitix.fad3.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DoVoiceRecordActivityBB extends CameraBaseActivty implements CameraBaseListener, View.OnClickListener, TimerSignTask.StopSignTime {
    /**
     * Written into the document by continueBAction as its recording value.
     */
    private String toDisplay = "";

    private LinearLayout initRecord, faceDetectL, recordingL, whileRec, noFaceDetectL;
    private Button continueB, finishRecord;
    private LinearLayout showVideoSign;
    private RelativeLayout signL;
    private TextView confirmationT, signVideoT, instructionsRecord, time, reDoT, recordingT, recordingTSecs, seg, cancel;
    private LinearLayout showSignButtonsL, reDoL, recordingGIFL;

    //gif animaion
    private ImageView gifView;

    //UI componentes
    private ConstraintLayout containerSeek;
    private ScrollView scrollRecord;
    private TextView toRecord;
    private VerticalSeekBar verticalSeekBar;
    private TextView litleTitleSeek, titleBigSeek;
    private ImageView imageView;
    private Timer timerScroll;
    private Animation marquee;
    /**
     * progessActual is the last font-size progress applied to toRecord, so each seek change can be
     * applied as a difference from it. longScroll is the current vertical scroll target in pixels,
     * raised by one on every scroll tick.
     */
    private int progessActual, longScroll;
    private FaceOverlayView mFaceView;


    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The camera is initialised and the timer listener registered before initUI, so callbacks
        // reach this activity once the views exist.
        initCamera();
        timerSignTask.setListener(this);

        setOnCameraBaseListener(this);

        initUI();
        // Deletes any leftover firmavoz.mp4 so that a recording from an earlier attempt is not
        // reused.
        reDoVideo();
    }

    public void initUI() {
        // Defaults to 0 when the extra is absent. It is passed on unchanged to every restart and
        // to the next screen.
        totalSeconds = getIntent().getIntExtra("totalSeconds", 0);

        // In debug mode, fresh empty Signer and Document objects replace the ones held by the
        // application instance.
        if (!isDebug) {
            signer = FADApplication.getInstance().getCurrentSigner();
            document = FADApplication.getInstance().getDocument();
        } else {
            signer = new Signer();
            document = new Document();
        }

        imageViewLogo = findViewById(R.id.imageView);
        loadLogo(document.getId(), imageViewLogo);

        recordingL = findViewById(R.id.recordingL);
        recordingL.setVisibility(View.GONE);
        recordingGIFL = findViewById(R.id.recordingGIFL);
        recordingGIFL.setVisibility(View.GONE);

        confirmationT = findViewById(R.id.confirmationT);
        confirmationT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        time = findViewById(R.id.time);
        time.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        //GIF of recording
        gifView = findViewById(R.id.gif_view);
        Glide.with(this).load(R.raw.audio_rojo).into(gifView);

        //Create sign text
        Date date = new Date();
        // Date.getMonth is zero-based (0 for January), and its value is passed to
        // DateUtils.getMonth as a string.
        String month = DateUtils.getMonth(date.getMonth() + "");
        //scroll of text legend
        scrollRecord = findViewById(R.id.scroll_record);
        // Cancels the auto-scroll as soon as the real scroll position passes the target by more
        // than one pixel. For example, with longScroll at 50 a scrollY of 52 stops it, which
        // happens when the user drags the text ahead.
        scrollRecord.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int scrollY = scrollRecord.getScrollY();
            if (scrollY > longScroll + 1) {
                stopScroll();
                Log.i("onScrollChanged", "cancelado: " + scrollY + " / " + longScroll + "1");
            }
            Log.i("onScrollChanged", "Changed: " + scrollY);
        });

        // Any touch stops the auto-scroll. Returning false leaves the event unconsumed, so manual
        // scrolling still works.
        scrollRecord.setOnTouchListener((v, event) -> {
            stopScroll();
            return false;
        });

        toRecord = findViewById(R.id.toRecord);
        toRecord.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));
        toRecord.setOnClickListener(this);
        // With no acceptance legend, a default sentence is built from the signer name, document
        // name and today's date. Otherwise the placeholders NombreDelFirmante, NombreDelDocumento
        // and FechaDeFirma are replaced in the legend. getDate is the day of the month, and
        // getYear counts years since 1900, hence the +1900.
        if (document.getAcceptanceLegend().isEmpty()) {
            toRecord.setText("Yo " + signer.getName() + " ratifico mi aceptación de los compromisos estipulados en el presente documento denominado " + document.getNameDocument() + " hoy " + date.getDate() + " de " + month + " del " + (date.getYear() + 1900));

        } else {
            toRecord.setText(document.getAcceptanceLegend().replace("NombreDelFirmante", signer.getName()).replace("NombreDelDocumento", document.getNameDocument()).replace("FechaDeFirma", date.getDate() + " de " + month + " del " + (date.getYear() + 1900)));
        }

        instructionsRecord = findViewById(R.id.instructionsRecord);
        instructionsRecord.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));
        showSignButtonsL = findViewById(R.id.showSignButtonsL);
        signL = findViewById(R.id.signL);

        signVideoT = findViewById(R.id.signVideoT);
        signVideoT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        reDoT = findViewById(R.id.reDoT);
        reDoT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        finishRecord = findViewById(R.id.finishRecord);
        finishRecord.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        finishRecord.setOnClickListener(this);

        showVideoSign = findViewById(R.id.showVideoSign);
        showVideoSign.setOnClickListener(this);

        reDoL = findViewById(R.id.reDoL);
        reDoL.setOnClickListener(this);

        cancel = findViewById(R.id.lblAceptar);
        cancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        cancel.setOnClickListener(this);
        initRecord = findViewById(R.id.initRecord);
        initRecord.setOnClickListener(this);

        continueB = findViewById(R.id.continueB);
        continueB.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        continueB.setOnClickListener(this);
        faceDetectL = findViewById(R.id.faceDetectL);
        noFaceDetectL = findViewById(R.id.noFaceDetectL);
        faceDetectL.setVisibility(View.GONE);

        whileRec = findViewById(R.id.whileRec);
        whileRec.setVisibility(View.GONE);

        recordingT = findViewById(R.id.recordingT);
        recordingT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));

        recordingTSecs = findViewById(R.id.recordingTSecs);
        recordingTSecs.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));

        seg = findViewById(R.id.seg);
        seg.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));

        //Custom seekBar
        verticalSeekBar = findViewById(R.id.verticalSeekBar);
        litleTitleSeek = findViewById(R.id.title_litle);
        titleBigSeek = findViewById(R.id.text_title_big);

        // A stored value of 0 means nothing was saved, so the default size stays. The saved
        // progress is applied before the listener below is attached, so setProgress here cannot
        // apply the size a second time through it.
        progessActual = PreferenceManager.getDefaultSharedPreferences(this).getInt("SIZE_TEXT", 0);
        if (progessActual != 0) {
            Utils.setNewSizeText(toRecord, progessActual, this);
            verticalSeekBar.setProgress(progessActual);
        }
        verticalSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                        // While the legend is hidden, changes are neither applied nor saved, and
                        // progessActual keeps the last applied value.
                        if (toRecord.getVisibility() == View.VISIBLE) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This listener is called on the UI thread, so runOnUiThread
                                    // runs the Runnable at once, while progessActual still holds
                                    // the previous value. Moving from 3 to 5 therefore applies a
                                    // difference of 2.
                                    Utils.setNewSizeText(toRecord, progress - progessActual, DoVoiceRecordActivityBB.this);
                                }
                            });
                            progessActual = progress;
                            Utils.savePreferencSizetext(DoVoiceRecordActivityBB.this, progessActual);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        //container of seek
        containerSeek = findViewById(R.id.container_seek);
        // Toggles the seek bar and its small title, then picks the container background from
        // whether the seek bar ended up visible. The tap does nothing while the legend is hidden.
        titleBigSeek.setOnClickListener(v -> {
            if (toRecord.getVisibility() == View.VISIBLE) {
                Utils.hideShowView(verticalSeekBar);
                Utils.hideShowView(litleTitleSeek);
                containerSeek.setBackgroundResource(verticalSeekBar.getVisibility() == View.VISIBLE ? R.drawable.drawable_seek_backgound : R.drawable.drawable_seek_backgound_b);
            }
        });
        mFaceView = new FaceOverlayView(context);
        // The overlay is added on top of the inflated layout and fills the whole window.
        addContentView(mFaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    @Override
    protected void stopRecordScreen() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // If the activity stops mid-recording, hasError is set and the same startStopRecord call
        // used to start recording ends it, before the camera is paused.
        if (mIsRecording) {
            hasError = true;
            startStopRecord();
        }
        pauseCamera();
    }

    @Override
    protected void onDestroy() {
        // Cancels the scroll timer so its task stops posting scroll steps once the activity is
        // gone.
        stopScroll();
        super.onDestroy();
    }

    @Override
    protected void reSign() {
        nextStep = true;
        File videoSign = new File(Utils.getPath("firmavoz.mp4", context));
        if (videoSign.exists()) {
            videoSign.delete();
        }
        Intent intent = new Intent(context, DoVoiceRecordActivityBB.class);
        intent.putExtra("totalSeconds", totalSeconds);
        startActivity(intent);
        finish();
    }

    @Override
    protected void stopRecordScreenError() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is resumed only when mIsRecordingScreen is false. initRecordAction clears
        // that flag.
        if (!mIsRecordingScreen) {
            resumeCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseCamera();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Called whether focus is gained or lost, so the system UI is hidden again after a dialog
        // or other window closes.
        hideSystemUI();
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by cancelClick are dropped before any action runs.
        if (cancelClick()) {
            Log.i("BaseCameraActivity", "Click canceled");
            return;
        }
        int id = v.getId();
        if (id == showVideoSign.getId()) {
            nextStep = true;
            playVideo();
        } else if (id == initRecord.getId()) {
            initRecordAction();

        } else if (id == cancel.getId()) {
            cancelProcess();

        } else if (id == continueB.getId()) {
            continueBAction();

        } else if (id == reDoL.getId()) {
            reSign();

        } else if (id == finishRecord.getId()) {
            finishRecordAction();

        } else if (id == toRecord.getId() || id == scrollRecord.getId()) {
            stopScroll();

        }
    }

    /**
     * Init new thread for scrolling into scroll view while the voice scan is recording
     */
    private void startScroll() {

        // Each call creates a new Timer. After a one-second delay, every 40 ms it posts one step
        // to the UI thread, about 25 pixels per second, and longScroll is changed only on that
        // thread. Two seconds of scrolling gives roughly 50 ticks and a target near 50 pixels.
        timerScroll = new Timer();
        longScroll = 0;
        timerScroll.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    scrollRecord.smoothScrollTo(longScroll, longScroll + 1);
                    longScroll += 1;
                });
            }
        }, 1000, 40);
    }

    /**
     * Stop scroll in text view
     */
    private void stopScroll() {
        // timerScroll is null before the first startScroll. Cancelling a Timer that is already
        // cancelled has no effect, so several paths can call this.
        if (timerScroll != null) {
            timerScroll.cancel();
        }
    }

    /**
     * Continue to DataVerificationActivity
     */
    private void continueBAction() {
        // Stores toDisplay in the document, then opens DataVerificationActivity with totalSeconds
        // and finishes this screen.
        nextStep = true;
        document.setVideoGrabacion(toDisplay);
        Intent intent = new Intent(context, DataVerificationActivity.class);
        intent.putExtra("totalSeconds", totalSeconds);
        startActivity(intent);
        context.finish();
    }

    /**
     * Start voice
     */
    private void initRecordAction() {
        // A tap with no face detected is ignored. Otherwise the UI switches to its recording state
        // and the scroll starts before startStopRecord begins recording. The finish button stays
        // invisible until onVoiceTimeReady.
        if (isFaceDetected) {
            mIsRecordingScreen = false;
            finishRecord.setVisibility(View.INVISIBLE);
            recordingL.setVisibility(View.VISIBLE);
            instructionsRecord.setVisibility(View.GONE);
            recordingGIFL.setVisibility(View.VISIBLE);
            initRecord.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            startScroll();
            startStopRecord();
        }
    }

    /**
     * Reset file
     */
    private void reDoVideo() {
        File videoSign = new File(Utils.getPath("firmavoz.mp4", context));
        if (videoSign.exists()) {
            videoSign.delete();
        }
    }

    /**
     * Does nothing unless mIsRecording is set. This matters because it is reached from the finish
     * button, onRecordingFinish and onRecordingTimeFinish.
     */
    public void finishRecordAction() {
        if (mIsRecording) {
            startStopRecord();
            disableFontController();
            confirmationT.setVisibility(View.GONE);
            signL.setVisibility(View.GONE);
            showSignButtonsL.setVisibility(View.VISIBLE);
            recordingL.setVisibility(View.GONE);
            finishRecord.setVisibility(View.GONE);
            continueB.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            stopScroll();
            // initMixVideo runs only after the UI has switched to the review state.
            initMixVideo();
        }
    }

    /**
     * Disable controllers of typography
     */
    private void disableFontController() {
        // Hides the whole size control and resets its background, so the text size cannot change
        // after recording ends.
        containerSeek.setBackgroundResource(R.drawable.drawable_seek_backgound_b);
        containerSeek.setVisibility(View.GONE);
        litleTitleSeek.setVisibility(View.GONE);
        verticalSeekBar.setVisibility(View.GONE);
    }

    @Override
    public void onFaceDetectionChange(boolean faceDetected) {

        if (Build.VERSION.SDK_INT != 21) {
            int sdk = Build.VERSION.SDK_INT;
        }
        if (faceDetected) {
            faceDetectL.setVisibility(View.VISIBLE);
            noFaceDetectL.setVisibility(View.GONE);
        } else {
            faceDetectL.setVisibility(View.GONE);
            noFaceDetectL.setVisibility(View.VISIBLE);
        }
        // Counts down the time left before recording stops without a face: 2 - segundosSinRostro,
        // so 0 shows 2 and 1 shows 1. From 2 on, or once a face is back, the warning is hidden and
        // the normal recording text returns.
        if (!faceDetected && segundosSinRostro < 2) {
            whileRec.setVisibility(View.VISIBLE);
            recordingTSecs.setText((2 - segundosSinRostro) + "");
            recordingT.setText(R.string.text_camera_will_stop);
        } else {
            recordingT.setText(R.string.recording);
            whileRec.setVisibility(View.GONE);
        }

    }

    @Override
    public void onVoiceTimeReady() {
        // Reveals the finish button that initRecordAction made invisible.
        finishRecord.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRecordingFinish(Exception e) {

        // A null exception means a normal end, which moves to review. Any other value closes the
        // dialog, restarts the step and shows the exception message.
        if (e == null) {
            finishRecordAction();
        } else {
            hideDialog();
            reSign();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTick(int seconds) {

        // The minutes part is always 00 and the seconds pass through modify, so 7 shows 00:07 and
        // 42 shows 00:42.
        time.setText(modify(0) + ":" + modify(seconds));
    }

    @Override
    public void onRecordingTimeFinish() {
        finishRecordAction();
    }

    @Override
    public void onFaceDetectionError() {
        Log.e("BaseCameraActivity", "Rostro no detectado durante la grabación");
        startStopRecord();
        reSign();
    }

    @Override
    public void onRotationError(Exception e) {
        startStopRecord();
        reSign();
    }

    /**
     * Pads 0 to 9 to two digits. Any other value, including 10 and above or negatives, is returned
     * as plain text.
     */
    private String modify(int val) {
        switch (val) {
            case 0:
                return "00";
            case 1:
                return "01";
            case 2:
                return "02";

            case 3:
                return "03";
            case 4:
                return "04";
            case 5:
                return "05";

            case 6:
                return "06";
            case 7:
                return "07";
            case 8:
                return "08";

            case 9:
                return "09";
            default:
                return val + "";
        }
    }


    @Override
    public int getLayout() {
        return R.layout.activity_dovoicerecord_b;
    }

    @Override
    public void onBackPressed() {
        // super is not called. Back is routed to cancelProcess after setting isBackPressed.
        isBackPressed = true;
        cancelProcess();
    }

    @Override
    public void onInitSignTimeFinish() {

    }

    @Override
    public void onStopSignTime() {

        // Sets resetTimer when the signing time expires and shows the expired dialog with the
        // signer's name, passing timerSignTask.
        resetTimer = true;
        Messages.showFADDialog(getString(R.string.title_expired), signer.getName(), getString(R.string.description_expired), getString(R.string.action_expired), this, 1, timerSignTask);
    }

    /**
     * Stops recording and restarts this step when its dialog button is clicked.
     */
    private OnDialogClickListener onCancelClickListener = new OnDialogClickListener() {
        @Override
        public void onDialogClick(View v) {
            startStopRecord();
            reSign();
        }
    };
}
