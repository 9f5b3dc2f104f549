/*
 * List adapter for Document rows that inflates the adapter_actualdocuments layout for each
 * position.
 */
package com.valvitix.fad3.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Document;

import java.util.List;

public class ActualDocumentsAdapter extends ArrayAdapter {
    private Activity ac;
    private List<Document> values;

    public ActualDocumentsAdapter(Activity ac, List<Document> values) {
        super(ac, -1, values);
        this.values = values;
        this.ac = ac;
    }


    /**
     * Inflates a new row on every call and ignores convertView and position. It binds no document
     * data, so each row shows the layout's own content; the values list only sets the item count
     * through the superclass.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) ac.getSystemService(ac.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.adapter_actualdocuments, parent, false);

        return rowView;
    }
}
