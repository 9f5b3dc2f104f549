package com.valvitix.fad3.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.ui.activities.acceptance_face.ActivityShowPicturePreviewSelfie;
import com.valvitix.fad3.ui.activities.camera.opencv.OpenNoteScannerActivity;
import com.valvitix.fad3.utils.Fonts;

/**
 * Screen shown before the selfie. Continue opens the scanner in selfie mode; the scanner answers
 * the host activity, which closes on RESULT_CODE_CANCEL.
 */
public class TakeSelfieIntruccionsFragment extends Fragment {

    protected static final String TAG = "TakeSelfieIntruccions";
    /**
     * Result the scanner gives after the selfie run, whether it went on to the document or was
     * cancelled: either way InstruccionsCustomActivity closes.
     */
    public static final int RESULT_CODE_CANCEL = 111;
    protected long mLastClickTime = 0;

    public static TakeSelfieIntruccionsFragment newInstance() {
        Bundle args = new Bundle();
        TakeSelfieIntruccionsFragment fragment = new TakeSelfieIntruccionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_take_selfie_intruccions, container, false);

        TextView textSelfie = root.findViewById(R.id.text_selfie);
        textSelfie.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, getActivity()));

        Button btnContinue = root.findViewById(R.id.btn_continue);
        btnContinue.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, getActivity()));
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelClick()) {
                    Log.i(TAG, "Click canceled");
                } else {
                    Intent intent = new Intent(getActivity(), OpenNoteScannerActivity.class);
                    intent.putExtra("type", ActivityShowPicturePreviewSelfie.TYPE_SELFIE);
                    // Started from the activity: its onActivityResult reads the result code.
                    getActivity().startActivityForResult(intent, 0);
                }
            }
        });
        return root;
    }

    /**
     * Debounce: true when called within 1000 ms of the previous call; the time is always recorded.
     */
    protected boolean cancelClick() {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        mLastClickTime = currentClickTime;
        Log.i(TAG, "" + elapsedTime);
        return (elapsedTime <= 1000);
    }
}
