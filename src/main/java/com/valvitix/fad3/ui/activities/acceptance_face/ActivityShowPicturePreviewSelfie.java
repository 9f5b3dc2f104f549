/*
 * Previews one captured image and reports the outcome to the launching activity through setResult
 * codes from OpenNoteScannerActivity. The launching intent supplies the capture type, the image
 * path, a reverso flag and, for TYPE_CAM, an NFIQ value; onCreate reads these before showPicture
 * and initUI, which both branch on the type. INE_IFE_TYPE, IFE_TYPE_B, CD_TYPE_A and TYPE_CAM
 * captures return PICTURE_OK on continue, PICTURE_RT on retake and PICTURE_ERROR on a confirmed
 * back press or on going to the background. A TYPE_SELFIE capture instead runs compareFaces at
 * once: it fetches an access token, uploads an encrypted tar of the selfie and the photo held by
 * Signer.getInstance().getIne(), and records the verdict in isValidationSuccesfull and the Signer
 * singleton, which the continue button then acts on.
 */
package com.valvitix.fad3.ui.activities.acceptance_face;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.api.ApiUtils;
import com.valvitix.fad3.api.model.AccessToken;
import com.valvitix.fad3.api.model.FaceResult;
import com.valvitix.fad3.extras.CryptManager;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.activities.ShowDocumentActivity;
import com.valvitix.fad3.ui.activities.camera.opencv.OpenNoteScannerActivity;
import com.valvitix.fad3.ui.activities.camera.opencv.helpers.Utils;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.utils.AndroidUtils;
import com.valvitix.fad3.utils.Foreground;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ActivityShowPicturePreviewSelfie extends BaseActivity implements View.OnClickListener, Foreground.Listener {

    /**
     * Type code for a selfie, held in the same typeDocument field as OpenNoteScannerActivity's
     * type constants; a caller must pass 4 as the "type" extra to get the face comparison.
     */
    public static final int TYPE_SELFIE = 4;

    private CheckBox mCheck;
    private Button continueButton, btnTryAgain;
    private ImageView imageTemp, ineAnversoImageView, ineReversoImageView;
    private LinearLayout buttonRT, viewAnverso, viewReverso;
    private Document document;
    /**
     * Capture type from the "type" extra; an unmatched value shows no image and never reaches
     * initCheck, so continue stays disabled.
     */
    private int typeDocument;
    private String path;
    /**
     * Read from the intent only for TYPE_CAM; for other types it stays 0, and initUI checks it
     * only for TYPE_CAM.
     */
    private int nfiq;
    private Dialog dialog;
    private View mWaitSpinner;
    private boolean wait;

    /**
     * True when previewing the back side; initUI then loads the earlier capture at
     * picturesArray[0] into the front thumbnail.
     */
    private boolean reverso;

    private TextView txvTitleSelfie, txvMessageValidation;
    /**
     * Written only by the compareFaces callbacks and read when continue is pressed for a selfie;
     * it stays false until a reply with a score of at least 40 arrives.
     */
    private boolean isValidationSuccesfull = false;
    private TextView textViewNFIQ;

    @Override
    public int getLayout() {
        return R.layout.activity_show_preview_selfie;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered so that onBecameBackground can end this activity with PICTURE_ERROR when the
        // app leaves the foreground.
        Foreground.get().addListener(this);
        configProgressBar(context);

        imageTemp = findViewById(R.id.imageView);
        buttonRT = findViewById(R.id.button_rt);
        buttonRT.setOnClickListener(this);
        hideToolBar(context);

        document = FADApplication.getInstance().getDocument();
        // getExtras() must be non-null, so the launching intent has to carry the type and path
        // extras; they are read here because showPicture and initUI below depend on them.
        typeDocument = getIntent().getExtras().getInt("type");
        path = getIntent().getExtras().getString("path");
        reverso = getIntent().getExtras().getBoolean("reverso", false);
        mCheck = findViewById(R.id.mCheck);

        continueButton = findViewById(R.id.continueButton);
        btnTryAgain = findViewById(R.id.btn_try_again);
        continueButton.setOnClickListener(this);
        btnTryAgain.setOnClickListener(this);
        // Disabled first so that only initCheck, called from initUI, can enable it; for a selfie
        // it is enabled before the comparison result is known.
        continueButton.setEnabled(false);
        if (typeDocument == OpenNoteScannerActivity.IFE_TYPE_B || typeDocument == OpenNoteScannerActivity.INE_IFE_TYPE){
        } else {
            continueButton.setText(R.string.next);
        }

        ineAnversoImageView = findViewById(R.id.ine_anverso);
        ineReversoImageView = findViewById(R.id.ine_reverso);
        viewAnverso = findViewById(R.id.viewAnverso);
        viewReverso = findViewById(R.id.viewReverso);

        txvTitleSelfie = findViewById(R.id.txv_title_selfie);
        txvMessageValidation = findViewById(R.id.txv_message_validation);
        textViewNFIQ = findViewById(R.id.textViewNFIQ);

        showPicture();
        initUI();
    }

    /**
     * Loads the image at path into imageTemp with Picasso's NO_CACHE memory policy, so the file is
     * decoded again instead of being taken from Picasso's memory cache. For TYPE_CAM it also shows
     * the NFIQ score; a missing file only sets PICTURE_ERROR as the result.
     */
    private void showPicture() {
        File pictureFile = new File(path);
        if (pictureFile.exists()) {
            if (typeDocument == OpenNoteScannerActivity.INE_IFE_TYPE || typeDocument == OpenNoteScannerActivity.IFE_TYPE_B || typeDocument == TYPE_SELFIE) {
                Picasso.with(this).load(pictureFile).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageTemp);
            } else if (typeDocument == OpenNoteScannerActivity.CD_TYPE_A ) {
                Picasso.with(this).load(pictureFile).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageTemp);
            } else if (typeDocument == OpenNoteScannerActivity.TYPE_CAM) {
                textViewNFIQ.setVisibility(View.VISIBLE);
                // getInt returns 0 when the nfiq extra is absent, which falls outside 1 to 5 and
                // keeps continue disabled.
                nfiq = getIntent().getExtras().getInt("nfiq");

                textViewNFIQ.setText("NFIQ: " + String.valueOf(nfiq));

                // Only NFIQ values from 1 to 5 are accepted
                if (nfiq <= 0 || nfiq >= 6) {
                    continueButton.setEnabled(false);
                }

                Picasso.with(this).load(pictureFile).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageTemp);
            }
        } else {
            setResult(OpenNoteScannerActivity.PICTURE_ERROR);
        }
    }

    /**
     * For INE_IFE_TYPE and IFE_TYPE_B it enables continue and sets the front and back thumbnails;
     * for CD_TYPE_A, TYPE_SELFIE and TYPE_CAM it hides both thumbnails.
     */
    private void initUI() {
        if (typeDocument == OpenNoteScannerActivity.INE_IFE_TYPE || typeDocument == OpenNoteScannerActivity.IFE_TYPE_B) {
            initCheck();
            if (!reverso) {
                ineAnversoImageView.setImageResource(R.drawable.ine_anverso_on);
                ineReversoImageView.setImageResource(R.drawable.ine_reverso_off);
            } else {
                // On the back-side pass the front thumbnail shows the capture at picturesArray[0],
                // and continue is relabelled with continueT.
                File file = new File(OpenNoteScannerActivity.picturesArray[0]);
                Picasso.with(this).load(file).memoryPolicy(MemoryPolicy.NO_CACHE).into(ineAnversoImageView);
                ineReversoImageView.setImageResource(R.drawable.reverso_on);
                continueButton.setText(R.string.continueT);
            }
        } else {
            if (typeDocument == OpenNoteScannerActivity.CD_TYPE_A || typeDocument == TYPE_SELFIE || typeDocument == OpenNoteScannerActivity.TYPE_CAM) {
                // A TYPE_CAM capture keeps continue disabled unless showPicture read an NFIQ value of 1 to 5.
                if (typeDocument != OpenNoteScannerActivity.TYPE_CAM || (nfiq > 0 && nfiq < 6))
                    initCheck();
                viewAnverso.setVisibility(View.GONE);
                viewReverso.setVisibility(View.GONE);
            }
        }

        // The path goes into Signer before compareFaces because getRequestBody reads the face
        // photo from Signer, not from path.
        if (typeDocument == TYPE_SELFIE) {
            Signer.getInstance().setFacePhoto(path);
            compareFaces();
        }
    }

    private void initCheck() {
        // Every supported type calls this, except a TYPE_CAM capture outside NFIQ 1 to 5, so the
        // button becomes usable as soon as the preview is set up.
        continueButton.setEnabled(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Retake returns PICTURE_RT; continue returns PICTURE_OK for every type except a selfie, whose
     * result depends on isValidationSuccesfull; try again reruns the comparison.
     */
    @Override
    public void onClick(View view) {
        int idView = view.getId();
        if (idView == buttonRT.getId()) {
            setResult(OpenNoteScannerActivity.PICTURE_RT);
            finish();
        } else if (idView == continueButton.getId()) {
            if (typeDocument == OpenNoteScannerActivity.INE_IFE_TYPE || typeDocument == OpenNoteScannerActivity.IFE_TYPE_B) {
                setResult(OpenNoteScannerActivity.PICTURE_OK);
                finish();
            } else if (typeDocument == OpenNoteScannerActivity.CD_TYPE_A) {
                setResult(OpenNoteScannerActivity.PICTURE_OK);
                finish();
            } else if (typeDocument == TYPE_SELFIE) {
                Signer.getInstance().setFacePhoto(path);

                // A validated selfie opens ShowDocumentActivity before finishing with PICTURE_OK;
                // a failed or unfinished comparison finishes with PICTURE_ERROR.
                if (isValidationSuccesfull) {
                    startActivity(new Intent(this, ShowDocumentActivity.class));
                    setResult(OpenNoteScannerActivity.PICTURE_OK);
                    finish();
                } else {
                    setResult(OpenNoteScannerActivity.PICTURE_ERROR);
                    context.finish();
                }
            } else if (typeDocument == OpenNoteScannerActivity.TYPE_CAM) {
                setResult(OpenNoteScannerActivity.PICTURE_OK);
                finish();
            }
        } else if (idView == R.id.btn_try_again) {
            compareFaces();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // hideToolBar runs again on every focus change, not only in onCreate.
        hideToolBar(context);
    }

    @Override
    public void onBackPressed() {
        // Back only asks for confirmation; no listener is passed for the cancel button, and the
        // accept listener ends the activity.
        Messages.customMessageAD(getString(R.string.text_alert_cancel_process), getString(R.string.accept), getString(R.string.cancel), this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (typeDocument == OpenNoteScannerActivity.TYPE_CAM) {
                    // Only a TYPE_CAM capture file is deleted on cancel; other types keep their
                    // file on disk.
                    new File(path).delete();
                }
                setResult(OpenNoteScannerActivity.PICTURE_ERROR);
                context.finish();
            }
        }, null);
    }

    @Override
    public void onBecameForeground() {

    }

    @Override
    public void onBecameBackground() {
        // Leaving the foreground cancels with PICTURE_ERROR whatever the type or validation state.
        setResult(OpenNoteScannerActivity.PICTURE_ERROR);
        context.finish();
    }


    /**
     * Chains two requests: a client_credentials token, then verifyFaces with that token, the
     * device UUID, the document id and the encrypted body. Results are observed on the main thread
     * so the callbacks can change views, and an exception anywhere in the chain, including while
     * getRequestBody builds the body inside flatMap, reaches onError.
     */
    private void compareFaces() {
        // Both onError and onNext call hideDialog, so each delivered outcome closes this dialog.
        showDialog("");

        ApiUtils.getApiServiceAuthorization()
                .getNewAccessToken("client_credentials")
                .flatMap(new Func1<AccessToken, Observable<Response<FaceResult>>>() {
                    @Override
                    public Observable<Response<FaceResult>> call(AccessToken data) {
                        return ApiUtils.getApiServiceCompareFaces(data.getAccessToken(), AndroidUtils.getDeviceInfo(context).getDeviceUuid())
                                .verifyFaces(document.getId(), getRequestBody());
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<FaceResult>>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();

                        // A thrown error is shown as a connection problem with try again visible;
                        // continue becomes finish and, since the flag is false, returns
                        // PICTURE_ERROR.
                        isValidationSuccesfull = false;
                        Signer.getInstance().setFacePhotoValid(false);

                        txvTitleSelfie.setVisibility(View.VISIBLE);
                        txvTitleSelfie.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_error, 0, 0, 0);
                        txvTitleSelfie.setText(R.string.title_validation_conexion);


                        txvMessageValidation.setVisibility(View.VISIBLE);
                        txvMessageValidation.setText(getString(R.string.validation_message_conexion));

                        imageTemp.setVisibility(View.GONE);
                        continueButton.setText(getString(R.string.finish));
                        continueButton.setBackground(getDrawable(R.drawable.rounded_white_line));

                        btnTryAgain.setVisibility(View.VISIBLE);

                        hideDialog();
                    }

                    @Override
                    public void onNext(Response<FaceResult> response) {

                        if (response!=null  && response.isSuccessful() && response.body() != null) {
                            // The result is scaled by 100 and compared with 40: a result of 0.45
                            // gives 45 and passes, while 0.3 gives 30 and fails.
                            float score = response.body().getFaceComparisionResult() * 100;
                            if (score>=40) {
                                isValidationSuccesfull = true;
                                Signer.getInstance().setFacePhotoValid(true);

                                txvTitleSelfie.setVisibility(View.VISIBLE);
                                txvTitleSelfie.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_on, 0, 0, 0);
                                txvTitleSelfie.setText(getString(R.string.validation_successful));

                                txvMessageValidation.setVisibility(View.GONE);

                                imageTemp.setVisibility(View.VISIBLE);
                                continueButton.setText(getString(R.string.continue_btn));

                                btnTryAgain.setVisibility(View.GONE);
                            } else {
                                isValidationSuccesfull = false;
                                Signer.getInstance().setFacePhotoValid(false);

                                txvTitleSelfie.setVisibility(View.VISIBLE);
                                txvTitleSelfie.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_error, 0, 0, 0);
                                txvTitleSelfie.setText(getString(R.string.validation_not_successful));

                                txvMessageValidation.setVisibility(View.VISIBLE);
                                txvMessageValidation.setText(getString(R.string.validation_message));

                                imageTemp.setVisibility(View.GONE);
                                continueButton.setText(getString(R.string.finish));

                                btnTryAgain.setVisibility(View.GONE);
                            }
                            continueButton.setBackground(getDrawable(R.drawable.rounded_enable));
                            // Confidence is stored unscaled, for example "0.45", and
                            // acceptanceFace is set true whenever a body arrives, whether the
                            // score passed or not.
                            Signer.getInstance().setConfidence(String.valueOf(response.body().getFaceComparisionResult()));
                            Signer.getInstance().setAcceptanceFace(true);
                        } else {
                            isValidationSuccesfull = false;
                            Signer.getInstance().setFacePhotoValid(false);

                            txvTitleSelfie.setVisibility(View.VISIBLE);
                            txvTitleSelfie.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_error, 0, 0, 0);
                            txvTitleSelfie.setText(R.string.title_validation_conexion);

                            txvMessageValidation.setVisibility(View.INVISIBLE);

                            imageTemp.setVisibility(View.GONE);
                            continueButton.setText(getString(R.string.finish));
                            continueButton.setBackground(getDrawable(R.drawable.rounded_white_line));

                            btnTryAgain.setVisibility(View.VISIBLE);
                        }

                        hideDialog();
                    }
                });
    }

    /**
     * Signer must already hold the face photo path and a non-null ine entry. The face photo path
     * is passed to Utils.compressImage first, then both files are packed with the document by
     * createTar, read into bytes and encrypted with the document's key and vector.
     */
    private RequestBody getRequestBody() {
        List<File> pictures = new ArrayList<>();

        Utils.compressImage(Signer.getInstance().getFacePhoto());

        // The selfie goes first and the ine photo second, and createTar receives them in this
        // order.
        pictures.add(new File(Signer.getInstance().getFacePhoto()));
        pictures.add(new File(Signer.getInstance().getIne().getPathPhoto()));

        byte[] bytes = CryptManager.encrypt(com.valvitix.fad3.utils.Utils.FileToBytes(com.valvitix.fad3.utils.Utils.createTar(document, pictures, context)), document.getKey(), document.getVector());
        // The encrypted bytes are sent unchanged as the request body with the
        // application/octet-stream media type.
        return RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
    }
}
