/*
 * Runs one signing attempt: the signer taps to start once the camera reports a face, grants screen
 * capture, draws a signature on the drawing view while the screen and camera record, then reviews
 * the result and moves on to voice recording or data verification. Camera control, the sign timer
 * and the recording flags (mIsRecording, mIsRecordingScreen, hasError, isBackPressed) live in
 * CameraBaseActivty and are shared with it through callbacks such as onRecordingFinish and
 * onFaceDetectionChange. Stopping screen capture is done by sending ACTION_STOP or ACTION_ERROR
 * intents to ScreenRecorderService. Any abort goes through reSign, which deletes fin.txt and
 * starts a fresh instance of this activity.
 */
package com.valvitix.fad3.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.extras.FaceOverlayViewB;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.model.Signature;
import com.valvitix.fad3.services.ScreenRecorderService;
import com.valvitix.fad3.services.TimerSignTask;
import com.valvitix.fad3.ui.activities.listeners.OnDialogClickListener;
import com.valvitix.fad3.ui.camera.CameraBaseActivty;
import com.valvitix.fad3.ui.camera.CameraBaseListener;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.ui.custom.drawing.DrawingSignerListener;
import com.valvitix.fad3.ui.custom.drawing.DrawingView;
import com.valvitix.fad3.utils.AndroidUtils;
import com.valvitix.fad3.utils.Fonts;
import com.valvitix.fad3.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DoSignActivityBB extends CameraBaseActivty implements CameraBaseListener, View.OnClickListener, TimerSignTask.StopSignTime, CameraBaseActivty.CameraServiceListener, DrawingSignerListener {

    private static final String TAG = "DoSignActivityBB";

    /**
     * Request code for the system screen-capture consent screen; onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 1;

    private final int PERMISSION_ACCESS_CAMERA = 3;

    private long mLastClickTime = 0L;

    /**
     * Abort sequence: mark screen capture as failed, toggle the camera recording through the base
     * class, then restart the attempt. onInitSignTimeFinish runs the same three steps.
     */
    private OnDialogClickListener onCancelClickListener = new OnDialogClickListener() {
        @Override
        public void onDialogClick(View view) {
            stopRecordScreenError();
            startStopRecord();
            reSign();
        }
    };

    private MediaRecorder recorder;

    private Signature signature;

    private DrawingView signL;

    private TextView signVideoT;

    private TextView reDoT;

    private RelativeLayout signTouch;

    private RelativeLayout signRela;

    private RelativeLayout viewRoot;

    private RelativeLayout showSignL;

    private TextureView mTextureView;

    private TextView cancel;

    private TextView text2aqui;

    private Button continueB;

    private Button continueBVoice;

    private LinearLayout firstTouch;

    private TextView firstTouchT;

    private LinearLayout showVideoSign;

    private LinearLayout reDoL;

    private LinearLayout recordingL;

    private LinearLayout whileRec;

    private LinearLayout faceDetectL;

    private LinearLayout noFaceDetectL;

    private TextView recordingT;

    private TextView recordingTSecs;

    private TextView seg;

    private ImageView stepImage;

    private FaceOverlayViewB mFaceView;

    private RelativeLayout progress;

    private RelativeLayout relaDetection;

    private RelativeLayout rHeader;

    private RelativeLayout rTextureView;

    private boolean acceptVideoRequisition;

    private boolean acceptLocalizationRequisition;

    private FirebaseAnalytics mFirebaseAnalytics;

    public static int left;

    public static int top;

    public static int width;

    public static int height;

    /**
     * Drawing area as fractions of the recorded frame, computed in onResume. They are static, so
     * every instance writes the same values and they outlive this one.
     */
    public static float pWidth;

    public static float pHeight;

    public static float pLeft;

    public static float pTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkHardware returns true when the microphone or any camera is missing, and in that
        // case an alert dialog is shown; resetTimer is set so the timer below gets initialized.
        if (checkHardware()) {
            resetTimer = true;
            final DoSignActivityBB activity = this;
            runOnUiThread(() -> Messages.showFADDialog(activity.getString(R.string.title_alert),
                    null, activity.getString(R.string.description_alert),
                    activity.getString(R.string.action_alert), activity, 0,
                    activity.timerSignTask));
        }
        initCamera();
        timerSignTask.setListener(this);
        // The sign timer is initialized only when resetTimer is set, and the flag is then cleared
        // so later checks see it as handled.
        if (resetTimer) {
            timerSignTask.initializeTimerSign(600000);
            resetTimer = false;
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Devices whose build fingerprint contains that id get a long toast with instructions
        // about granting permissions.
        if (Build.FINGERPRINT.contains("LMY47I")) {
            Toast.makeText(this, "Tu teléfono tiene un problema, agrega permisos pero no des check en la casilla", Toast
                    .LENGTH_LONG).show();
        }
        // Both flags are read before initUI, because initUI already uses acceptVideoRequisition to
        // hide the step image.
        acceptVideoRequisition = FADApplication.getInstance().getDocument().isAcceptNotVideoRequisiton();
        acceptLocalizationRequisition = FADApplication.getInstance().getDocument().isAcceptNotLocalizationRequisition();
        setOnCameraBaseListener(this);
        initUI();
        // Removes any fin.txt left by an earlier attempt before this one starts.
        reSignVerification();
        // Registers this activity with the application so camera service callbacks reach it.
        FADApplication.getInstance().setCameraServiceListener(this);
    }

    private void initUI() {
        rHeader = findViewById(R.id.rHeader);
        rTextureView = findViewById(R.id.rTextureView);
        stepImage = findViewById(R.id.stepImg);
        if (acceptVideoRequisition) {
            stepImage.setVisibility(View.INVISIBLE);
        }
        // In demo mode an empty Signer and Document are used instead of the application's current
        // ones; loadLogo then gets the empty document's id.
        if (!isDemo) {
            signer = FADApplication.getInstance().getCurrentSigner();
            document = FADApplication.getInstance().getDocument();
        } else {
            signer = new Signer();
            document = new Document();
        }
        imageViewLogo = findViewById(R.id.imageView);
        loadLogo(document.getId(), imageViewLogo);

        // Defaults to 0 when the caller gave no value; it is passed unchanged to every activity
        // started from here.
        totalSeconds = getIntent().getIntExtra("totalSeconds", 0);
        // The answer comes in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request code is sent, but onRequestPermissionsResult checks the permission
            // itself rather than the code.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission
                    .CAMERA}, PERMISSION_ACCESS_CAMERA);
        }

        text2aqui = findViewById(R.id.firstTouchT2);
        text2aqui.setTypeface(Fonts.get(Fonts.PROXIMA_BOLD, context));
        cancel = findViewById(R.id.lblAceptar);
        cancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        // This view is labelled by its id as an accept label, but its click runs cancelProcess.
        cancel.setOnClickListener(this);

        whileRec = findViewById(R.id.whileRec);
        whileRec.setVisibility(View.GONE);

        recordingT = findViewById(R.id.recordingT);
        recordingT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));
        recordingTSecs = findViewById(R.id.recordingTSecs);
        recordingTSecs.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));
        seg = findViewById(R.id.seg);
        seg.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));

        firstTouchT = findViewById(R.id.firstTouchT);
        firstTouchT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));
        firstTouch = findViewById(R.id.firstTouch);
        firstTouch.setOnClickListener(this);

        signTouch = findViewById(R.id.signTouch);
        signTouch.setVisibility(View.GONE);
        signRela = findViewById(R.id.signRela);
        viewRoot = findViewById(R.id.root);
        showSignL = findViewById(R.id.showSignL);
        continueB = findViewById(R.id.continueB);
        continueB.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        continueB.setOnClickListener(this);
        signL = findViewById(R.id.signL);
        signL.setDrawingSignerListener(this);

        recordingL = findViewById(R.id.recordingL);
        recordingL.setVisibility(View.GONE);
        showVideoSign = findViewById(R.id.showVideoSign);
        showVideoSign.setOnClickListener(this);
        reDoL = findViewById(R.id.reDoL);
        reDoL.setOnClickListener(this);
        signVideoT = findViewById(R.id.signVideoT);
        signVideoT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));
        reDoT = findViewById(R.id.reDoT);
        reDoT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));
        continueBVoice = findViewById(R.id.continueBVoice);
        continueBVoice.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));
        continueBVoice.setOnClickListener(this);

        faceDetectL = findViewById(R.id.faceDetectL);
        noFaceDetectL = findViewById(R.id.noFaceDetectL);
        faceDetectL.setVisibility(View.GONE);
        // The continue button stays hidden until the first stroke arrives through onDrawDown or
        // onDrawUp.
        habilitaBoton(false);
    }

    /**
     * Shows or hides the continue button. Enabling also sets initSign; disabling only hides the
     * button and leaves initSign as it was.
     */
    public void habilitaBoton(boolean enabled) {
        if (enabled) {
            initSign = true;
            continueB.setVisibility(View.VISIBLE);
        } else {
            continueB.setVisibility(View.INVISIBLE);
        }
    }

    private void initRecordScreen() {
        // The flag is set before the consent screen opens, so the onPause that screen causes does
        // not pause the camera.
        mIsRecordingScreen = true;
        final MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
        // Cancel stays hidden while recording; stopRecordScreen's stop branch or
        // stopRecordScreenError shows it again.
        cancel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any request code: without camera permission the activity cannot continue, so it
        // shows a toast and finishes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "Se requieren permisos para poder continuar con la firma", Toast.LENGTH_SHORT).show();
            context.finish();
        }
    }

    @Override
    protected void stopRecordScreen(){
        // Only acts while screen capture is active, and clears the flag so a second call does
        // nothing.
        if (mIsRecordingScreen) {
            Intent intent = new Intent(context, ScreenRecorderService.class);
            // With hasError set, the service gets ACTION_ERROR and the cancel label stays hidden.
            // Otherwise it gets ACTION_STOP together with the drawing view's on-screen rectangle.
            if (hasError) {
                mIsRecordingScreen = false;
                intent.setAction(ScreenRecorderService.ACTION_ERROR);
                startService(intent);
            } else {
                mIsRecordingScreen = false;
                intent.setAction(ScreenRecorderService.ACTION_STOP);
                intent.putExtra("position", getPositionView(signL));
                startService(intent);
                cancel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void stopRecordScreenError() {
        // Unlike stopRecordScreen, this always sends ACTION_ERROR and never reads hasError.
        if (mIsRecordingScreen) {
            mIsRecordingScreen = false;
            Intent intent = new Intent(context, ScreenRecorderService.class);
            intent.setAction(ScreenRecorderService.ACTION_ERROR);
            startService(intent);
            cancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // cancelClick from the base class decides whether to drop this click; when it returns
        // true, no branch below runs.
        if (cancelClick()) {
            Log.i(TAG, "Click canceled");
            return;
        }
        int id = v.getId();
        if (id == continueB.getId()) {
            continueBAction();
        } else if (id == firstTouch.getId()) {
            firstTouchAction();
        } else if (id == showVideoSign.getId()) {
            nextStep = true;
            playVideo();
        } else if (id == reDoL.getId()) {
            reSign();
        } else if (id == continueBVoice.getId()) {
            nextStep = true;
            continueBVoiceAction();
        } else if (id == cancel.getId()) {
            cancelProcess();
        }
    }

    private void continueBAction() {
        try {
            // Only acts while the camera is recording. The order matters: locking the drawing view
            // stops further strokes, then screen capture and camera recording are stopped, and
            // only then is the video mixing started.
            if (mIsRecording) {
                signL.setFinished(true);
                stopRecordScreen();
                startStopRecord();
                initMixVideo();
            }
        } catch (Exception ex) {
            Log.e(TAG, "error continueBAction" + ex.getMessage());
        }
    }

    private void continueBVoiceAction() {
        try  {
            nextStep = true;
            // The values go onto the document before it is nulled. Outside demo mode that object
            // came from FADApplication, so the application's document keeps them.
            document.setVideoFirma(String.valueOf(widthx));
            document.setVideoFirmando(toDisplay);
            // When acceptVideoRequisition is false the voice recording step comes next; when true
            // it is skipped, and both flags are passed to data verification.
            if (!acceptVideoRequisition) {
                Intent intent = new Intent(context, DoVoiceRecordActivityBB.class);
                // Local references are dropped before the activity finishes; the signer was
                // already stored in the application by onRecordingFinish.
                signer = null;
                document = null;
                intent.putExtra("totalSeconds", totalSeconds);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(context, DataVerificationActivity.class);
                signer = null;
                document = null;
                intent.putExtra("totalSeconds", totalSeconds);
                intent.putExtra("acceptVideoRequisition", acceptVideoRequisition);
                intent.putExtra("acceptLocalizationRequisition", acceptLocalizationRequisition);
                startActivity(intent);
                finish();
            }
        } catch (Exception ex) {
            Log.e(TAG, "error continueBAction" + ex.getMessage());
        }
    }

    private void firstTouchAction() {
        // Taps are ignored until the camera reports a face, so a recording can only begin with a
        // face in view.
        if(isFaceDetected) {
            signL.setFinished(false);
            firstTouch.setVisibility(View.GONE);
            signTouch.setVisibility(View.VISIBLE);
            recordingL.setVisibility(View.VISIBLE);
            text2aqui.setVisibility(View.GONE);
            showProgress(getString(R.string.text_camera_initspinner));
            // Asks for screen capture consent; the recording itself starts in onActivityResult
            // once the consent comes back.
            initRecordScreen();
        }
    }

    @Override
    protected void reSign() {
        // A restart means a new instance of this activity with the same totalSeconds, so every
        // view and flag of this instance is dropped.
        nextStep = true;
        File finFile = new File(Utils.getPath("fin.txt", context));
        if (finFile.exists()) {
            finFile.delete();
        }
        Intent intent = new Intent(context, DoSignActivityBB.class);
        intent.putExtra("totalSeconds", totalSeconds);
        startActivity(intent);
        finish();
    }

    /**
     * Same cleanup as deleteFiles, run once from onCreate.
     */
    private void reSignVerification(){
        File finFile = new File(Utils.getPath("fin.txt", context));
        if (finFile.exists()) {
            finFile.delete();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_dosign_b;
    }

    @Override
    public void onFaceDetectionChange(boolean isFaceDetected) {
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {

        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

        }

        if (isFaceDetected) {
            faceDetectL.setVisibility(View.VISIBLE);
            noFaceDetectL.setVisibility(View.GONE);
        } else {
            faceDetectL.setVisibility(View.GONE);
            noFaceDetectL.setVisibility(View.VISIBLE);
        }
        // While screen capture runs and fewer than 2 seconds have passed without a face, a
        // countdown is shown. For example, segundosSinRostro = 1 shows "1" with the will-stop
        // text; at 0 it shows "2".
        if(!isFaceDetected && mIsRecordingScreen && segundosSinRostro < 2) {
            whileRec.setVisibility(View.VISIBLE);
            recordingTSecs.setText("" + (2 - segundosSinRostro));
            recordingT.setText(R.string.text_camera_will_stop);
        }else{
            recordingT.setText(R.string.recording);
            whileRec.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVoiceTimeReady() {

    }

    @Override
    public void onRecordSuccess() {

    }

    @Override
    public void onRecordingFinish(Exception error) {
        // If the cancel dialog is open when recording ends, the result is thrown away: the dialog
        // is dismissed and the attempt restarts.
        if(cancelDialog == null || !cancelDialog.isShowing()) {
            if (error == null) {
                // On success the image is saved first, then the review layout replaces the drawing
                // and recording views, and the drawn Signature gets its speed computed before it
                // is stored on the signer in the application.
                saveSignatureImage();
                showSignL.setVisibility(View.VISIBLE);
                signTouch.setVisibility(View.GONE);
                recordingL.setVisibility(View.GONE);
                signRela.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                signature = signL.getSignature();
                signature.calculateSpeed();
                signer.setSignature(signature);
                FADApplication.getInstance().setCurrentSigner(signer);
            } else {
                // Both flags are set so that the onStop following reSign's finish takes the
                // ACTION_ERROR path of stopRecordScreen.
                mIsRecordingScreen = true;
                hasError = true;
                stopService(new Intent(this, ScreenRecorderService.class));
                hideDialog();
                // After a back press cancelProcess already handles leaving, so no restart or toast
                // follows.
                if (!isBackPressed) {
                    reSign();
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }else{
            cancelDialog.dismiss();
            reSign();
        }
    }

    @Override
    public void onRecordingTimeFinish() {
        Log.e(TAG, "tiempo para grabar terminó");
        if(cancelDialog == null || !cancelDialog.isShowing()) {
            // When recording time runs out, the code does what a tap on the continue button does,
            // unless the cancel dialog is open.
            continueBAction();
        }else{
            cancelDialog.dismiss();
            reSign();
        }
    }

    @Override
    public void onInitSignTimeFinish() {
        Log.e(TAG, "Tiempo para iniciar a grabar termino");
        stopRecordScreenError();
        startStopRecord();
        reSign();
    }

    @Override
    public void onFaceDetectionError() {
        Log.e(TAG, "Rostro no detectado durante la grabación");
        // hasError is recorded before stopping, so later stop paths such as onStop treat this
        // attempt as failed.
        hasError = true;
        stopRecordScreenError();
        startStopRecord();
        reSign();
    }

    @Override
    public void onErrorRecorder(Exception e) {
        FADApplication.getInstance().setTimeOutCamera(1);
        // The camera recording is toggled off and the exception is handed to onRecordingFinish,
        // which takes its error branch.
        startStopRecord();
        onRecordingFinish(e);
    }

    @Override
    public void onRotationError(Exception e) {
        // Cleanup runs off the UI thread, and the restart happens in onPostExecute back on the UI
        // thread.
        new CloseScreenAsyncTask().execute();
    }

    private class CloseScreenAsyncTask extends AsyncTask<Void, Void, Void> {
        IOException exception = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            deleteFiles();
            startStopRecord();
            // stopRecordScreen changes the cancel view, so it is posted to the UI thread rather
            // than called from the worker thread.
            runOnUiThread(() -> stopRecordScreen());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            reSign();
        }
    }

    public void saveSignatureImage() {
        // Does nothing when document is null, for example after continueBVoiceAction has cleared
        // it.
        if (document != null) {
            Bitmap returnedBitmap = getBitmapFromView(signL);
            String pathImgB = Utils.getPath("firma.jpg", context);
            File imageFile = new File(pathImgB);
            // The path is stored on the document before the file is written, so it is set even if
            // the write fails.
            document.setImagenFirma(pathImgB);
            try {
                FileOutputStream fOut = new FileOutputStream(imageFile);
                returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                // Reads the file back to check what was written. Only a zero-length result is
                // reported; a null result skips the report.
                byte[] fileBytes = Utils.FileToBytes(Utils.getPath("firma.jpg", context));
                // Fills in the signer's device info first, since the analytics parameters below
                // read from it.
                AndroidUtils.updateDeviceInfo(context, signer);

                // An empty image is deleted, logged to Firebase Analytics with device details,
                // reported to Crashlytics, and the user sees the media error dialog.
                if (fileBytes != null && fileBytes.length == 0) {
                    File emptyImage = new File(Utils.getPath("firma.jpg", context));
                    emptyImage.delete();
                    Bundle params = new Bundle();
                    params.putString("device_name", signer.getAndroidDevice().getDeviceName());
                    params.putString("device_model", signer.getAndroidDevice().getDeviceModel());
                    params.putString("operating_system", signer.getAndroidDevice().getOperatingSystem());
                    params.putString("operating_system_version", signer.getAndroidDevice().getOperatingSystemVersion());
                    params.putString("operating_system_comp", signer.getAndroidDevice().getOperatingSystemCompilation());
                    params.putString("version_app", signer.getAndroidDevice().getVersionApp());
                    params.putString("msg", "Error en el guardado de Imagen");
                    mFirebaseAnalytics.logEvent("image_error", params);
                    Crashlytics.logException(new Exception("Error en el guardado de Imagen"));
                    Messages.showErrorMediaDialog(context);
                }
                fOut.close();
            } catch (Exception e) {
                Log.e("error", e.toString());
                Messages.showErrorMediaDialog(context);
            }
        }
    }

    public Bitmap getBitmapFromView(View view) {
        // The bitmap uses the view's measured width and its laid-out height, and the view is laid
        // out at the origin so it draws into the bitmap from the top-left corner.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getHeight());
        // JPEG stores no alpha, so a white fill gives the strokes a defined background.
        canvas.drawColor(context.getResources().getColor(R.color.white));
        view.draw(canvas);
        return returnedBitmap;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While screen capture runs, the camera keeps going, because the consent screen and other
        // overlays pause this activity.
        if (!mIsRecordingScreen)
            pauseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Position of the drawing area as fractions of the recorded frame
        Rect rectangle = new Rect();
        signL.getGlobalVisibleRect(rectangle);

        Rect rectParent = new Rect();
        viewRoot.getGlobalVisibleRect(rectParent);
        int[] location = new int[2];
        viewRoot.getLocationOnScreen(location);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point sizeWithBars = new Point();
        display.getRealSize(sizeWithBars);

        // Only computed once the drawing view is laid out; an empty rectangle leaves the previous
        // static values in place.
        if (rectangle.width() > 0 ) {
            // The frame size is set on the service's static fields, which the fractions below are
            // measured against.
            ScreenRecorderService.DISPLAY_WIDTH = 1280;
            ScreenRecorderService.DISPLAY_HEIGHT = 720;

            // bigWidthHeight is the width of a 1280:720 frame as tall as the screen;
            // bigHeightWidth is the height of one as wide as the screen. The branch that fits the
            // screen inside the frame is chosen, with the screen centered and half the extra added
            // as an offset.
            double bigWidthHeight = (double) ScreenRecorderService.DISPLAY_WIDTH * sizeWithBars.y / ScreenRecorderService.DISPLAY_HEIGHT;
            double bigHeightWidth = (double) ScreenRecorderService.DISPLAY_HEIGHT * sizeWithBars.x / ScreenRecorderService.DISPLAY_WIDTH;

            // Landscape example: 2340x1080 gives bigHeightWidth 720*2340/1280 = 1316.25, which is
            // above 1080, so pTop = (top + 118.125) / 1316.25.
            if (bigHeightWidth > sizeWithBars.y) {
                pWidth = rectangle.width() / (float) sizeWithBars.x;
                pHeight = rectangle.height() / (float) bigHeightWidth;
                pLeft = (rectangle.left + location[0]) / (float) sizeWithBars.x;
                pTop = (float) (rectangle.top + (bigHeightWidth - sizeWithBars.y) / 2) / (float) bigHeightWidth;
            } else if (bigWidthHeight > sizeWithBars.x) {
                pWidth = rectangle.width() / (float) bigWidthHeight;
                pHeight = rectangle.height() / (float) sizeWithBars.y;
                pLeft = (float) (rectangle.left + location[0] + (bigWidthHeight - sizeWithBars.x) / 2) / (float) bigWidthHeight;
                pTop = rectangle.top / (float) sizeWithBars.y;
            } else {
                pWidth = rectangle.width() / (float) sizeWithBars.x;
                pHeight = rectangle.height() / (float) sizeWithBars.y;
                pLeft = (rectangle.left + location[0]) / (float) sizeWithBars.x;
                pTop = rectangle.top / (float) sizeWithBars.y;
            }
            Log.i(TAG, "onResume: ");
        }
        if (!mIsRecordingScreen)
            resumeCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera is always paused here. Leaving while screen capture runs counts as a failure,
        // so the capture is stopped on its error path and the camera recording is toggled.
        pauseCamera();
        if (mIsRecordingScreen) {
            hasError = true;
            stopRecordScreen();
            startStopRecord();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_CODE_SCREEN_CAPTURE == requestCode) {
            // Without consent the signing cannot go on: the timer is marked for reset and the user
            // goes back to InstructionsActivity, with FLAG_ACTIVITY_CLEAR_TOP clearing the
            // activities above it.
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "Para realizar el proceso de firma es necesario otorgar este permiso.",
                        Toast.LENGTH_LONG).show();
                resetTimer = true;
                Intent intent = new Intent(context, InstructionsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                context.finish();
                return;
            }
            // The consent result is kept in base-class fields, and startStopRecord then starts the
            // recording, which needs that result.
            this.resultCode = resultCode;
            this.data = data;

            startStopRecord();

        } else if (requestCode == REQUEST_PLAY_VIDEO) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // A played-back video that returns result "0" ends this activity.
            if (data.getStringExtra("result").equalsIgnoreCase("0")) {
                context.finish();
            }
        }
    }

    @Override
    public void onDrawDown(Signature signature) {
        // Any stroke, down or up, makes the continue button visible; nothing here hides it again.
        habilitaBoton(true);
    }

    @Override
    public void onDrawUp(Signature signature) {
        habilitaBoton(true);
    }

    private boolean checkHardware() {
        PackageManager pm = getPackageManager();
        // Returns true when a feature is missing, so onCreate shows its alert when either the
        // microphone or every camera is absent.
        return (!pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE) || !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
    }

    @Override
    public void onStopSignTime() {
        //time's up
        resetTimer = true;
        // Shows the expired dialog with the signer's name, dialog type 1 as opposed to 0 for the
        // hardware alert, and marks the timer for reset.
        Messages.showFADDialog(getString(R.string.title_expired), signer.getName(),
                getString(R.string.description_expired), getString(R.string.action_expired), this,
                1, timerSignTask);
    }

    @Override
    public void onTick(int seconds) {
    }

    private void deleteFiles() {
        File finFile = new File(Utils.getPath("fin.txt", context));
        if (finFile.exists()) {
            finFile.delete();
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before cancelProcess, so a recording error that comes in afterwards does
        // not restart the activity.
        isBackPressed = true;
        cancelProcess();
    }

    /**
     * Returns the view's visible rectangle in screen coordinates; stopRecordScreen sends it to the
     * service with ACTION_STOP.
     */
    private Rect getPositionView(View view) {
        Rect grectangle = new Rect();
        view.getGlobalVisibleRect(grectangle);
        Log.d("#WIDTH        :", String.valueOf(grectangle.width()));
        Log.d("#HEIGHT       :", String.valueOf(grectangle.height()));
        Log.d("#left         :", String.valueOf(grectangle.left));
        Log.d("#right        :", String.valueOf(grectangle.right));
        Log.d("#top          :", String.valueOf(grectangle.top));
        Log.d("#bottom       :", String.valueOf(grectangle.bottom));
        return grectangle;
    }

}
