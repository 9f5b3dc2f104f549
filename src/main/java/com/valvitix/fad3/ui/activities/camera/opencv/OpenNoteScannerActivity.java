/*
 * Steps through slot: front then back for ID cards, or the selfie slot alone. Each step is shoot,
 * save, preview, and then retake, advance, finish or close, depending on the preview's result
 * code. The camera is opened in onResume or after the permission grant and released in onPause, so
 * it is held only while this screen is in front. previewing and taking guard against starting the
 * preview twice or shooting twice. picturesArray is static and shared; each saved shot writes its
 * path there, and a retake clears it.
 */
package com.valvitix.fad3.ui.activities.camera.opencv;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.camera.CameraBaseActivty;
import com.valvitix.fad3.ui.activities.acceptance_face.ActivityShowPicturePreviewCard;
import com.valvitix.fad3.ui.activities.acceptance_face.ActivityShowPicturePreviewSelfie;
import com.valvitix.fad3.ui.activities.camera.opencv.views.FocusCircleView;
import com.valvitix.fad3.ui.activities.camera.opencv.views.FocusRectangleView;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.ui.fragments.TakeSelfieIntruccionsFragment;
import com.valvitix.fad3.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Takes the photos of the identity check. With "type" INE_IFE_TYPE or IFE_TYPE_B it shoots the
 * front (ine_front.jpg) and then the back (ine_back.jpg) of the ID card with the back camera,
 * each confirmed on ActivityShowPicturePreviewCard; with "type" 4 (selfie) it shoots selfie.jpg
 * with the front camera and hands it to ActivityShowPicturePreviewSelfie.
 *
 * Results: 0 when both sides of the card were accepted (they are then stored on
 * Signer.getInstance(), and the current signer is marked as identified by its ID card); 111 on
 * cancel, error, leaving the app, and at the end of the selfie run
 * (TakeSelfieIntruccionsFragment.RESULT_CODE_CANCEL).
 */
public class OpenNoteScannerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "OpenNoteScanner";

    /**
     * Values of the "type" extra; any type other than the selfie type shoots the two card sides.
     */
    public static final int INE_IFE_TYPE = 1;
    public static final int IFE_TYPE_B = 2;
    public static final int CD_TYPE_A = 3;
    public static final int TYPE_CAM = 5;

    /**
     * Results of the picture previews.
     */
    public static final int PICTURE_OK = 100;
    /**
     * Any preview code other than PICTURE_OK or PICTURE_RT, PICTURE_ERROR included, ends this
     * screen with RESULT_CLOSE.
     */
    public static final int PICTURE_RT = 101;
    public static final int PICTURE_ERROR = 111;

    /**
     * Paths of the photos taken: [0] front of the ID card, [1] back, [2] selfie.
     */
    public static String[] picturesArray = {"", "", ""};

    /**
     * Result codes returned to the caller; RESULT_CLOSE has the same value as PICTURE_ERROR.
     */
    private static final int RESULT_DONE = 0;
    private static final int RESULT_CLOSE = 111;
    private static final int REQUEST_PREVIEW = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int SLOT_FRONT = 0;
    private static final int SLOT_BACK = 1;
    private static final int SLOT_SELFIE = 2;
    /**
     * Cap in px on the longest picture side, applied by largestPicture.
     */
    private static final int MAX_PICTURE_SIDE = 1920;

    private int type;
    /**
     * Index into picturesArray that also picks the file name and the label; it only ever moves
     * from SLOT_FRONT to SLOT_BACK.
     */
    private int slot;
    private TextureView preview;
    private TextView sideText;
    private Button shutter;
    private TextView cancel;
    private Camera camera;
    /**
     * frontCamera and sensorOrientation come from CameraInfo when the camera opens, and drive both
     * preview orientation and the rotation of the saved JPEG.
     */
    private boolean frontCamera;
    private int sensorOrientation;
    /**
     * True from a successful startPreview until the shot or release; it stops a second start and
     * blocks focus when no preview is running.
     */
    private boolean previewing;
    /**
     * True from takePicture until its callback or failure; it blocks double shots and focus during
     * a shot.
     */
    private boolean taking;
    /**
     * A picture preview is open: leaving this screen for it is not leaving the app.
     */
    private boolean waitingPreview;

    @Override
    public int getLayout() {
        return R.layout.activity_open_note_scanner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolBar(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // INE_IFE_TYPE is the default when the caller gives no "type".
        type = getIntent().getIntExtra("type", INE_IFE_TYPE);
        slot = isSelfie() ? SLOT_SELFIE : SLOT_FRONT;

        preview = findViewById(R.id.scanner_preview);
        FocusRectangleView focusRectangle = findViewById(R.id.focus_rectangle);
        FocusCircleView focusCircle = findViewById(R.id.focus_circle);
        sideText = findViewById(R.id.scanner_text);
        shutter = findViewById(R.id.scanner_shutter);
        cancel = findViewById(R.id.scanner_cancel);

        // FocusCircleView divides by these when it draws.
        focusCircle.setDividerWidth(4);
        focusCircle.setDividerHeight(4);
        if (isSelfie()) {
            focusRectangle.setVisibility(View.GONE);
            focusCircle.setVisibility(View.VISIBLE);
        } else {
            focusCircle.setVisibility(View.GONE);
            focusRectangle.setVisibility(View.VISIBLE);
        }

        // The surface may be ready before or after the camera opens, so both this callback and
        // onResume call startPreview, which waits until both exist.
        preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                startPreview();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the surface texture.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        preview.setOnClickListener(this);
        shutter.setOnClickListener(this);
        cancel.setOnClickListener(this);
        showSide();

        // Without the permission, onResume opens nothing; onRequestPermissionsResult opens the
        // camera once access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFinishing keeps the camera closed for a screen that is already closing, for example
        // after onActivityResult called finish.
        if (!isFinishing() && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera while the preview screen is in front and resets previewing and taking;
        // onResume opens it again.
        releaseCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Going to the background abandons the capture.
        if (!waitingPreview && !isFinishing() && !isChangingConfigurations()) {
            setResult(RESULT_CLOSE);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideToolBar(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults, from an interrupted request, counts as a denial and closes
            // the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
                startPreview();
            } else {
                setResult(RESULT_CLOSE);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are compared so that one listener serves the shutter, the preview (tap to focus) and
        // cancel.
        if (id == shutter.getId()) {
            takePicture();
        } else if (id == preview.getId()) {
            focus();
        } else if (id == cancel.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the accept button closes with RESULT_CLOSE; the second button has no listener.
        Messages.customMessageAD(getString(R.string.text_alert_cancel_process), getString(R.string.accept),
                getString(R.string.cancel), this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CLOSE);
                        finish();
                    }
                }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the preview are handled; other request codes are ignored.
        if (requestCode != REQUEST_PREVIEW) {
            return;
        }
        // Cleared before branching, so a later onStop counts as leaving the app again.
        waitingPreview = false;
        if (resultCode == PICTURE_RT) {
            // Retake the same picture; the camera opens again in onResume.
            new File(Utils.getPath(fileName(), this)).delete();
            picturesArray[slot] = "";
            showSide();
        } else if (resultCode == PICTURE_OK && isSelfie()) {
            // The selfie preview has already opened the document.
            setResult(TakeSelfieIntruccionsFragment.RESULT_CODE_CANCEL);
            finish();
        } else if (resultCode == PICTURE_OK && slot == SLOT_FRONT) {
            // The first acceptance moves on to the back; the next acceptance comes with slot
            // SLOT_BACK and reaches the branch below.
            slot = SLOT_BACK;
            showSide();
        } else if (resultCode == PICTURE_OK) {
            storeIdCard();
            setResult(RESULT_DONE);
            finish();
        } else {
            setResult(RESULT_CLOSE);
            finish();
        }
    }

    private boolean isSelfie() {
        return type == ActivityShowPicturePreviewSelfie.TYPE_SELFIE;
    }

    /**
     * The default case covers SLOT_FRONT.
     */
    private String fileName() {
        switch (slot) {
            case SLOT_BACK:
                return "ine_back.jpg";
            case SLOT_SELFIE:
                return "selfie.jpg";
            default:
                return "ine_front.jpg";
        }
    }

    private void showSide() {
        if (slot == SLOT_SELFIE) {
            sideText.setText(R.string.text_scanner_selfie);
        } else if (slot == SLOT_BACK) {
            sideText.setText(R.string.text_scanner_back);
        } else {
            sideText.setText(R.string.text_scanner_front);
        }
    }

    /**
     * Both sides of the ID card were accepted: their paths go to the shared Signer, the front also
     * as the ID photo the selfie is compared with, and the signer is marked as identified by its
     * ID card, so that the photos are sent with the signature.
     */
    private void storeIdCard() {
        Signer signer = Signer.getInstance();
        signer.setFrontIdCardPhoto(picturesArray[SLOT_FRONT]);
        signer.setBackIdCardPhoto(picturesArray[SLOT_BACK]);
        signer.getIne().setPathPhoto(picturesArray[SLOT_FRONT]);
        signer.setIneFront(true);
        signer.setIneBack(true);
        // With no current signer, only the shared Signer is updated.
        Signer current = FADApplication.getInstance().getCurrentSigner();
        if (current != null) {
            current.setIneFront(true);
            current.setIneBack(true);
        }
    }

    // region camera

    private void openCamera() {
        // Already open: onResume and the permission callback can both call this.
        if (camera != null) {
            return;
        }
        int wanted = isSelfie() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // A negative id means no camera of the wanted facing was found; info is read only on
            // the branch where an id was found.
            int cameraId = CameraBaseActivty.cameraId(wanted, info);
            if (cameraId >= 0) {
                frontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                sensorOrientation = info.orientation;
                camera = Camera.open(cameraId);
            } else {
                // No camera listed: the default one, if the device has it.
                frontCamera = false;
                sensorOrientation = 0;
                camera = Camera.open();
            }
            if (camera != null) {
                configureCamera();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera: " + e.getMessage());
            releaseCamera();
        }
    }

    private void configureCamera() {
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = largestPicture(params.getSupportedPictureSizes());
        if (size != null) {
            params.setPictureSize(size.width, size.height);
        }
        // The camera encodes its JPEG at quality 90; savePicture re-encodes a rotated shot at the
        // same 90.
        params.setJpegQuality(90);
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous picture focus comes first, auto focus next; otherwise the device default is
        // kept.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(params);
        // This turns only the preview; the saved JPEG is turned separately in savePicture.
        camera.setDisplayOrientation(CameraBaseActivty.previewOrientation(this, frontCamera, sensorOrientation));
    }

    /**
     * The largest picture size whose longest side is at most 1920 px, or the smallest one.
     */
    private Camera.Size largestPicture(List<Camera.Size> sizes) {
        // null or empty returns null, and configureCamera then keeps the default picture size.
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size s : sizes) {
            if (smallest == null || s.width * s.height < smallest.width * smallest.height) {
                smallest = s;
            }
            // Example: 4032x3024, 1920x1080 and 1280x720 give 1920x1080; if only 4032x3024 and
            // 2592x1944 are offered, none fits and the smallest, 2592x1944, is returned.
            if (Math.max(s.width, s.height) <= MAX_PICTURE_SIDE
                    && (best == null || s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        return best != null ? best : smallest;
    }

    private void startPreview() {
        // Before the surface exists isAvailable is false, and the surface callback calls this
        // again later.
        if (camera == null || previewing || !preview.isAvailable()) {
            return;
        }
        try {
            camera.setPreviewTexture(preview.getSurfaceTexture());
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            Log.e(TAG, "startPreview: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        try {
            // stopPreview is guarded so that release still runs if it throws.
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopPreview: " + e.getMessage());
        }
        camera.release();
        camera = null;
        // Resetting the flags lets the reopened camera start its preview and take a shot.
        previewing = false;
        taking = false;
    }

    private void focus() {
        if (camera == null || !previewing || taking) {
            return;
        }
        try {
            // A null callback starts focusing and ignores the outcome.
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            Log.e(TAG, "autoFocus: " + e.getMessage());
        }
    }

    private void takePicture() {
        if (taking) {
            return;
        }
        if (camera == null) {
            Toast.makeText(this, R.string.text_scanner_error_picture, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before takePicture, so a second tap during the call returns early.
        taking = true;
        try {
            // Stops a focus run started by focus() before the shot.
            camera.cancelAutoFocus();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    taking = false;
                    // The preview stops with the shot.
                    previewing = false;
                    onPicture(data);
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture: " + e.getMessage());
            taking = false;
            Toast.makeText(this, R.string.text_scanner_error_picture, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the shot upright as this side's file and opens its preview. A camera that gave no
     * image leaves the file as it is; with no usable file the camera shoots again.
     */
    private void onPicture(byte[] data) {
        String path = Utils.getPath(fileName(), this);
        // null or empty data leaves any existing file alone; after a retake that file was deleted,
        // so the check below fails.
        if (data != null && data.length > 0) {
            savePicture(data, path);
        }
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            Toast.makeText(this, R.string.text_scanner_error_picture, Toast.LENGTH_SHORT).show();
            // The shot stopped the preview and previewing is false, so this restarts it for
            // another try.
            startPreview();
            return;
        }
        picturesArray[slot] = path;
        Intent intent = new Intent(this, isSelfie() ? ActivityShowPicturePreviewSelfie.class
                : ActivityShowPicturePreviewCard.class);
        intent.putExtra("type", type);
        intent.putExtra("path", path);
        // "reverso" is true only for the back side of the card.
        intent.putExtra("reverso", slot == SLOT_BACK);
        // Set before the preview opens, so the onStop it causes does not close this screen.
        waitingPreview = true;
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    private void savePicture(byte[] data, String path) {
        byte[] bytes = data;
        // With rotation 0 the camera bytes are written unchanged; otherwise they are decoded,
        // rotated and re-encoded.
        int rotation = CameraBaseActivty.imageRotation(this, frontCamera, sensorOrientation);
        if (rotation != 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // If decoding fails, the original bytes are written without rotation.
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                upright.compress(Bitmap.CompressFormat.JPEG, 90, buffer);
                bytes = buffer.toByteArray();
                // createBitmap may return the source itself, so upright is recycled only when it
                // is a separate bitmap.
                if (upright != bitmap) {
                    upright.recycle();
                }
                bitmap.recycle();
            }
        }
        FileOutputStream out = null;
        try {
            // FileOutputStream replaces any existing file; on a write failure the file may be
            // empty, which onPicture's size check catches.
            out = new FileOutputStream(path);
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "savePicture: " + e.getMessage());
        } finally {
            // Closes the stream even after a failed write; a failed close is only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "savePicture: " + e.getMessage());
                }
            }
        }
    }

    // endregion
}
