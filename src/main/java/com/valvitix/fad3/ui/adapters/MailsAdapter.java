/*
 * Feeds a RecyclerView with one row per string in the supplied list, each showing the text and a
 * delete icon. Rows are inflated through the activity's layout inflater. Delete taps are not
 * handled here: the row position and the icon view go to the caller's ClickListener, which is
 * responsible for changing the list.
 */
package com.valvitix.fad3.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvitix.fad3.R;

import java.util.List;

public class MailsAdapter extends RecyclerView.Adapter<MailsAdapter.ViewHolder> {

    public static final int MAX_MAILS_ADD = 6;
    private List<String> values;
    private Activity activity;
    private ClickListener listener;

    public MailsAdapter(Activity activity, List<String> values,ClickListener listener) {
        this.activity = activity;
        this.values = values;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = activity.getLayoutInflater().inflate(R.layout.adapter_mails, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        // The lambda captures the position this row was bound with, so the listener gets that
        // index rather than a value read when the icon is tapped.
        viewHolder.delete.setOnClickListener(view1 -> listener.removeItem(position, viewHolder.delete));
        viewHolder.finalT.setText(values.get(position));
        // The first entry can never be removed from its row because its delete icon is hidden,
        // while every later row shows the icon.
        if (position == 0) {
            viewHolder.delete.setVisibility(View.GONE);
        } else {
            viewHolder.delete.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView finalT;
        ImageView delete;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            finalT = itemView.findViewById(R.id.finalT);
            delete = itemView.findViewById(R.id.delete);
        }
    }

    public interface ClickListener {
        void removeItem(int position, View view);
    }

}
