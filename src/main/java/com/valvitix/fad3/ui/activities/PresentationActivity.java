/*
 * Shows an informational presentation screen and tells its caller how it was left. Fonts and texts
 * are applied to the views in onCreate. The "more" layout opens AboutActivity, the qr_sign layout
 * finishes with result 0, and the back key finishes with result 1, so the caller can tell the two
 * exits apart.
 */
package com.valvitix.fad3.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.utils.Fonts;

public class PresentationActivity extends BaseActivity {

	/**
	 * Self reference so the qr_sign click lambda can finish this activity.
	 */
	PresentationActivity ac;
	TextView title;
	TextView ver;
	TextView info;
	TextView qrs;
	TextView qr;
	TextView moreT;
	LinearLayout qrFirma;
	LinearLayout more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ac = this;
		title = findViewById(R.id.title);
		title.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));
		moreT = findViewById(R.id.more_t);
		moreT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

		more = findViewById(R.id.more);
		more.setOnClickListener(view -> {
			// Clicks that cancelClick rejects are only logged, so the About screen is not opened
			// for them.
			if(cancelClick()){Log.i(TAG, "Click canceled"); return;}
			startActivity(new Intent(context, AboutActivity.class));
		});

		info = findViewById(R.id.info);
		info.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));
		info.setText(R.string.presentation_info);

		ver = findViewById(R.id.ver);
		ver.setTypeface(Fonts.get(Fonts.PROXIMA_BOLD, context));
		ver.setText(getString(R.string.presentation_ver));

		qr = findViewById(R.id.qr);
		qr.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));
		qrs = findViewById(R.id.qrs);
		qrs.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

		qrFirma = findViewById(R.id.qr_sign);

		qrFirma.setOnClickListener(view -> {
			if(cancelClick()){Log.i(TAG, "Click canceled"); return;}
			setResult(0);
			ac.finish();
		});
	}

	@Override
	public void onBackPressed() {
		// Result 1, unlike the 0 set by the qr_sign click, marks that the screen was left with the
		// back key.
		setResult(1);
		context.finish();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_presentation;
	}
}
