/*
 * Previews a just-captured picture and lets the user retake it or continue, reporting the outcome
 * to OpenNoteScannerActivity through result codes. The type and path extras decide the layout:
 * INE/IFE types show front and back thumbnails, other types hide them, and a TYPE_CAM picture also
 * shows its NFIQ score, which gates the continue button. onCreate runs showPicture before initUI
 * because initUI reads the score that showPicture stores. Continue on a selfie runs
 * VerifyFacesTask, which compares the selfie with the stored ID photo in the background and
 * records the outcome on the Signer singleton before finishing. Backing out, or the app going to
 * the background, finishes with PICTURE_ERROR.
 */
package com.valvitix.fad3.ui.activities.acceptance_face;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.activities.camera.opencv.OpenNoteScannerActivity;
import com.valvitix.fad3.ui.activities.camera.opencv.helpers.Utils;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.utils.FaceUtility;
import com.valvitix.fad3.utils.Foreground;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ActivityShowPicturePreviewCard extends BaseActivity implements View.OnClickListener, Foreground.Listener {

	private int typeDocument;
	private String path;
	private ImageView imageTemp;
	private LinearLayout buttonRT;
	private CheckBox mCheck;
	private Button continueButton;
	private Dialog dialog;

	private LinearLayout viewAnverso;
	private LinearLayout viewReverso;

	private ImageView ineAnversoImageView;
	private ImageView ineReversoImageView;

	private TextView txvReverso;

	private boolean reverso;

	private LinearLayout btnTakeReverse;

    /**
     * Type code for a selfie, compared alongside the scanner's type constants against the type
     * extra.
     */
    public static final int TYPE_SELFIE = 4;

    /**
     * Quality score from the nfiq extra, read only for TYPE_CAM pictures; it stays 0 for every
     * other type.
     */
    private int nfiq;

    private TextView textViewNFIQ;

    private View mWaitSpinner;
    private boolean wait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers for app foreground and background callbacks, so onBecameBackground can end
		// this preview with an error result.
		Foreground.get().addListener(this);

		configProgressBar(context);

		imageTemp = findViewById(R.id.imageView);
		buttonRT = findViewById(R.id.button_rt);
		buttonRT.setOnClickListener(this);
		hideToolBar(context);

		typeDocument = getIntent().getExtras().getInt("type");
		path = getIntent().getExtras().getString("path");

		reverso = getIntent().getExtras().getBoolean("reverso" , false);

		mCheck = findViewById(R.id.mCheck);
		continueButton = findViewById(R.id.continueButton);
		continueButton.setOnClickListener(this);
		// Starts disabled; only initCheck enables it, and initUI decides whether that happens.
		continueButton.setEnabled(false);

		// For the two INE/IFE types the layout's own label stays here; initUI switches it to
		// continueT when the back side is shown.
		if (typeDocument != OpenNoteScannerActivity.IFE_TYPE_B && typeDocument != OpenNoteScannerActivity.INE_IFE_TYPE)
            continueButton.setText(R.string.next);

		ineAnversoImageView = findViewById(R.id.ine_anverso);
		ineReversoImageView = findViewById(R.id.ine_reverso);

		txvReverso = findViewById(R.id.txv_reverse_two);

		viewAnverso = findViewById(R.id.viewAnverso);
		viewReverso = findViewById(R.id.viewReverso);

		btnTakeReverse = findViewById(R.id.btn_take_reverse);
		btnTakeReverse.setOnClickListener(this);

        textViewNFIQ = findViewById(R.id.textViewNFIQ);

		showPicture();
		initUI();

	}

	private void showPicture() {
		File imgFile    = new  File(path);
		// A missing file only sets PICTURE_ERROR as the pending result without finishing; a later
		// setResult in onClick or onBackPressed replaces it.
		if(imgFile.exists()){

		    if (typeDocument == OpenNoteScannerActivity.INE_IFE_TYPE || typeDocument == OpenNoteScannerActivity.IFE_TYPE_B || typeDocument == TYPE_SELFIE) {

                // NO_CACHE makes Picasso skip its memory cache on both read and write, so a file
                // rewritten at the same path is decoded again rather than served from memory.
                Picasso.with(this).load(imgFile).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageTemp);
            }else if(typeDocument == OpenNoteScannerActivity.CD_TYPE_A){

				Picasso.with(this).load(imgFile).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageTemp);

            }else if(typeDocument == OpenNoteScannerActivity.TYPE_CAM){

		        textViewNFIQ.setVisibility(View.VISIBLE);
                // Example: an nfiq extra of 3 shows NFIQ: 3 and lets initUI enable continue; 0,
                // which getInt also returns when the extra is absent, or 6 keeps it disabled.
                nfiq = getIntent().getExtras().getInt("nfiq");
                textViewNFIQ.setText("NFIQ: " + String.valueOf(nfiq));

                // Only NFIQ scores 1 to 5 may continue
                if (nfiq > 0 && nfiq < 6) {

                }else
                    continueButton.setEnabled(false);

                Picasso.with(this).load(imgFile).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageTemp);

            }

		}else{
			setResult(OpenNoteScannerActivity.PICTURE_ERROR);
		}
	}

	private void initUI() {

		if (typeDocument == OpenNoteScannerActivity.INE_IFE_TYPE || typeDocument == OpenNoteScannerActivity.IFE_TYPE_B) {
			initCheck();
			// Front side: the back thumbnail is dimmed, only the front retake button is shown, and
			// the new picture fills the front thumbnail.
			if (!reverso) {

				ineAnversoImageView.setImageResource(R.drawable.ine_anverso_on);
				ineReversoImageView.setImageResource(R.drawable.ine_reverso_off);

				txvReverso.setTextColor(ContextCompat.getColor(context, R.color.opacity_text));

				btnTakeReverse.setVisibility(View.INVISIBLE);

				buttonRT.setVisibility(View.VISIBLE);

                File imgFile    = new  File(path);
                if(imgFile.exists()) {
                    Picasso.with(this).load(imgFile).memoryPolicy(MemoryPolicy.NO_CACHE).into(ineAnversoImageView);
                }

			} else {

                // Back side: the front thumbnail is reloaded from picturesArray[0], so the front
                // capture must already be stored there before the back preview opens.
                File anversoF = new File(OpenNoteScannerActivity.picturesArray[0]);
                Picasso.with(this).load(anversoF).memoryPolicy(MemoryPolicy.NO_CACHE).into(ineAnversoImageView);

				ineReversoImageView.setImageResource(R.drawable.reverso_on);

				txvReverso.setTextColor(ContextCompat.getColor(context, R.color.white));

                File imgFile    = new  File(path);
                if(imgFile.exists()) {
                    Picasso.with(this).load(imgFile).memoryPolicy(MemoryPolicy.NO_CACHE).into(ineReversoImageView);
            	}

				btnTakeReverse.setVisibility(View.VISIBLE);
				buttonRT.setVisibility(View.INVISIBLE);

				continueButton.setText(R.string.continueT);

			}
		} else {
			if (typeDocument == OpenNoteScannerActivity.CD_TYPE_A || typeDocument == TYPE_SELFIE || typeDocument == OpenNoteScannerActivity.TYPE_CAM) {
			    // A TYPE_CAM picture keeps continue disabled unless showPicture read an NFIQ score of 1 to 5.
			    if (typeDocument != OpenNoteScannerActivity.TYPE_CAM || (nfiq > 0 && nfiq < 6))
			        initCheck();
				viewAnverso.setVisibility(View.GONE);
				viewReverso.setVisibility(View.GONE);
			}
		}

	}

	private void initCheck() {
		continueButton.setEnabled(true);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_show_preview_card;
	}

	@Override
	public void onClick(View v) {
		int idv = v.getId();
		// Both retake buttons return the same PICTURE_RT code, with nothing in the result telling
		// front from back.
		if(idv == buttonRT.getId() || idv == btnTakeReverse.getId()){
			setResult(OpenNoteScannerActivity.PICTURE_RT);
			finish();
		} else if(idv == continueButton.getId()){

			if (typeDocument == OpenNoteScannerActivity.INE_IFE_TYPE || typeDocument == OpenNoteScannerActivity.IFE_TYPE_B){
				setResult(OpenNoteScannerActivity.PICTURE_OK);
				finish();
			}else if(typeDocument == OpenNoteScannerActivity.CD_TYPE_A){
				setResult(OpenNoteScannerActivity.PICTURE_OK);
				finish();
            } else if (typeDocument == TYPE_SELFIE) {
                Signer.getInstance().setFacePhoto(path);
                new VerifyFacesTask().execute();
            } else if (typeDocument == OpenNoteScannerActivity.TYPE_CAM) {
                setResult(OpenNoteScannerActivity.PICTURE_OK);
                finish();
            }

		}
	}

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		hideToolBar(context);
	}

	@Override
	public void onBackPressed() {
        Messages.customMessageAD(getString(R.string.text_alert_cancel_process), getString(R.string.accept), getString(R.string.cancel), this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a TYPE_CAM capture file is deleted on cancel; files of the other types stay
                // on disk.
                if (typeDocument == OpenNoteScannerActivity.TYPE_CAM) {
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
		// Going to the background ends the preview with PICTURE_ERROR, whatever type of picture is
		// shown.
		setResult(OpenNoteScannerActivity.PICTURE_ERROR);
		context.finish();
    }

    /**
     * Compares the selfie with the ID photo off the UI thread; its fields carry either the result
     * or the caught exception to onPostExecute.
     */
    class VerifyFacesTask extends AsyncTask<Void, Void, Void> {

        FaceUtility.VerifyFaceResultDto verifyFaceResultDto;
        Exception exception;

        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("");
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Both paths come from the Signer singleton: the selfie set in onClick and the
                // photo stored on its INE record.
                String pathImageTorsoPortrait = Signer.getInstance().getFacePhoto();
                String pathImagePortrait = Signer.getInstance().getIne().getPathPhoto();

                Utils.compressImage(pathImageTorsoPortrait);

                Bitmap bitmapTorsoPortrait = BitmapFactory.decodeFile(pathImageTorsoPortrait);
                Bitmap bitmapPortrait = BitmapFactory.decodeFile(pathImagePortrait);

                verifyFaceResultDto = FaceUtility.compareFaces(bitmapPortrait, bitmapTorsoPortrait, ActivityShowPicturePreviewCard.this);

            } catch (Exception e) {
                // Any exception is kept rather than thrown, which sends onPostExecute to its last
                // branch.
                exception = new Exception("Error: " + e.getLocalizedMessage());
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideDialog();

            // Success needs no exception, a result and no failure text. Confidence is treated as a
            // fraction: 0.42 gives 42.0, at least 40, so the photo is marked valid, while 0.35
            // gives 35.0 and is marked invalid; both still finish with PICTURE_OK.
            if (exception == null && verifyFaceResultDto != null && verifyFaceResultDto.getFailure() == null) {
                if ((verifyFaceResultDto.getConfidence()*100.0) >= 40.0)
                    Signer.getInstance().setFacePhotoValid(true);
                else
                    Signer.getInstance().setFacePhotoValid(false);

                Signer.getInstance().setConfidence(String.valueOf(verifyFaceResultDto.getConfidence()));
                Signer.getInstance().setAcceptanceFace(true);
                setResult(OpenNoteScannerActivity.PICTURE_OK);
                context.finish();

            } else if (exception == null && verifyFaceResultDto.getFailure().length() > 0) {
                // A failure text from the comparison is shown and the screen stays open, so the
                // user can press continue again.
                showToast(context, verifyFaceResultDto.getFailure());

            } else {
                // An exception, or an empty failure text, falls through to a fixed message saying
                // an internet connection is needed.
                showToast(context, "Es necesaria una conexi\u00f3n a internet.");
            }
        }
    }
}
