/*
 * Builds one list row per signer, showing the name and either a ready mark or a sign button
 * depending on the signer's status. Tapping the button starts PrivacyNotActivity with that signer
 * and the shared document as extras. Each call inflates a new row and rebinds the view fields to
 * it.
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

import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.ui.activities.PrivacyNotActivity;
import com.valvitix.fad3.utils.Fonts;

import java.util.List;

public class SignsCheckAdapter extends ArrayAdapter {
    private Document document;
    private Activity activity;
    private List<Signer> values;
    private LinearLayout toSign;
    private TextView nameSigner;
    private TextView Sign;
    private ImageView ready;

    public SignsCheckAdapter(Activity activity, List<Signer> values, Document document) {

        super(activity, -1, values);
        this.values = values;
        this.activity = activity;
        this.document = document;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.adapter_signscheck, parent, false);
        nameSigner = rowView.findViewById(R.id.nameSigner);
        nameSigner.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));
        nameSigner.setText(values.get(position).getName());

        Sign = rowView.findViewById(R.id.Sign);
        Sign.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));
        toSign = rowView.findViewById(R.id.toSign);

        // The listener is attached on every row, but it can only be tapped where the button stays
        // visible, that is, for signers whose status is false.
        toSign.setOnClickListener(view -> {
            Intent intent = new Intent(activity, PrivacyNotActivity.class);
            intent.putExtra("Signer", values.get(position));
            intent.putExtra("Document", document);
            activity.startActivity(intent);
        });
        ready = rowView.findViewById(R.id.ready);

        // A true status marks the signer as done, and the ready image replaces the button. Both
        // branches set both views, so the row's look comes from the status alone.
        if (values.get(position).getStatus()) {
            ready.setVisibility(View.VISIBLE);
            toSign.setVisibility(View.GONE);
        }else{
            ready.setVisibility(View.GONE);
            toSign.setVisibility(View.VISIBLE);
        }


        return rowView;
    }
}
