/*
 * Supplies the common base for the app's screens. onCreate inflates the layout a subclass names
 * through getLayout, keeps the screen on, stores the instance in an instance field and a static
 * field, marks the app active, fetches the shared sign timer and fixes the orientation. Each
 * activity has one progress dialog: configProgressBar builds it, then showDialog and hideDialog
 * drive it, and static flags shared by all activities decide whether it may appear. Other helpers
 * debounce repeated taps, show toasts on the UI thread, log analytics events, load a per-id logo
 * file and switch a window to immersive full screen.
 */
package com.valvitix.fad3.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.api.APIService;
import com.valvitix.fad3.api.ApiUtils;
import com.valvitix.fad3.pdfviewer.ShowCRTActivity;
import com.valvitix.fad3.services.TimerSignTask;
import com.valvitix.fad3.ui.activities.AboutActivity;
import com.valvitix.fad3.ui.activities.FontConfigurationActivity;
import com.valvitix.fad3.ui.activities.HistoryActivity;
import com.valvitix.fad3.ui.activities.camera.opencv.OpenNoteScannerActivity;
import com.valvitix.fad3.ui.login.LoginActivity;
import com.valvitix.fad3.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public abstract class BaseActivity extends AppCompatActivity {

    public static final String TAG = "BaseActivity";
    protected ImageView imageViewLogo;
    public TextView textDialog;
    protected Activity context;
    /**
     * Static and shared: only onCreate sets it true and only onPause sets it false, so after any
     * pause it stays false until some activity is created again, and showDialog then needs
     * forceDialog to display.
     */
    public static boolean isActive = true;
    /**
     * Lets both showDialog overloads display even while isActive is false.
     */
    public static boolean forceDialog = false;
    /**
     * Stops both showDialog overloads before any check; hideDialog ignores it.
     */
    public static boolean forceHideDialog = false;
    /**
     * Static, so one flag is shared by every activity. showDialog sets it only when a dialog was
     * shown, and only hideDialog clears it.
     */
    private static boolean isDialogShowing = false;
    public static boolean hasErrorDownloading = false;
    /**
     * Uptime of the previous cancelClick call. It starts at zero, so the first call measures the
     * whole uptime and normally passes.
     */
    protected long mLastClickTime = 0;

    protected Dialog dialog;
    public boolean onStop = false;
    /**
     * Static, so each onCreate overwrites it and it holds the most recently created activity.
     */
    protected static BaseActivity baseContext;

    public static boolean isDemo = false;
    public static boolean isDemoINE = true;
    public static boolean isDemoFad = false;
    public static boolean isPartialDemoFad = false;
    protected int totalSeconds;
    protected TimerSignTask timerSignTask;
    protected static boolean showFadDialog = false;
    protected static boolean resetTimer = false;
    private APIService apiService;
    private APIService apiServiceContext;

    /**
     * Creates the service on first use and caches it, so later calls return the same object.
     */
    protected APIService getAPIService() {
        if (apiService == null) {
            apiService = ApiUtils.getAPIService();
        }
        return apiService;
    }

    /**
     * The context argument is used only on the first call. Later calls return the cached service
     * whatever context they pass.
     */
    protected APIService getAPIService(Activity context) {
        if (apiServiceContext == null) {
            apiServiceContext = ApiUtils.getAPIService(context);
        }
        return apiServiceContext;
    }

    public abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so that subclasses can find views straight after super.onCreate returns.
        setContentView(getLayout());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        baseContext = this;
        isActive = true;
        timerSignTask = TimerSignTask.getInstance();
        // Must follow the context assignment, because setOrientation tests the type of context.
        setOrientation();
    }

    /**
     * Returns true when this call comes 1000 ms or less after the previous call. Every call resets
     * the reference time, accepted or not, so taps at 0, 900 and 1800 ms are all cancelled after
     * the first, because each is measured from the tap before it.
     */
    public boolean cancelClick() {
        long clickTime = SystemClock.uptimeMillis();
        long elapsedTime = clickTime - mLastClickTime;
        mLastClickTime = clickTime;
        Log.i(TAG, "" + elapsedTime);
        if (elapsedTime <= 1000) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        freeMemory();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Dismisses any earlier dialog before replacing it, so it does not stay on screen without a
     * reference. The new dialog cannot be cancelled, so only hideDialog closes it. textDialog is
     * bound here and must exist before showDialog runs.
     */
    protected void configProgressBar(Activity context) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.principalloader);
        textDialog = dialog.findViewById(R.id.charge);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ProgressBar bar = dialog.findViewById(R.id.imgL);
        bar.setIndeterminateDrawable(context.getDrawable(R.drawable.principalloader));
        dialog.setCancelable(false);
    }

    /**
     * Same as the other overload, but it tints the bar with the colour resource id it is given
     * instead of setting the loader drawable.
     */
    protected void configProgressBar(Activity context, int color) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.principalloader);
        textDialog = dialog.findViewById(R.id.charge);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ProgressBar bar = dialog.findViewById(R.id.imgL);
        bar.setIndeterminateTintList(ColorStateList.valueOf(this.getResources().getColor(color)));
        dialog.setCancelable(false);
    }

    /**
     * When the shared flag already says a dialog is up, only the text changes. Because the flag is
     * static, a dialog marked as showing by another activity also reduces this call to a text
     * update.
     */
    public void showDialog(final String message) {
        if (forceHideDialog) return;
        if (dialog != null && !isDialogShowing && (isActive || forceDialog)) {
            textDialog.setText(message);
            try {
                // A failure to show is ignored, and the shared flag stays clear.
                dialog.show();
                isDialogShowing = true;
            } catch (Exception e) {
            }
        } else if (dialog != null && isDialogShowing && (isActive || forceDialog)) {
            textDialog.setText(message);
        }
    }

    /**
     * Uses the default loading message and leaves the text alone when a dialog is already marked
     * as showing.
     */
    public void showDialog() {
        if (forceHideDialog) return;
        if (dialog != null && !isDialogShowing && (isActive || forceDialog)) {
            textDialog.setText(R.string.message_loading_documents_1);
            dialog.show();
            isDialogShowing = true;
        }
    }

    public void hideDialog() {
        // Either the shared flag or the dialog's own state is enough, so a dialog that is visible
        // while the flag is clear still gets dismissed.
        if (dialog != null && (isDialogShowing || dialog.isShowing())) {
            dialog.dismiss();
            isDialogShowing = false;
        }
    }

    /**
     * Posts to the UI thread, so background threads can call it as well.
     */
    public static void showToast(Activity context, String message) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Activity context, int message) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a SELECT_CONTENT event whose three parameters are the item id, the item name and the
     * content type.
     */
    protected void logEvent(String id, String item, String type) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        getApp().getFireBaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public FADApplication getApp() {
        return (FADApplication) getApplicationContext();
    }

    /**
     * For id "7" this resolves icon_7.png through Utils.getPath. Memory and network caching are
     * both skipped, so a replaced file is read again.
     */
    public void loadLogo(String id, ImageView logo) {
        String fileName = "icon_" + id + ".png";
        File logoF = new File(Utils.getPath(fileName, context));
        Picasso.with(context).load(logoF).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(logo);
    }

    public static void hideToolBar(Activity context) {
        context.getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                                // Hide the nav bar and status bar
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN

                                // Bars reappear only temporarily when swiped
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * On tablets the scanner is held in portrait and every other screen in sensor landscape. On
     * phones only the listed screens are forced to portrait, and the rest keep whatever
     * orientation is otherwise set.
     */
    protected void setOrientation() {
        if (isTablet()) {
            if (context instanceof OpenNoteScannerActivity) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else if (context instanceof LoginActivity ||
                context instanceof AboutActivity ||
                context instanceof HistoryActivity ||
                context instanceof OpenNoteScannerActivity ||
                context instanceof ShowCRTActivity ||
                context instanceof FontConfigurationActivity) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected boolean isTablet() {
        // A boolean resource, so resource qualifiers decide its value per device.
        return getResources().getBoolean(R.bool.isTablet);
    }
}
