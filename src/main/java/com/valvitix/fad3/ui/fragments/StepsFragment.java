/*
 * Shows the numbered list of capture steps and, on continue, swaps in InstructionsIneFragment on
 * the back stack. The document comes from the application singleton in onCreate, which runs before
 * onCreateView, so initView can rely on it. When the document reports no acceptance video, step 5
 * is hidden and step 6 takes the step 5 text, so the visible numbering has no gap.
 */
package com.valvitix.fad3.ui.fragments;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.databinding.FragmentStepsBinding;
import com.valvitix.fad3.mappings.Document;

public class StepsFragment extends Fragment {

    protected static final String TAG = InstructionsIneFragment.class.getSimpleName();
    private FragmentStepsBinding binding;
    protected long mLastClickTime = 0;

    private Document document;

    public static StepsFragment newInstance() {
        Bundle args = new Bundle();
        StepsFragment fragment = new StepsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This keeps the same instance, and with it the document field, across configuration
        // changes.
        setRetainInstance(true);
        getArguments();
        document = FADApplication.getInstance().getDocument();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_steps, container, false);

        initView();

        return binding.getRoot();
    }

    private void initView(){
        if ( document.isAcceptNotVideoRequisiton()) {
            binding.textStep5.setVisibility(View.GONE);

            // Data binding leaves frameText5 null in layout variants that lack that view; those
            // variants hide point5 instead.
            if(binding.frameText5 != null){
                binding.frameText5.setVisibility(View.GONE);
            }else{
                binding.point5.setVisibility(View.GONE);
            }
            binding.contentStep5.setVisibility(View.GONE);
            binding.textStep6.setText(getContext().getString(R.string.txt_step_5));
        }

        // This uses the same one-second tap filter as the next screen. The transaction is added to
        // the back stack so that Back returns here.
        binding.btnContinue.setOnClickListener(view -> {
            if (cancelClick()) {
                Log.i(TAG, "Click canceled");
            } else {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container_instruccions, InstructionsIneFragment.newInstance(), "");
                ft.addToBackStack("");
                ft.commit();
            }
        });
    }

    protected boolean cancelClick() {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // The time is recorded even when the tap is rejected, so repeated quick taps stay rejected
        // until a full second passes between two of them.
        mLastClickTime = currentClickTime;
        Log.i(TAG, "" + elapsedTime);
        return (elapsedTime <= 1000);
    }
}
