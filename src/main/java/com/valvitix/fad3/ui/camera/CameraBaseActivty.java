package com.valvitix.fad3.ui.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.services.ScreenRecorderService;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.activities.DoVoiceRecordActivityBB;
import com.valvitix.fad3.ui.activities.HistoryActivity;
import com.valvitix.fad3.ui.activities.ShowVideosActivityB;
import com.valvitix.fad3.ui.activities.listeners.OnDialogClickListener;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * Camera and recording base of the signing screens (DoSignActivityBB, DoVoiceRecordActivityBB).
 * It shows the front camera on the layout's R.id.textureView, watches for a face, records camera
 * and microphone to firma.mp4 (signature) or firmavoz.mp4 (voice), runs the recording timers and
 * reports everything to the CameraBaseListener on the UI thread.
 *
 * Timers, in seconds of recording: onTick every second with the seconds left, onVoiceTimeReady
 * at 5, onInitSignTimeFinish at 10 while signing if nothing was drawn, onRecordingTimeFinish at 60
 * (signature) or 59 (voice). Three seconds without a face while recording give
 * onFaceDetectionError.
 */
public abstract class CameraBaseActivty extends BaseActivity {

    private static final String CAMERA_TAG = "CameraBaseActivty";

    private static final int MAX_SIGN_SECONDS = 60;
    private static final int MAX_VOICE_SECONDS = 59;
    private static final int MIN_RECORD_SECONDS = 5;
    private static final int INIT_SIGN_SECONDS = 10;
    private static final int NO_FACE_SECONDS = 3;
    /**
     * A face counts as present for this long after the camera last reported one.
     */
    private static final long FACE_HOLD_MS = 1000;
    private static final int FIN_TIMEOUT_MS = 60000;
    private static final int FIN_POLL_MS = 250;
    protected static final int REQUEST_PLAY_VIDEO = 2;

    /**
     * Reports of the screen recording service (ScreenRecorderService), given to it through
     * FADApplication.setCameraServiceListener.
     */
    public interface CameraServiceListener {

        /**
         * The screen recorder could not be prepared.
         */
        void onErrorRecorder(Exception e);

        void onRecordSuccess();
    }

    protected Signer signer;
    protected Document document;
    /**
     * The camera recorder is running.
     */
    protected boolean mIsRecording;
    /**
     * A signing session with screen capture is on. While it is, the subclass keeps the camera
     * across pauses, and a recording start also starts ScreenRecorderService.
     */
    protected boolean mIsRecordingScreen;
    /**
     * The attempt failed: a stop deletes the recorded file and no new recording starts.
     */
    protected boolean hasError;
    /**
     * Set before leaving on purpose; otherwise onStop sends the user back to the dashboard.
     */
    protected boolean nextStep;
    protected boolean isFaceDetected;
    protected int segundosSinRostro;
    protected boolean initSign;
    /**
     * Width in px of the last recorded video as it is shown.
     */
    protected int widthx;
    /**
     * Path of the last recorded camera video.
     */
    protected String toDisplay;
    protected AlertDialog cancelDialog;
    protected boolean isBackPressed;
    /**
     * Screen capture consent result, passed on to ScreenRecorderService.
     */
    protected int resultCode;
    protected Intent data;
    protected boolean isDebug = false;

    private CameraBaseListener cameraBaseListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TextureView textureView;
    private Camera camera;
    private boolean frontCamera;
    private int sensorOrientation;
    private boolean previewing;
    private int previewRotation;
    private boolean faceSupported;
    private long lastFaceTime = -1;
    private boolean faceTicking;
    /**
     * pauseCamera came while recording: the camera is released when the recording stops.
     */
    private boolean pausePending;

    private MediaRecorder mediaRecorder;
    private String outputPath;
    private int videoWidth = 640;
    private int videoHeight = 480;
    private boolean screenRecorded;
    private RuntimeException stopException;
    private int recordSeconds;
    private int maxSeconds;
    private int startRotation;
    private boolean faceErrorReported;
    private boolean rotationReported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configProgressBar(this);
        hideSystemUI();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        nextStep = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the flow by any other way than its own buttons (home, screen off) abandons the
        // signature. The capture consent, asked before the recording starts, only pauses.
        if (!nextStep && !isFinishing() && !isChangingConfigurations()
                && (mIsRecording || !mIsRecordingScreen)) {
            if (timerSignTask != null) {
                timerSignTask.stopTimer();
            }
            if (mIsRecording) {
                hasError = true;
                startStopRecord();
            }
            Intent intent = new Intent(this, HistoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (mIsRecording) {
            hasError = true;
            startStopRecord();
        }
        faceTicking = false;
        mainHandler.removeCallbacks(faceTicker);
        mainHandler.removeCallbacks(recordTicker);
        releaseCamera();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The player answers "0" when it was left by any other way than OK: this screen closes.
        if (requestCode == REQUEST_PLAY_VIDEO && resultCode == RESULT_OK && data != null
                && "0".equalsIgnoreCase(data.getStringExtra("result"))) {
            finish();
        }
    }

    public void setOnCameraBaseListener(CameraBaseListener cameraBaseListener) {
        this.cameraBaseListener = cameraBaseListener;
    }

    /**
     * Binds the preview to the layout's TextureView. The camera itself opens in resumeCamera.
     */
    protected void initCamera() {
        textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                startPreview();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (camera != null && previewing && !mIsRecording) {
                    try {
                        camera.stopPreview();
                    } catch (RuntimeException e) {
                        Log.e(CAMERA_TAG, "stopPreview: " + e.getMessage());
                    }
                    previewing = false;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Opens the camera, its preview and the face watch. Does nothing more when already open.
     */
    protected void resumeCamera() {
        pausePending = false;
        if (camera == null) {
            openCamera();
        }
        startPreview();
        if (!faceTicking) {
            faceTicking = true;
            mainHandler.post(faceTicker);
        }
    }

    /**
     * Releases the camera and stops the face watch. During a recording the camera stays with the
     * recorder and is released when the recording stops.
     */
    protected void pauseCamera() {
        if (mIsRecording) {
            pausePending = true;
            return;
        }
        faceTicking = false;
        mainHandler.removeCallbacks(faceTicker);
        releaseCamera();
    }

    protected void hideSystemUI() {
        hideToolBar(this);
    }

    protected void showProgress(String message) {
        showDialog(message);
    }

    /**
     * Starts the recording when none runs, stops it otherwise. It may be called from any thread.
     */
    protected synchronized void startStopRecord() {
        if (mIsRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Waits, off the UI thread, for the files of the recording: the cropped screen recording
     * (ScreenRecorderService writes fin.txt once preCrop.mp4.mp4 is done) when the screen was
     * recorded, and the camera video. Then calls onRecordingFinish, with null when all are there.
     */
    protected void initMixVideo() {
        showProgress(getString(R.string.text_camera_processing));
        String cameraPath = outputPath != null ? outputPath : Utils.getPath(videoFileName(), this);
        new MixVideoTask(cameraPath, screenRecorded, stopException)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Plays back the last recording; the caller sets nextStep.
     */
    protected void playVideo() {
        Intent intent = new Intent(this, ShowVideosActivityB.class);
        intent.putExtra("Path", isVoice() ? "2" : "1");
        intent.putExtra("Path2", "");
        intent.putExtra("width", String.valueOf(widthx));
        startActivityForResult(intent, REQUEST_PLAY_VIDEO);
    }

    /**
     * Asks whether to abandon the signing. Accepting stops everything, deletes the files of the
     * process and goes back to the dashboard; the recording goes on while the dialog shows.
     */
    protected void cancelProcess() {
        cancelDialog = Messages.messageADCamera(getString(R.string.text_alert_cancel_process), this,
                new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View view) {
                        stopRecordScreenError();
                        if (mIsRecording) {
                            hasError = true;
                            startStopRecord();
                        }
                        removeProcessFiles();
                        nextStep = true;
                        Intent intent = new Intent(CameraBaseActivty.this, HistoryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                },
                new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View view) {
                        isBackPressed = false;
                    }
                }, timerSignTask);
    }

    /**
     * Stops the screen capture normally. The signing screen sends the service its stop.
     */
    protected void stopRecordScreen() {
    }

    /**
     * Stops the screen capture as failed.
     */
    protected void stopRecordScreenError() {
    }

    /**
     * Starts the screen again for a new attempt.
     */
    protected void reSign() {
    }

    private boolean isVoice() {
        return this instanceof DoVoiceRecordActivityBB;
    }

    private String videoFileName() {
        return isVoice() ? "firmavoz.mp4" : "firma.mp4";
    }

    // region camera

    private void openCamera() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameraId = cameraId(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
            if (cameraId >= 0) {
                frontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                sensorOrientation = info.orientation;
                camera = Camera.open(cameraId);
            }
            if (camera != null) {
                configureCamera();
            }
        } catch (RuntimeException e) {
            Log.e(CAMERA_TAG, "openCamera: " + e.getMessage());
            releaseCamera();
        }
        if (camera == null) {
            // Without a camera the recorder opens the video source itself; no face can be seen.
            boolean safe = FADApplication.getInstance().getTimeOutCamera() == 1;
            videoWidth = safe ? 320 : 640;
            videoHeight = safe ? 240 : 480;
        }
    }

    private void configureCamera() {
        Camera.Parameters params = camera.getParameters();
        // After a recorder failure (time-out camera 1) a smaller, lighter video is recorded.
        boolean safe = FADApplication.getInstance().getTimeOutCamera() == 1;
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        List<Camera.Size> videoSizes = params.getSupportedVideoSizes();
        Camera.Size size = chooseSize(videoSizes != null ? videoSizes : previewSizes, safe ? 352 : 640);
        if (size != null) {
            videoWidth = size.width;
            videoHeight = size.height;
            if (previewSizes != null && previewSizes.contains(size)) {
                params.setPreviewSize(size.width, size.height);
            }
        }
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        params.setRecordingHint(true);
        camera.setParameters(params);
        previewRotation = getWindowManager().getDefaultDisplay().getRotation();
        camera.setDisplayOrientation(previewOrientation(this, frontCamera, sensorOrientation));

        // Android 5.0 and 5.1, and cameras that report no faces, can't tell: the face counts as
        // always present.
        faceSupported = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && params.getMaxNumDetectedFaces() > 0;
        camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
            @Override
            public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                if (faces != null && faces.length > 0) {
                    lastFaceTime = SystemClock.uptimeMillis();
                }
            }
        });
    }

    /**
     * The widest landscape size no wider than maxWidth, or the smallest one.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes, int maxWidth) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size s : sizes) {
            if (smallest == null || s.width * s.height < smallest.width * smallest.height) {
                smallest = s;
            }
            if (s.width <= maxWidth && s.height <= s.width && (best == null || s.width > best.width)) {
                best = s;
            }
        }
        return best != null ? best : smallest;
    }

    private void startPreview() {
        if (camera == null || previewing || textureView == null || !textureView.isAvailable()) {
            return;
        }
        try {
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            camera.startPreview();
            previewing = true;
            if (faceSupported) {
                camera.startFaceDetection();
            }
        } catch (Exception e) {
            Log.e(CAMERA_TAG, "startPreview: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        try {
            if (previewing && faceSupported) {
                camera.stopFaceDetection();
            }
            camera.setFaceDetectionListener(null);
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.e(CAMERA_TAG, "releaseCamera: " + e.getMessage());
        }
        camera.release();
        camera = null;
        previewing = false;
    }

    /**
     * The first camera facing that way, else the first camera, else -1; info describes it.
     */
    public static int cameraId(int facing, Camera.CameraInfo info) {
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        if (count > 0) {
            Camera.getCameraInfo(0, info);
            return 0;
        }
        return -1;
    }

    private static int displayDegrees(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The preview turn for a camera on this display; a front preview is mirrored. */
    public static int previewOrientation(Activity activity, boolean front, int sensorOrientation) {
        int degrees = displayDegrees(activity);
        if (front) {
            return (360 - (sensorOrientation + degrees) % 360) % 360;
        }
        return (sensorOrientation - degrees + 360) % 360;
    }

    /** The clockwise turn that makes a picture or video of the camera upright on this display. */
    public static int imageRotation(Activity activity, boolean front, int sensorOrientation) {
        int degrees = displayDegrees(activity);
        if (front) {
            return (sensorOrientation + degrees) % 360;
        }
        return (sensorOrientation - degrees + 360) % 360;
    }

    /**
     * Once a second while the camera is on: keeps isFaceDetected and segundosSinRostro and tells
     * the listener.
     */
    private final Runnable faceTicker = new Runnable() {
        @Override
        public void run() {
            if (!faceTicking) {
                return;
            }
            // A landscape tablet turned upside down keeps the activity: the preview follows.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            if (camera != null && !mIsRecording && rotation != previewRotation) {
                previewRotation = rotation;
                try {
                    camera.setDisplayOrientation(previewOrientation(CameraBaseActivty.this, frontCamera, sensorOrientation));
                } catch (RuntimeException e) {
                    Log.e(CAMERA_TAG, "setDisplayOrientation: " + e.getMessage());
                }
            }
            boolean face = !faceSupported
                    || (lastFaceTime >= 0 && SystemClock.uptimeMillis() - lastFaceTime < FACE_HOLD_MS);
            if (face) {
                segundosSinRostro = 0;
                if (!isFaceDetected) {
                    isFaceDetected = true;
                    notifyFaceChange(true);
                }
            } else {
                boolean changed = isFaceDetected;
                isFaceDetected = false;
                if (mIsRecording) {
                    notifyFaceChange(false);
                    segundosSinRostro++;
                    if (segundosSinRostro >= NO_FACE_SECONDS && !faceErrorReported && mIsRecording) {
                        faceErrorReported = true;
                        if (cameraBaseListener != null) {
                            cameraBaseListener.onFaceDetectionError();
                        }
                    }
                } else if (changed) {
                    notifyFaceChange(false);
                }
            }
            if (faceTicking) {
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    private void notifyFaceChange(boolean face) {
        if (cameraBaseListener != null) {
            cameraBaseListener.onFaceDetectionChange(face);
        }
    }

    // endregion

    // region recording

    private void startRecording() {
        // A failed attempt ends with a new screen; nothing more is recorded on this one.
        if (hasError) {
            return;
        }
        outputPath = Utils.getPath(videoFileName(), this);
        stopException = null;
        boolean safe = FADApplication.getInstance().getTimeOutCamera() == 1;
        int hint = camera != null ? imageRotation(this, frontCamera, sensorOrientation) : 0;
        try {
            mediaRecorder = new MediaRecorder();
            if (camera != null) {
                camera.unlock();
                mediaRecorder.setCamera(camera);
            }
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoSize(videoWidth, videoHeight);
            mediaRecorder.setVideoFrameRate(safe ? 15 : 24);
            mediaRecorder.setVideoEncodingBitRate(safe ? 300000 : 800000);
            mediaRecorder.setAudioEncodingBitRate(64000);
            mediaRecorder.setOrientationHint(hint);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Log.e(CAMERA_TAG, "startRecording: " + e.getMessage());
            releaseRecorder();
            final Exception error = new Exception(getString(R.string.text_camera_error_start), e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideDialog();
                    if (cameraBaseListener != null) {
                        cameraBaseListener.onRecordingFinish(error);
                    }
                }
            });
            return;
        }
        if (camera != null && previewing && faceSupported) {
            // The application has the camera back once the recorder started; some devices stop
            // face detection when recording starts.
            try {
                camera.stopFaceDetection();
                camera.startFaceDetection();
            } catch (RuntimeException e) {
                Log.e(CAMERA_TAG, "startFaceDetection: " + e.getMessage());
            }
        }
        widthx = hint % 180 == 0 ? videoWidth : videoHeight;
        mIsRecording = true;
        screenRecorded = false;
        if (mIsRecordingScreen && data != null) {
            Intent intent = new Intent(this, ScreenRecorderService.class);
            intent.setAction(ScreenRecorderService.ACTION_START);
            // The service hands its own start intent to getMediaProjection, so it carries the
            // consent data.
            intent.putExtras(data);
            intent.putExtra(ScreenRecorderService.EXTRA_RESULT_CODE, resultCode);
            startService(intent);
            screenRecorded = true;
        }
        recordSeconds = 0;
        maxSeconds = isVoice() ? MAX_VOICE_SECONDS : MAX_SIGN_SECONDS;
        segundosSinRostro = 0;
        faceErrorReported = false;
        rotationReported = false;
        startRotation = getWindowManager().getDefaultDisplay().getRotation();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideDialog();
                if (cameraBaseListener != null) {
                    cameraBaseListener.onTick(maxSeconds);
                }
                mainHandler.removeCallbacks(recordTicker);
                mainHandler.postDelayed(recordTicker, 1000);
            }
        });
    }

    private void stopRecording() {
        mainHandler.removeCallbacks(recordTicker);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // A stop right after the start leaves no valid video.
            Log.e(CAMERA_TAG, "stopRecording: " + e.getMessage());
            stopException = e;
        }
        releaseRecorder();
        mIsRecording = false;
        if (hasError || stopException != null) {
            new File(outputPath).delete();
        }
        toDisplay = outputPath;
        if (pausePending) {
            pausePending = false;
            faceTicking = false;
            mainHandler.removeCallbacks(faceTicker);
            releaseCamera();
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (RuntimeException e) {
                Log.e(CAMERA_TAG, "releaseRecorder: " + e.getMessage());
            }
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                Log.e(CAMERA_TAG, "lock: " + e.getMessage());
            }
        }
    }

    /**
     * Once a second while recording.
     */
    private final Runnable recordTicker = new Runnable() {
        @Override
        public void run() {
            if (!mIsRecording) {
                return;
            }
            recordSeconds++;
            CameraBaseListener listener = cameraBaseListener;
            if (listener != null) {
                listener.onTick(Math.max(maxSeconds - recordSeconds, 0));
                if (!mIsRecording) {
                    return;
                }
                if (recordSeconds == MIN_RECORD_SECONDS) {
                    listener.onVoiceTimeReady();
                    if (!mIsRecording) {
                        return;
                    }
                }
                if (recordSeconds == INIT_SIGN_SECONDS && mIsRecordingScreen && !initSign) {
                    listener.onInitSignTimeFinish();
                    if (!mIsRecording) {
                        return;
                    }
                }
                if (!rotationReported && getWindowManager().getDefaultDisplay().getRotation() != startRotation) {
                    rotationReported = true;
                    listener.onRotationError(new Exception(getString(R.string.text_camera_error_rotation)));
                    if (!mIsRecording) {
                        return;
                    }
                }
                if (recordSeconds >= maxSeconds) {
                    listener.onRecordingTimeFinish();
                    return;
                }
            }
            if (mIsRecording) {
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    private void removeProcessFiles() {
        String[] names = {"firma.mp4", "firmavoz.mp4", "preCrop.mp4", "preCrop.mp4lowerrate.mp4",
                "preCrop.mp4.mp4", "fin.txt", "firma.jpg"};
        for (String name : names) {
            File file = new File(Utils.getPath(name, this));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Checks the recorded files off the UI thread and reports the outcome.
     */
    private class MixVideoTask extends AsyncTask<Void, Void, Exception> {

        private final String cameraPath;
        private final boolean waitScreen;
        private final RuntimeException stopError;

        MixVideoTask(String cameraPath, boolean waitScreen, RuntimeException stopError) {
            this.cameraPath = cameraPath;
            this.waitScreen = waitScreen;
            this.stopError = stopError;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            if (stopError != null) {
                return new Exception(getString(R.string.text_camera_error_video), stopError);
            }
            if (waitScreen) {
                File fin = new File(Utils.getPath("fin.txt", CameraBaseActivty.this));
                try {
                    for (int waited = 0; !fin.exists() && waited < FIN_TIMEOUT_MS; waited += FIN_POLL_MS) {
                        Thread.sleep(FIN_POLL_MS);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                File screen = new File(Utils.getPath("preCrop.mp4.mp4", CameraBaseActivty.this));
                if (!fin.exists() || !screen.exists() || screen.length() <= 1) {
                    return new Exception(getString(R.string.text_camera_error_screen));
                }
            }
            File video = new File(cameraPath);
            if (!video.exists() || video.length() <= 1) {
                return new Exception(getString(R.string.text_camera_error_video));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception error) {
            hideDialog();
            if (cameraBaseListener != null) {
                cameraBaseListener.onRecordingFinish(error);
            }
        }
    }

    // endregion
}
