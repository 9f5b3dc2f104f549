/*
 * Shows a company icon selection screen whose accept label returns to LoginActivity. On creation
 * it checks network connectivity and shows a long error toast when there is none.
 */
package com.valvitix.fad3.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvitix.fad3.R;
import com.valvitix.fad3.ui.login.LoginActivity;
import com.valvitix.fad3.utils.AndroidUtils;

public class SelectIconCompanyActivity extends SuperActivity {
    ListView listIcons;
    TextView lblAceptar;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecticon);
        getSupportActionBar().hide();
        // The inherited ac field must be set before the click listener or the network check uses
        // it.
        ac = this;

        listIcons = findViewById(R.id.lstIcons);
        lblAceptar = findViewById(R.id.lblAceptar);
        lblAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ac, LoginActivity.class);
                // CLEAR_TOP removes any activities above an existing LoginActivity, and finish()
                // then closes this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ac.startActivity(intent);
                finish();
            }
        });

        getServiceIcons();
    }

    private void getServiceIcons(){
        if(!AndroidUtils.isNetworkConnected(ac)){
            Toast.makeText(ac, "Error en el servicio, se requiere conexión a internet.", Toast.LENGTH_LONG).show();
            return;
        }
    }
}
