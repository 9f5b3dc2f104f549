/*
 * Builds one list row per signer of a document. The row's look depends on the signer's completion
 * status, order and signed flag, together with the document's current version and dashboard
 * status. Each row shows as signed, as a delivery problem, as the signer's turn, or as waiting.
 * Problem rows open ResendDataActivity with the signer, the document and a Send code, and the turn
 * row hands the tap to the OnSignerClickListener after device checks. The view fields are
 * overwritten on each getView call, so they always refer to the last row built.
 */
package com.valvitix.fad3.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.services.PhoneStateReceiver;
import com.valvitix.fad3.ui.activities.ResendDataActivity;
import com.valvitix.fad3.ui.activities.listeners.OnSignerClickListener;
import com.valvitix.fad3.utils.Fonts;
import com.valvitix.fad3.utils.Utils;
import com.valvitix.fad3.utils.ValidationsUtils;

import java.io.Serializable;
import java.util.List;

public class SignertoSignAdapter extends ArrayAdapter {
    private Document document;
    private Activity activity;
    private List<Signer> values;
    private LinearLayout goSign;
    private ImageView imageNext;
    private TextView nameSigner;
    private TextView textStatus;
    private View viewTurn;
    private OnSignerClickListener onSignerClickListener;

    public SignertoSignAdapter(Activity activity, List<Signer> values, Document document, OnSignerClickListener onSignerClickListener) {
        // -1 is passed as the row layout id. Because getView below inflates its own layout, the
        // base class never builds rows from that id.
        super(activity, -1, values);
        this.values = values;
        this.document = document;
        this.activity = activity;
        this.onSignerClickListener = onSignerClickListener;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so no row carries
        // state over from another signer.
        View rowView = inflater.inflate(R.layout.adapter_signertosign, parent, false);
        goSign = rowView.findViewById(R.id.goSign);
        imageNext = rowView.findViewById(R.id.imageNext);
        nameSigner = rowView.findViewById(R.id.nameSigner);
        textStatus = rowView.findViewById(R.id.textStatus);
        viewTurn =  rowView.findViewById(R.id.viewTurn);
        textStatus.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, activity));
        nameSigner.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, activity));
        nameSigner.setText(values.get(position).getName());

        int currentVersion = document.getCurrentVersion();

        // These neutral defaults stay on any row that no branch below overrides, such as a status
        // that matches none of the tested codes.
        goSign.setBackgroundResource(0);
        viewTurn.setVisibility(View.GONE);
        textStatus.setText("");

        // This test runs first, so it wins over every status code. A signer whose order is at or
        // below the document's current version counts as signed whatever its status; for example,
        // order 2 with current version 2 shows the check mark. Status "0", or signed with status
        // "-1", also count as signed, and these rows get no click handler.
        if (values.get(position).getStatusCompleted().equals("0") || values.get(position).getOrder() <= document.getCurrentVersion() || (values.get(position).isSigned() && values.get(position).getStatusCompleted().equals("-1"))) {
            goSign.setOnClickListener(null);
            imageNext.setImageDrawable(activity.getDrawable(R.drawable.check_verde));
            textStatus.setText(R.string.signed_text);

        } else {
            // Statuses "1", "2", "3" and "4" build the same resend row. They differ only in the
            // Send extra, which passes the code on to ResendDataActivity.
            if (values.get(position).getStatusCompleted().equals("1")) {
                goSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ResendDataActivity.class);
                        intent.putExtra("Signer", (Serializable) values.get(position));
                        intent.putExtra("Document", document);
                        intent.putExtra("Send", "1");
                        activity.startActivity(intent);
                    }
                });
                imageNext.setImageDrawable(activity.getResources().getDrawable(R.drawable.errorenvio));
                nameSigner.setTextColor(activity.getResources().getColor(R.color.black));
            } else if (values.get(position).getStatusCompleted().equals("2")) {
                goSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ResendDataActivity.class);
                        intent.putExtra("Signer", (Serializable) values.get(position));
                        intent.putExtra("Document", document);
                        intent.putExtra("Send", "2");
                        activity.startActivity(intent);

                    }
                });
                imageNext.setImageDrawable(activity.getResources().getDrawable(R.drawable.errorenvio));
                nameSigner.setTextColor(activity.getResources().getColor(R.color.black));
            } else if (values.get(position).getStatusCompleted().equals("3") || values.get(position).isSigned()) {
                goSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ResendDataActivity.class);
                        intent.putExtra("Signer", (Serializable) values.get(position));
                        intent.putExtra("Document", document);
                        intent.putExtra("Send", "3");
                        activity.startActivity(intent);

                    }
                });
                imageNext.setImageDrawable(activity.getResources().getDrawable(R.drawable.errorenvio));
                nameSigner.setTextColor(activity.getResources().getColor(R.color.black));
            } else if ( values.get(position).getStatusCompleted().equals("4")) {
                goSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ResendDataActivity.class);
                        intent.putExtra("Signer", (Serializable) values.get(position));
                        intent.putExtra("Document", document);
                        intent.putExtra("Send", "4");
                        activity.startActivity(intent);

                    }
                });
                imageNext.setImageDrawable(activity.getDrawable(R.drawable.errorenvio));
                nameSigner.setTextColor(activity.getResources().getColor(R.color.black));
            } else if(values.get(position).getStatusCompleted().equals("-1") && currentVersion == values.get(position).getOrder() - 1 && document.getStatusDashboard().equalsIgnoreCase("turno")){
                    goSign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap goes ahead only when there is enough RAM, no phone call is
                            // in progress (PhoneStateReceiver's static flag) and location is
                            // enabled. Otherwise a toast gives the reason, and the call warning
                            // takes precedence over the memory warning.
                            if (ValidationsUtils.isRAMValid(activity) && !PhoneStateReceiver.isCalling) {
                                if (Utils.isLocationEnabled(activity)) {
                                    onSignerClickListener.onSignerClickListener(document, values.get(position), position);
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.text_gps_error), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (PhoneStateReceiver.isCalling) {
                                    Toast.makeText(activity, R.string.warning_calling, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(activity, R.string.memory_warning, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                    // The turn row is highlighted with bold black text, a tinted background, an
                    // arrow and the visible turn marker.
                    nameSigner.setTextColor(activity.getResources().getColor(android.R.color.black));
                    textStatus.setTextColor(activity.getResources().getColor(android.R.color.black));
                    nameSigner.setTypeface(Fonts.get(Fonts.PROXIMA_BOLD, activity));
                    textStatus.setTypeface(Fonts.get(Fonts.PROXIMA_BOLD, activity));
                    goSign.setBackgroundResource(R.color.background_sign_turn);
                    imageNext.setImageDrawable(activity.getDrawable(R.drawable.arrow));
                    textStatus.setText(R.string.turn_signed_text);
                    viewTurn.setVisibility(View.VISIBLE);
            } else if(values.get(position).getStatusCompleted().equals("-1") && !(currentVersion == values.get(position).getOrder() - 1 && document.getStatusDashboard().equalsIgnoreCase("turno"))){
                goSign.setOnClickListener(null);
                imageNext.setImageDrawable(null);
                // When only the dashboard status keeps the next signer in order from their turn,
                // that signer gets a clock icon and the in-process text (for example, version 1
                // with order 2). Signers further back show blank.
                if((document.getCurrentVersion() + 1) == values.get(position).getOrder()){
                    imageNext.setImageDrawable(activity.getDrawable(R.drawable.horario));
                    textStatus.setText(R.string.process_signed_text);
                }else{
                    textStatus.setText("");
                }


            }
        }

        return rowView;
    }

}
