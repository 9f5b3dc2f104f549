/*
 * Shows an instructions screen whose continue button clears the three shared picture slots and
 * then opens OpenNoteScannerActivity with type INE_IFE_TYPE. Taps within one second of the
 * previous one are ignored. When the scanner returns result code 0, the flow moves on to
 * InstruccionsCustomActivity and closes the host activity; the selfie cancel code only closes the
 * host.
 */
package com.valvitix.fad3.ui.fragments;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvitix.fad3.R;
import com.valvitix.fad3.databinding.FragmentInstructionsIneBinding;
import com.valvitix.fad3.ui.activities.InstruccionsCustomActivity;
import com.valvitix.fad3.ui.activities.camera.opencv.OpenNoteScannerActivity;

public class InstructionsIneFragment extends Fragment {

    protected static final String TAG = "InstructionsIneFragment";
    private FragmentInstructionsIneBinding binding;
    /**
     * Uptime of the last tap. It starts at 0, so the first tap is compared against the device
     * uptime and normally passes.
     */
    protected long mLastClickTime = 0;

    public static InstructionsIneFragment newInstance() {
        Bundle args = new Bundle();
        InstructionsIneFragment fragment = new InstructionsIneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_instructions_ine, container, false);

        binding.btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelClick()) {
                    Log.i(TAG, "Click canceled");
                } else {
                    // picturesArray is static and shared, so slots 0 to 2 are emptied here to make
                    // this scan start with no pictures.
                    OpenNoteScannerActivity.picturesArray[0] = "";
                    OpenNoteScannerActivity.picturesArray[1] = "";
                    OpenNoteScannerActivity.picturesArray[2] = "";
                    Intent intent = new Intent(getActivity(), OpenNoteScannerActivity.class);
                    intent.putExtra("type", OpenNoteScannerActivity.INE_IFE_TYPE);
                    // Request code 0 is the value that onActivityResult matches on.
                    startActivityForResult(intent, 0);
                }
            }
        });
        return binding.getRoot();
    }

    protected boolean cancelClick() {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // The time is recorded even for rejected taps, so a burst keeps being rejected: taps at
        // 5000, 5800 and 7000 ms give gaps of 800 (ignored) and 1200 (accepted).
        mLastClickTime = currentClickTime;
        Log.i(TAG, "" + elapsedTime);
        return (elapsedTime <= 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: {
                if (resultCode == 0) {
                    startActivity(new Intent(getActivity(), InstruccionsCustomActivity.class));
                    getActivity().finish();
                } else if (resultCode == TakeSelfieIntruccionsFragment.RESULT_CODE_CANCEL) {
                    // This guards against the fragment having been detached before the result
                    // arrived.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }

        }
    }
}
