/*
 * Runs the app's entry screen: it checks that the device meets the requirements, shows a splash
 * spinner and then the main scan view, and on each resume steps through permissions, device
 * registration and ticket loading. Registration posts device info and stores the returned key in
 * the application, and that key decides whether scanning or a dashboard refresh is possible. A
 * ticket value can come from a QR scan, from launch-intent extras, or indirectly from a broadcast
 * that triggers a refresh. Flags such as activityResult, checkPermissions, isUpdating and
 * hasIntent are shared between the lifecycle methods and the asynchronous callbacks, so that each
 * step runs at most once per pass. initUI must have run, which happens only when the requirements
 * are met, before any method that touches the views.
 */
package com.valvitix.fad3.ui.login;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.api.APIService;
import com.valvitix.fad3.api.ApiUtils;
import com.valvitix.fad3.api.download.ProgressListener;
import com.valvitix.fad3.api.model.Download;
import com.valvitix.fad3.api.model.KeyResponse;
import com.valvitix.fad3.api.model.TicketsInfoResponse;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.firebase.FADFirebaseIDService;
import com.valvitix.fad3.mappings.Ticket;
import com.valvitix.fad3.model.TypeNetwork;
import com.valvitix.fad3.services.FADServices;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.activities.AboutActivity;
import com.valvitix.fad3.ui.activities.HistoryActivity;
import com.valvitix.fad3.ui.activities.PresentationActivity;
import com.valvitix.fad3.ui.activities.SmallCaptureActivity;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.utils.AndroidUtils;
import com.valvitix.fad3.utils.Fonts;
import com.valvitix.fad3.utils.Utils;
import com.valvitix.fad3.utils.ValidationsUtils;

import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Relies on members inherited from BaseActivity: context, baseContext, dialog, forceHideDialog,
 * configProgressBar, showDialog, hideDialog and logEvent. Every network callback is observed on
 * the main thread, so these flags and views are only touched from the UI thread.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Request code for the READ_PHONE_STATE request. onActivityResult also checks it to show the
     * phone dialog again.
     */
    private static final int PHONE_PERMISSION = 213;
    /**
     * Request code for launching PresentationActivity, and HistoryActivity in one branch of
     * getTicketsInfo. A cancelled result under this code hides the splash and opens the scanner.
     */
    private static final int REQUEST_FIRST_TIME = 10;
    /**
     * Static flag set true in onCreate and onResume and false in onPause. BaseActivity.isActive is
     * updated alongside it.
     */
    public static boolean isActive = false;

    /**
     * Starts true, so the first onResume calls Utils.checkPermissions. While it stays true,
     * onResume stops before any network work. It becomes false when that check returns false or
     * when every requested permission is granted.
     */
    private boolean checkPermissions = true;
    /**
     * Set true whenever this screen launches a child activity or handles a scan itself, so the
     * onResume that follows skips the startup sequence. It is reset to false at the start of each
     * onActivityResult.
     */
    private boolean activityResult;
    /**
     * False when validation fails. Then initUI never runs, the views stay null, and onResume and
     * the receiver do nothing.
     */
    private boolean requirementsMet;
    private boolean isDownloading;
    /**
     * Set at the start of getTicketsInfo. It is cleared only in the final branch of that request's
     * onNext, and until then the receiver ignores refresh broadcasts.
     */
    private boolean isUpdating;
    private LoginActivity ac;
    private LinearLayout scan;
    private TextView startDocScan, doc, qr, txtVersionApp;
    private ImageView buttonInfo, viewSpinnerSplash, imgFad;
    private RelativeLayout splashView, mainView;
    /**
     * Once a response reports an incompatible app version, this stays true and skips the
     * onboarding and hideSpinner step of later refresh responses.
     */
    private boolean versionValidation = false;

    APIService apiService;
    private String params;
    private LoginActivity loginActivity;
    AlertDialog alertDialogCompany;
    /**
     * Starts true so that the launch intent's ticket or token is processed once in onResume. It is
     * cleared after getMetadata is called with it.
     */
    boolean hasIntent;
    /** Keeps the screen on while this screen lives; released at destroy. */
    private PowerManager.WakeLock wl;


    @Override
    public int getLayout() {
        return R.layout.activity_login;
    }

    /**
     * super.onCreate comes first so that the layout from getLayout and the support action bar
     * exist before they are hidden or used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        logEvent("Login", "Inicia Login", "activity");
        isActive = true;
        BaseActivity.isActive = true;
        ac = this;
        context = this;
        loginActivity = this;
        configProgressBar(context);
        apiService = getAPIService();
        hasIntent = true;
        ValidationsUtils.isRAMValid(context);
        try {

            // For one specific device model, the || short-circuits and validRequirements is never
            // called. An exception thrown by the validation lands in the catch below, and then
            // initUI does not run.
            requirementsMet = Build.MODEL.equals("MotoG3") || ValidationsUtils.validRequirements(this);
            if (requirementsMet) {
                initUI();
            }

        } catch (Exception e) {
            // The dialog is not cancelable, so its only exit is the button, which finishes the
            // screen.
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage(e.getMessage())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ac.finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

    }

    /**
     * Swaps the splash layout for the main layout. Loading a null model into the spinner view
     * clears the animated image. This needs initUI to have assigned the views.
     */
    private void hideSpinner() {
        splashView.setVisibility(View.GONE);
        mainView.setVisibility(View.VISIBLE);
        Glide.with(context).load((String) null).into(viewSpinnerSplash);
    }

    /**
     * Binds the views and their click handlers. The splash stays visible with the animated raw
     * spinner until hideSpinner is called.
     */
    private void initUI() {
        splashView = findViewById(R.id.splashView);
        mainView = findViewById(R.id.mainView);
        viewSpinnerSplash = findViewById(R.id.viewSpinnerSplash);
        Glide.with(context).load(R.raw.spinner_splash).into(viewSpinnerSplash);
        imgFad = findViewById(R.id.imgFad);
        txtVersionApp = findViewById(R.id.txtVersionApp);
        txtVersionApp.setText("v3.2.7");
        startDocScan = findViewById(R.id.startDocScan);
        startDocScan.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        doc = findViewById(R.id.doc);
        doc.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));
        qr = findViewById(R.id.qr);
        qr.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));
        scan = findViewById(R.id.scan);
        scan.setOnClickListener((view) -> {
            actionScanQR();
        });

        buttonInfo = findViewById(R.id.button_info);
        buttonInfo.setOnClickListener((view) -> {
            startActivity(new Intent(context, AboutActivity.class));
        });

        // The wake lock is acquired without a timeout and held until onDestroy releases it.
        // Because it is created here, it exists only when the requirements were met.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        wl.acquire();

        long free = Utils.getStorageFree();
        Log.i("LoginActivity",  "disponible: " + free);
        // The threshold is compared in whatever unit Utils.getStorageFree returns. The dialog's
        // button finishes the screen.
        if (free < 100) {
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ac.finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * With no stored key, the device is registered instead of scanning. With a key, the scanner
     * opens directly only on a connected Wi-Fi network. Another connected network asks for
     * confirmation first, and no connection shows a toast. The scan result comes back through
     * onActivityResult.
     */
    private void actionScanQR() {
        if (!FADApplication.getInstance().getKeyDB(context).isEmpty()) {
            TypeNetwork typeNetwork = ValidationsUtils.isValidNetwork(context);
            if (typeNetwork.isConnected() && typeNetwork.isWIFI()) {
                // Uses the same scanner setup as the accept button in showDialogNetworkScan:
                // rotation allowed, no beep, and SmallCaptureActivity as the capture screen.
                IntentIntegrator integrator = new IntentIntegrator(ac);
                integrator.setOrientationLocked(false);
                integrator.setBeepEnabled(false);
                integrator.setCaptureActivity(SmallCaptureActivity.class);
                integrator.initiateScan();
            } else {
                if (typeNetwork.isConnected()) {
                    showDialogNetworkScan(typeNetwork.getType());
                } else {
                    Toast.makeText(context, R.string.message_error_conection_1, Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            getDeviceToken();
        }
    }

    /**
     * Ignores other request codes, and also an empty result array, which a cancelled request can
     * produce. All permissions granted clears checkPermissions, so the next onResume goes on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        // Code 1 answers the general permission request, PHONE_PERMISSION the phone dialog's.
        if (requestCode == 1 || requestCode == PHONE_PERMISSION) {
            if (grantResults.length > 0) {
                boolean positive = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // positive ends up holding the rationale flag of the last denied
                        // permission in the array. For example, if the first denied permission
                        // gives true and the second gives false, positive is false and the screen
                        // closes.
                        positive = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        granted = false;
                    }
                }
                if (!granted) {
                    Toast.makeText(context, R.string.error_permissions, Toast.LENGTH_LONG).show();
                    if (!positive) {
                        // Rationale is false after a denial when the system will not prompt again,
                        // so the screen closes instead of asking in a loop.
                        context.finish();
                    }
                } else {
                    checkPermissions = false;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        activityResult = false;

        // Returns null for results that are not from the barcode scanner, so only scan results
        // enter the block below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            if (result.getContents() != null) {
                if (result.getContents().length() > 0) {
                    // The result arrives before onResume runs, so the active flag is raised here,
                    // ahead of the metadata download.
                    BaseActivity.isActive = true;
                    activityResult = true;
                    getMetadata(result.getContents());
                } else {
                    Toast.makeText(ac, "QR inválido", Toast.LENGTH_LONG).show();
                }
            } else {
                // A cancelled scan carries null contents. In that case a registered first-time
                // user is sent to the presentation screen.
                if(!FADApplication.getInstance().getKeyDB(context).isEmpty() && FADApplication.getInstance().isPrefUserFirstTime()) {
                    activityResult = true;
                    startActivityForResult(new Intent(this, PresentationActivity.class), REQUEST_FIRST_TIME);
                }
            }
        }
        // This chain runs for every result, including scan results. A cancelled presentation
        // reopens the scanner. A resultCode of 1, the platform's RESULT_FIRST_USER, from any child
        // closes this screen. A non-cancelled result under PHONE_PERMISSION shows the phone dialog
        // again.
        if (requestCode == REQUEST_FIRST_TIME && resultCode == RESULT_CANCELED) {
            activityResult = true;
            hideSpinner();
            actionScanQR();
        } else if (resultCode == 1) {
            activityResult = true;
            context.finish();
        } else if (requestCode == PHONE_PERMISSION && resultCode != RESULT_CANCELED) {
            showPermissionPhone();
        }

    }

    /**
     * Unregistering inside try keeps pause from failing if the receiver is not registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        BaseActivity.isActive = false;
        try {
            context.unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            Log.e("TAG", "onPause: no registrado");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // wl is null when initUI never ran because the requirements check failed.
        if (wl != null) {
            wl.release();
        }
    }

    /**
     * The receiver is registered before the requirements check, so onPause always has a
     * registration to undo. The startup sequence runs in this order: general permissions, phone
     * permission, clearing working folders and notifications, registration or messaging setup,
     * then loading a ticket or refreshing.
     */
    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        BaseActivity.isActive = true;
        forceHideDialog = false;
        context.registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
        if (!requirementsMet) {
            return;
        }
        if (!activityResult) {
            if (checkPermissions) {
                // A true result means permissions are still pending. The sequence resumes on a
                // later onResume, after onRequestPermissionsResult clears the flag.
                checkPermissions = Utils.checkPermissions(ac);
                if (checkPermissions) {
                    return;
                }
            }
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                showPermissionPhone();
            } else {
                // Empties the working file folder and the PDF folder each time the startup
                // sequence gets this far.
                Utils.deleteDirContent(Utils.getPath("", ac));
                Utils.deleteDirContent(Utils.getPDFPath("", ac));
                clearNotifications();
                // The requireProvisioning extra forces registration again even when a key is
                // already stored.
                if ((!checkPermissions && FADApplication.getInstance().getKeyDB(context).isEmpty()) || (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("requireProvisioning"))) {
                    getDeviceToken();
                } else {
                    // When a key already exists but the messaging token is not registered, the
                    // current token is sent, if one is available yet.
                    if (!FADApplication.getInstance().isMessaginRegister(context)) {
                        if(FirebaseInstanceId.getInstance().getToken() != null) {
                            new FADFirebaseIDService().sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());
                        }
                    }
                }


                if (hasIntent && getIntent().getExtras() != null && (getIntent().getExtras().getString("ticket") != null || getIntent().getExtras().getString("token") != null)) {
                    // The ticket extra takes precedence over the token extra when both are
                    // present.
                    String meta = getIntent().getExtras().getString("ticket") != null ? getIntent().getExtras().getString("ticket") : getIntent().getExtras().getString("token");

                    getMetadata(meta);
                    hasIntent = false;
                } else if (!FADApplication.getInstance().getKeyDB(context).isEmpty()) {
                    getTicketsInfo();
                }
            }
        }
    }

    /**
     * Accept asks the system for READ_PHONE_STATE, and the answer arrives in
     * onRequestPermissionsResult under PHONE_PERMISSION. Cancel closes the screen.
     */
    private void showPermissionPhone() {
        Messages.showVisionDialog(this, getString(R.string.text_phone_title), getString(R.string.text_phone_accept),
                getString(R.string.text_phone_cancel), getString(R.string.text_phone_description), (view, dialog) -> {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(ac, new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_PERMISSION);
                }, (view, dialog) -> {
                    dialog.dismiss();
                    context.finish();
                }).show();
    }

    /**
     * Shows download progress in the inherited dialog only when the main view is visible. While
     * the splash is still up, it sets forceHideDialog instead, which onResume resets.
     */
    private void getMetadata(String meta) {
        if(mainView.getVisibility() == View.VISIBLE) {
            if (dialog == null) {
                configProgressBar(context);
            }
        } else {
            forceHideDialog = true;
        }

        meta = meta.replace("fadticket://", "");

        ProgressListener listener = new ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {

                final Download download = new Download();
                download.setTotalFileSize(contentLength);
                download.setCurrentFileSize(bytesRead);
                // The product is computed in long before the int cast, so large byte counts do not
                // overflow. For example, 250 of 1000 bytes gives 25. An unknown (-1) or zero
                // length gives 0.
                download.setProgress(contentLength > 0 ? (int) (100 * bytesRead / contentLength) : 0);

                // Posting to the main looper keeps the dialog updates on the UI thread, whatever
                // thread reports the progress.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sendNotification(download);
                    }
                });

            }
        };

        // When the device status check fails, checkInstances may open HistoryActivity and finish.
        // Either way the dialog is hidden and nothing is downloaded.
        if (!FADServices.validDeviceStatus(context, R.string.message_error_conection_1)) {
            checkInstances();
            hideDialog();
            return;
        }

        FADServices.addMetaData(listener, meta, loginActivity, false);

    }

    /**
     * Last percentage shown in the dialog. It keeps its value across calls.
     */
    private int currentProgress = 0;

    /**
     * Redraws the dialog only when the whole percentage changes. For example, callbacks at 25, 25
     * and 26 produce two updates.
     */
    private void sendNotification(Download download) {

        if (download.getProgress() != currentProgress) {
            currentProgress = download.getProgress();
            showDialog(context.getString(R.string.message_loading_documents_1) + " " + String.valueOf(currentProgress) + "%");
        }
    }

    /**
     * Opens HistoryActivity and finishes this screen when the database reports instances or an
     * onboarding object is set. It returns true only in that case.
     */
    private boolean checkInstances() {
        if (SingletonFADDB.getInstance(context).getFADDBHelper().checkInstances(context) || FADApplication.getInstance().getFadOnboarding() != null) {
            startActivity(new Intent(context, HistoryActivity.class));
            context.finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without a valid device status, it goes to the presentation screen for a first-time user and
     * otherwise just hides the splash. Otherwise it posts the device info on an IO thread and
     * handles the reply on the main thread.
     */
    private void getDeviceToken() {

        if (!FADServices.validDeviceStatus(context, R.string.message_error_conection_1)) {

            if(FADApplication.getInstance().isPrefUserFirstTime()){
                activityResult = true;
                startActivityForResult(new Intent(this, PresentationActivity.class), REQUEST_FIRST_TIME);
            }else{
                hideSpinner();
            }
            return;
        }
        JSONObject jsonObject = null;
        try {
            // Falls back to the JSON of the plain device-info object when building the JSON
            // directly throws.
            jsonObject = AndroidUtils.getDeviceInfoJSON(baseContext);
        } catch (Exception e) {
            jsonObject = AndroidUtils.getDeviceInfo(baseContext).getJSONObject();
        }


        RequestBody body = RequestBody.create(MediaType.parse(""), jsonObject.toString());
        apiService.registerDevice(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<KeyResponse>>() {
                    @Override
                    public void onCompleted() {
                        Log.i("TAG", "onSuccess: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a failed request, a first-time user goes to the presentation screen,
                        // with activityResult set so onResume skips startup. Otherwise the splash
                        // is hidden.
                        hideSpinner();
                        if(FADApplication.getInstance().isPrefUserFirstTime()){
                            activityResult = true;
                            startActivityForResult(new Intent(LoginActivity.this, PresentationActivity.class), REQUEST_FIRST_TIME);
                        }else{
                            hideSpinner();
                        }
                        Log.e("TAG", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Response<KeyResponse> response) {
                        hideDialog();
                        if (response.body() != null && response.body().isSuccess()) {
                            // The key stored here is the one whose emptiness actionScanQR,
                            // onResume and onActivityResult check.
                            FADApplication.getInstance().setKeyDB(context, response.body().getKey().getKey());
                            new FADFirebaseIDService().sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());
                            // After registering, a ticket or token from the launch intent is
                            // loaded directly. Otherwise the dashboard is refreshed.
                            if (getIntent().getExtras() != null && (getIntent().getExtras().getString("ticket") != null || getIntent().getExtras().getString("token") != null)) {
                                String meta = getIntent().getExtras().getString("ticket") != null ? getIntent().getExtras().getString("ticket") : getIntent().getExtras().getString("token");
                                getMetadata(meta);
                                hasIntent = false;
                            } else {
                                getTicketsInfo();
                            }

                        } else {
                            // An unsuccessful or empty body is handled the same way as a network
                            // error.
                            hideSpinner();
                            if(FADApplication.getInstance().isPrefUserFirstTime()){
                                activityResult = true;
                                startActivityForResult(new Intent(LoginActivity.this, PresentationActivity.class), REQUEST_FIRST_TIME);
                            }else{
                                hideSpinner();
                            }
                        }

                        Log.i("TAG", "onNext: " + response);

                    }
                });

    }

    private void showDialogError() {
        new AlertDialog.Builder(context)
                .setTitle("FAD")
                .setMessage("Ocurrió un error al registrar el dispositivo, intenta nuevamente.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getDeviceToken();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Removes every notification this app has posted.
     */
    private void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * The errors argument is the network type name, which is formatted into the warning text.
     * Accept opens the scanner with the same settings as actionScanQR, and cancel only closes the
     * dialog.
     */
    private void showDialogNetworkScan(String errors) {
        errors = String.format(getString(R.string.warning_network_send_b), errors);
        final String accept = getString(R.string.accept);
        String cancel = getString(R.string.cancel);
        final android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);

        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_messagem1confirmation, null);
        dialogBuilder.setView(dialogView);

        final android.app.AlertDialog alertDialog = dialogBuilder.create();
        // The dialog is shown before its views are filled in. The lookups below use the inflated
        // dialogView, so they work either way.
        alertDialog.show();

        TextView messageTitle = dialogView.findViewById(R.id.messageadTitle);
        TextView optional = dialogView.findViewById(R.id.nameUser);
        optional.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_SEMIBOLD, context));
        optional.setVisibility(View.GONE);
        String title = "Red";


        if (title.equals("")) {
            messageTitle.setVisibility(View.GONE);
        } else {
            messageTitle.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
            messageTitle.setText(title);
        }

        TextView messageAlert = dialogView.findViewById(R.id.messageadMessage);
        messageAlert.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_LIGHT, context));
        messageAlert.setText(errors);

        Button btnAccept = dialogView.findViewById(R.id.bAccept);
        btnAccept.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        Button btnCancel = dialogView.findViewById(R.id.bCancel);
        btnCancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        if (!accept.isEmpty()) {
            btnAccept.setText(accept);
        }

        // An empty cancel label hides the cancel button, leaving accept as the only choice.
        if (!cancel.isEmpty()) {
            btnCancel.setText(cancel);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                IntentIntegrator integrator = new IntentIntegrator(ac);
                integrator.setOrientationLocked(false);
                integrator.setBeepEnabled(false);
                integrator.setCaptureActivity(SmallCaptureActivity.class);
                integrator.initiateScan();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Registered in onResume for the action that updateDashboard sends, so refreshes arrive only
     * while this screen is resumed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("message");
            // A broadcast that arrives while a refresh is in progress, or before initUI has run,
            // is dropped rather than queued.
            if(!isUpdating && requirementsMet){
                getTicketsInfo();
            }
        }
    };

    /**
     * Shows the updating dialog only when the main view is visible. The rest of the method depends
     * on the response, and the final block runs after every branch except an early return.
     */
    private void getTicketsInfo() {
        isUpdating = true;

        if(mainView.getVisibility() == View.VISIBLE) {
            showDialog(getString(R.string.text_dashboard_updating));
        }

        ApiUtils.getAPIServiceDashboard(AndroidUtils.getDeviceInfo(context)).getRequisitionsInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<TicketsInfoResponse>>() {
                    @Override
                    public void onCompleted() {
                        Log.i("TAG", "onSuccess: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideSpinner();
                        checkInstances();
                        if(FADApplication.getInstance().isPrefUserFirstTime()){
                            activityResult = true;
                            startActivityForResult(new Intent(LoginActivity.this, PresentationActivity.class), REQUEST_FIRST_TIME);
                        }else{
                            hideSpinner();
                        }
                        Log.e("TAG", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Response<TicketsInfoResponse> response) {
                        try {
                            // A successful response with an empty ticket list fails this test and
                            // ends up in the last else branch, which calls checkInstances.
                            if (response.code() == 200 && response.body() != null && response.body().isSuccess() && response.body().getTickets().size() > 0) {
                                boolean activateWS = false;
                                // Opens the database before reading, then compares the server's
                                // tickets with the stored ones.
                                SingletonFADDB.getInstance(context).getFADDBHelper().openDatabase();
                                List<Ticket> tickets = SingletonFADDB.getInstance(context).getFADDBHelper().getAllTickets();
                                Iterator<Ticket> iterator = response.body().getTickets().iterator();
                                while (iterator.hasNext()) {
                                    Ticket ticket = iterator.next();
                                    // Stops at the first ticket that is already stored locally or
                                    // is not SIGNED. For example, for [A: SIGNED and not stored,
                                    // B: PENDING], B sets the flag and the screen moves to
                                    // HistoryActivity. If every ticket is SIGNED and none is
                                    // stored, the flow falls through to the final block.
                                    if (Utils.containsTicket(tickets, ticket.getTicket()) || !ticket.getStatus().equalsIgnoreCase("SIGNED")) {
                                        activateWS = true;
                                        break;
                                    }
                                }

                                hideDialog();
                                if (activateWS){
                                    startActivity(new Intent(context, HistoryActivity.class));
                                    context.finish();
                                    return;
                                }
                            } else if (response.body() != null && response.body().getError() != null && response.body().getError().equalsIgnoreCase("El número de la versión es inválido")) {
                                versionValidation = true;
                                hideSpinner();
                                hideDialog();
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setTitle("Importante");
                                builder.setMessage("La Versión de la Aplicación es Incompatible");
                                builder.setCancelable(false);
                                // The dialog cannot be cancelled. Its button opens the app's store
                                // page, using this package name.
                                builder.setPositiveButton("Ok", (dialog, which) -> {
                                    final String appPackageName = getPackageName();
                                    // Falls back to the web store page when no store app is installed
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                });
                                builder.show();
                            } else if (response.body() != null && !response.body().isSuccess() && response.body().getCode().equals("1")) {
                                getDeviceToken();
                            } else {
                                checkInstances();
                                hideDialog();
                            }
                            // Unless a version error was seen, a registered first-time user is
                            // sent on for a result: to PresentationActivity without an onboarding
                            // object, and to HistoryActivity with one. Otherwise the splash is
                            // hidden and the refresh is marked finished.
                            if (!versionValidation){
                                if (!FADApplication.getInstance().getKeyDB(context).isEmpty() && FADApplication.getInstance().isPrefUserFirstTime()) {
                                    startActivityForResult(new Intent(LoginActivity.this, FADApplication.getInstance().getFadOnboarding() == null ? PresentationActivity.class : HistoryActivity.class), REQUEST_FIRST_TIME);
                                    return;
                                }else{
                                    hideSpinner();
                                    isUpdating = false;
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("TAG", "onNext: " + ex.getMessage());
                        }
                        Log.i("TAG", "onNext: " + response);
                    }
                });
    }

    /**
     * Static entry point that other components call to trigger a refresh. The broadcast reaches a
     * LoginActivity only while its receiver is registered, which is between onResume and onPause.
     */
    public static void updateDashboard(Context context, String message) {
        Intent intent = new Intent("unique_name");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

}
