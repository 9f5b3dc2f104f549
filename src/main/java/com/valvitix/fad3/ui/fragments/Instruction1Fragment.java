/*
 * Renders one page of a step-by-step instruction sequence, choosing its text, picture and buttons
 * from the page position and the acceptance-video flag. The host sets padre, position and the flag
 * through the setters before the view is created, because onCreateView reads all three once and
 * does not read them again. With the flag off there are six pages (positions 0 to 5); with it on
 * there are five (0 to 4), dropping the page that uses instr4 and inst_03. Only the last page
 * shows the start button, and both that button and the skip link advance by calling
 * padre.Siguiente().
 */
package com.valvitix.fad3.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.ui.activities.InstructionsActivity;
import com.valvitix.fad3.utils.Fonts;

public class Instruction1Fragment extends Fragment {

    /**
     * Owning activity; used as the font context and as the target of every advance click, so it
     * must be set before onCreateView runs.
     */
    InstructionsActivity padre;
    int position;
    boolean acceptanceVideoRequired;

    public InstructionsActivity getPadre() {
        return padre;
    }

    public void setPadre(InstructionsActivity padre) {
        this.padre = padre;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVideoRequisition(boolean acceptanceVideoRequired){
        this.acceptanceVideoRequired = acceptanceVideoRequired;
    }

    public static Fragment newInstance(String param1, int param2) {
        Instruction1Fragment fragment = new Instruction1Fragment();
        return fragment;
    }

    public Instruction1Fragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_instruction_1, container, false);

        TextView text = root.findViewById(R.id.text);
        // Hidden by default; only the page that fills it makes it visible again.
        text.setVisibility(View.GONE);
        TextView validData = root.findViewById(R.id.validData);
        TextView txtIntruc = root.findViewById(R.id.txtIntruc);
        txtIntruc.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, padre));

        ImageView imageView = root.findViewById(R.id.imageView2);
        Button btnIniciar = root.findViewById(R.id.btnIniciar);
        LinearLayout llSkip = root.findViewById(R.id.llSkip);
        btnIniciar.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, padre));
        // The start button stays hidden except on the final page of either flow.
        btnIniciar.setVisibility(View.GONE);
        // The skip link appears only when getNumSigs() exceeds 5: a value of 6 shows it and wires
        // it to advance, while 5 hides it and clears its listener.
        if(FADApplication.getInstance().getNumSigs() > 5){
            llSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    padre.Siguiente();
                }
            });
        }else{
            llSkip.setVisibility(View.GONE);
            llSkip.setOnClickListener(null);
        }



        // This resource boolean picks the _tab text and image variants; for example, on a tablet
        // with the flag off, position 1 uses instr2_tab and inst_01_tab.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Flag off: the six-page flow. Positions outside 0 to 5 match no branch and keep the
        // layout's default text and image.
        if (!acceptanceVideoRequired) {
            if (position == 0) {
                txtIntruc.setText(R.string.instr1);
                imageView.setImageDrawable(getActivity().getResources().getDrawable(isTablet? R.drawable.ic_instrucciones_tab : R.drawable.importante));
            }else if (position == 1) {
                txtIntruc.setText(isTablet ? R.string.instr2_tab : R.string.instr2);
                imageView.setImageDrawable(getActivity().getResources().getDrawable(isTablet? R.drawable.inst_01_tab : R.drawable.inst_01));

            }else if (position == 2) {
                txtIntruc.setText(isTablet ? R.string.instr3_tab : R.string.instr3);

                imageView.setImageDrawable(getActivity().getResources().getDrawable(isTablet? R.drawable.inst_02_tab : R.drawable.inst_02));

            }
            else if (position == 3) {
                txtIntruc.setText(R.string.instr4);

                imageView.setImageDrawable(getActivity().getResources().getDrawable(isTablet? R.drawable.inst_03_tab : R.drawable.inst_03));

            }
            else if (position == 4) {
                txtIntruc.setText(R.string.instr5);

                imageView.setImageDrawable(getActivity().getResources().getDrawable(isTablet? R.drawable.inst_04_tab : R.drawable.inst_04));
                // Only this page fills and reveals the secondary text line.
                text.setText(R.string.noFaceDetected);
                text.setVisibility(View.VISIBLE);

            } else if (position == 5) {
                // The final page overrides the earlier skip setup: the link is hidden and unwired
                // even when getNumSigs() allowed it, leaving the start button as the only way
                // forward.
                btnIniciar.setVisibility(View.VISIBLE);
                llSkip.setVisibility(View.GONE);
                llSkip.setOnClickListener(null);
                txtIntruc.setText(R.string.instr6);
                imageView.setImageDrawable(getActivity().getResources().getDrawable(isTablet? R.drawable.inst_05_tab : R.drawable.inst_05));

                btnIniciar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        padre.Siguiente();
                    }
                });
            }
        } else {
            if (position == 0) {
                txtIntruc.setText(R.string.instr1);
                imageView.setImageDrawable(getActivity().getResources().getDrawable(isTablet? R.drawable.ic_instrucciones_tab : R.drawable.importante));
            }
            else if (position == 1) {
                txtIntruc.setText(isTablet ? R.string.instr2B_tab : R.string.instr2B);

                imageView.setImageDrawable(getActivity().getResources().getDrawable(isTablet? R.drawable.inst_01_tab : R.drawable.inst_01));

            }
            else if (position == 2) {
                txtIntruc.setText(isTablet ? R.string.instr3B_tab : R.string.instr3B);

                imageView.setImageDrawable(getActivity().getResources().getDrawable(isTablet? R.drawable.inst_02_tab : R.drawable.inst_02));

            }
            else if (position == 3) {
                txtIntruc.setText(R.string.instr5);
                imageView.setImageDrawable(getActivity().getResources().getDrawable(isTablet? R.drawable.inst_04_tab : R.drawable.inst_04));
                text.setText(R.string.noFaceDetected);
                text.setVisibility(View.VISIBLE);

            }
            else if (position == 4) {
                btnIniciar.setVisibility(View.VISIBLE);
                llSkip.setVisibility(View.GONE);
                llSkip.setOnClickListener(null);
                txtIntruc.setText(R.string.instr6);
                imageView.setImageDrawable(getActivity().getResources().getDrawable(isTablet? R.drawable.inst_05_tab : R.drawable.inst_05));

                btnIniciar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        padre.Siguiente();
                    }
                });
            }
        }

        return root;
    }
}
