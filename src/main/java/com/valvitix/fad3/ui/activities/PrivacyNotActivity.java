/*
 * Shows the privacy notice for the current document and lets the flow go on only after explicit
 * consent. Checking the consent row arms the Next button. Next runs GetTypeProcess, which asks the
 * database in the background whether the current signer's step needs a picture, then opens
 * InstructionsIneActivity or ShowDocumentActivity and finishes. The cancel label and the back key
 * both show the same cancel-process alert. Until that navigation happens, the pause flag makes any
 * onPause redirect to HistoryActivity.
 */
package com.valvitix.fad3.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.utils.Fonts;

public class PrivacyNotActivity extends BaseActivity {
	private boolean consentChecked = false;
	private RelativeLayout checkContinue;
	private TextView checkContinueText;
	private TextView privacyHeader;
	private TextView privacyDate;
	private TextView privacyNoticeT;
	private TextView cancel;
	private TextView next;
	private TextView privacyTitle;
	private Document document;
	/**
	 * Stays true until GetTypeProcess has started the next screen. While it is true, leaving this
	 * screen in any other way sends the user to HistoryActivity.
	 */
	private boolean pause = true;
	private Activity ac;
	private ImageView checkContinueImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		ac = this;

		imageViewLogo = findViewById(R.id.imageView);
		loadLogo(FADApplication.getInstance().getDocument().getId(), imageViewLogo);

		// Kept so the background task reads the same document's id.
		document = FADApplication.getInstance().getDocument();
		cancel = findViewById(R.id.lblAceptar);
		cancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
		// Same alert as onBackPressed, with accept and cancel labels.
		cancel.setOnClickListener(view -> Messages.messageAD("", getString(R.string.text_alert_cancel_process), getString(R.string.accept), getString(R.string.cancel), ac));

		next = findViewById(R.id.next);
		next.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_REGULAR, context));

		privacyHeader = findViewById(R.id.privacyHeader);
		privacyDate = findViewById(R.id.privacyDate);
		privacyTitle = findViewById(R.id.privacyTitle);
		privacyTitle.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));
		privacyNoticeT = findViewById(R.id.privacyNoticeT);
		privacyNoticeT.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_LIGHT, context));
		// These string resources hold HTML markup, which Html.fromHtml renders.
		privacyHeader.setText(Html.fromHtml(getString(R.string.text_privacity_title)));
		privacyDate.setText(Html.fromHtml(getString(R.string.text_privacity_update)));
		privacyNoticeT.setText(Html.fromHtml(getString(R.string.text_privacity)));

		checkContinueImage = findViewById(R.id.checkContinueImage);
		checkContinueText = findViewById(R.id.checkContinueText);
		checkContinueText.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

		checkContinue = findViewById(R.id.checkContinue);

		// Toggles consent. Next has no listener until the first check, and unchecking swaps in a
		// no-op listener, so Next only works while consentChecked is true.
		checkContinue.setOnClickListener(view -> {
			if(cancelClick()){Log.i(TAG, "Click canceled"); return;}
			if (consentChecked) {
				consentChecked = false;
				// Returns to the unchecked drawable and the disabled background.
				checkContinueImage.setImageDrawable(ac.getResources().getDrawable(R.drawable.check));
				next.setBackgroundResource(R.drawable.rounded_disable);
				next.setOnClickListener(view1 -> {});
			} else {
				consentChecked = true;
				checkContinueImage.setImageDrawable(ac.getResources().getDrawable(R.drawable.icono_checkacepto));
				next.setBackgroundResource(R.drawable.rounded_enable);

				next.setOnClickListener(view1 -> {
					// Disabled so repeated taps cannot start a second task while one runs;
					// onPostExecute enables it again.
					next.setEnabled(false);
					new GetTypeProcess().execute();
				});
			}

		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (pause) {
			Intent intent = new Intent(ac, HistoryActivity.class);
			// CLEAR_TOP reuses an existing HistoryActivity in the task and removes the activities
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ac.startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		Messages.messageAD("", getString(R.string.text_alert_cancel_process), getString(R.string.accept), getString(R.string.cancel), ac);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_privacynotice;
	}
	/**
	 * Looks up on a background thread whether the document needs a picture from the current
	 * signer, then picks the next screen on the main thread.
	 */
	private class GetTypeProcess extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... voids) {
			return SingletonFADDB.getInstance(context).getFADDBHelper().isPictureBoolean(document.getId(), FADApplication.getInstance().getCurrentSigner().getId());
		}

		@Override
		protected void onPostExecute(Boolean isPicture) {
			super.onPostExecute(isPicture);
			Intent intent;
			if (isPicture) intent = new Intent(ac, InstructionsIneActivity.class);
			else intent = new Intent(ac, ShowDocumentActivity.class);
			next.setEnabled(true);
			startActivity(intent);
			ac.finish();
			// Cleared here so the onPause caused by this navigation does not also redirect to
			// HistoryActivity.
			pause = false;
		}
	}
}
