/*
 * Opens the history screen: it sets the activity_history layout and hides the action bar, and the
 * getLayout override reports that same layout id.
 */
package com.valvitix.fad3.ui.history;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.history.adapters.HistoryAdapter;

public class HistoryActivity extends BaseActivity {

    private RecyclerView documentsRecyclerView;
    private HistoryAdapter documentsAdapter;
    private LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);
        // getSupportActionBar() is called without a check, so the theme must provide an action
        // bar.
        getSupportActionBar().hide();

        initUI();
    }

    private void initUI(){
    }

    @Override
    public int getLayout() {
        return R.layout.activity_history;
    }
}
