/*
 * Feeds a RecyclerView from the given document list: one platform simple_list_item_1 row per
 * document, with its text set to the document's name. The list is held by reference, so later
 * changes to it appear once the adapter is notified.
 */
package com.valvitix.fad3.ui.history.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvitix.fad3.mappings.Document;

import java.util.List;

/**
 * One row per document of the history, showing the document's name.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private Activity activity;
    private List<Document> documents;

    public HistoryAdapter(Activity activity, List<Document> documents) {
        this.activity = activity;
        this.documents = documents;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row gets fitting layout params.
        View view = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.name.setText(documents.get(position).getNameDocument());
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // text1 is the single TextView of simple_list_item_1.
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
