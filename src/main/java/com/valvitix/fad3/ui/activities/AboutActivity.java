/*
 * Shows the about screen: a back button, three rows that open fixed web pages in a browser, a row
 * that opens font configuration, a button that clears the app's user data and a version label.
 * Link and font taps go through the inherited cancelClick debounce. Back and clear-data taps do
 * not.
 */
package com.valvitix.fad3.ui.activities;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.ui.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageView buttonBack;
    private static final String LINK_A = "http://www.vendor.example/#Seguridad";
    private static final String LINK_B = "http://www.vendor.example/#DerechosAutor";
    private static final String LINK_C = "http://www.vendor.example/#FAD_NAAT";
    private View aboutA;
    private View aboutB;
    private View aboutC;
    private View aboutD;
    private Button clearData;
    private TextView versionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttonBack = findViewById(R.id.button_back);
        buttonBack.setOnClickListener(this);
        aboutA = findViewById(R.id.about_a);
        aboutA.setOnClickListener(this);
        aboutB = findViewById(R.id.about_b);
        aboutB.setOnClickListener(this);
        aboutC = findViewById(R.id.about_c);
        aboutC.setOnClickListener(this);
        aboutD = findViewById(R.id.about_d);
        aboutD.setOnClickListener(this);
        clearData = findViewById(R.id.clear_data);
        clearData.setOnClickListener(this);
        aboutC.setOnClickListener(this);
        versionTextView = findViewById(R.id.about_text_version);
        // The version label joins the localized prefix and a fixed version text.
        versionTextView.setText(getString(R.string.text_version) + " 3.2.7");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_about;
    }


    @Override
    public void onClick(View v) {
        // Compares the tapped view's id with each stored view's id. A view that matches none of
        // them does nothing.
        int id = v.getId();
        if (id == buttonBack.getId()) {
            onBackPressed();
        } else if (id == aboutA.getId()) {
            openLink(LINK_A);
        } else if (id == aboutB.getId()) {
            openLink(LINK_B);
        } else if (id == aboutC.getId()) {
            openLink(LINK_C);
        } else if (id == aboutD.getId()) {
            gotoFontActivity();
        }else if (id == clearData.getId()) {
            try {
                ((ActivityManager) context.getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
            } catch (Exception e) {
                Log.e("TAG", "onClick: "+e.getMessage() );
            }
        }
    }

    /**
     * Shares mLastClickTime with gotoFontActivity, so opening a link and then tapping the font row
     * within a second drops the second tap.
     */
    private void openLink(String link) {
        if (cancelClick()) {
            Log.i(TAG, "Click canceled");
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
        }
    }

    private void gotoFontActivity() {
        if (cancelClick()) {
            Log.i(TAG, "Click canceled");
            return;
        }

        Intent intent = new Intent(this, FontConfigurationActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so nothing runs except the normal lifecycle.
        context.finish();
    }
}
