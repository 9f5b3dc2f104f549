package com.valvitix.fad3.ui.camera;

/**
 * Events of the camera recording screens. CameraBaseActivty calls every method on the UI thread.
 */
public interface CameraBaseListener {

    /**
     * The face came or went. While recording it is also called once a second with no face, after
     * segundosSinRostro has been updated.
     */
    void onFaceDetectionChange(boolean isFaceDetected);

    /**
     * The recording has reached its minimum length.
     */
    void onVoiceTimeReady();

    /**
     * End of initMixVideo: null when every file is in place, otherwise the reason.
     */
    void onRecordingFinish(Exception e);

    /**
     * Once a second while recording, with the seconds left.
     */
    void onTick(int seconds);

    /**
     * The recording has reached its maximum length.
     */
    void onRecordingTimeFinish();

    /**
     * The signing recording started but no stroke was drawn in time.
     */
    void onInitSignTimeFinish();

    /**
     * No face for three seconds in a row while recording. Called once per recording.
     */
    void onFaceDetectionError();

    /**
     * The display rotation changed while recording.
     */
    void onRotationError(Exception e);
}
