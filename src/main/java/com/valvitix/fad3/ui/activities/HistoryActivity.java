/*
 * Dashboard screen that lists signing requisitions from the local database, keeps them in step
 * with the server, fetches pending ones and hands a chosen signer to the signing flow. A refresh
 * runs updateDashboard, which asks the server for ticket info through Retrofit and RxJava.
 * UpdateTicketsInfo then sorts those tickets into add, update and delete sets against the
 * database, and ChargeService rebuilds the list adapter and the ready-to-sign banner from the
 * database. A QR scan, a tap on a "turno" document or the banner's download button each end in
 * getMetadata, which passes a progress listener and this activity to FADServices.addMetaData;
 * updateCurrentSigner then decides whether to refresh the list or open the document through
 * UpdateDocument and DecryptMedia. The instance flags isDownloading, isUpdating and isInitProcess
 * are set and cleared along these chains and gate taps and refreshes while work is under way.
 */
package com.valvitix.fad3.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.api.ApiUtils;
import com.valvitix.fad3.api.download.ProgressListener;
import com.valvitix.fad3.api.model.BaseResponse;
import com.valvitix.fad3.api.model.Download;
import com.valvitix.fad3.api.model.TicketsInfoResponse;
import com.valvitix.fad3.extras.CryptManager;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.mappings.Signs;
import com.valvitix.fad3.mappings.Ticket;
import com.valvitix.fad3.model.TypeNetwork;
import com.valvitix.fad3.services.FADServices;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.activities.listeners.OnDocumentClickListener;
import com.valvitix.fad3.ui.activities.listeners.OnSignerClickListener;
import com.valvitix.fad3.ui.adapters.DocumentsAdapter;
import com.valvitix.fad3.ui.custom.FADWebViewClient;
import com.valvitix.fad3.ui.custom.FADWebViewInterface;
import com.valvitix.fad3.ui.custom.FADWebViewListener;
import com.valvitix.fad3.ui.custom.FADWebview;
import com.valvitix.fad3.ui.login.LoginActivity;
import com.valvitix.fad3.utils.AndroidUtils;
import com.valvitix.fad3.utils.Fonts;
import com.valvitix.fad3.utils.Utils;
import com.valvitix.fad3.utils.ValidationsUtils;
import com.valvitix.fad3.utils.XmlUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the two list listeners handed to every DocumentsAdapter, a click listener for the
 * banner, about and close buttons, and the web view listener passed to FADWebViewInterface.
 */
public class HistoryActivity extends BaseActivity implements OnDocumentClickListener, OnSignerClickListener, View.OnClickListener, FADWebViewListener {

    /**
     * Pull-to-refresh wrapper; ChargeService stops its spinner at the end of each rebuild.
     */
    private SwipeRefreshLayout swipeContainer;

    private TextView startDocScan, infoButton, textButtonDownload, textReadyToSign;

    private ImageView imgFad, closeWebView, imageInfo, imageView, imageViewDownload;

    /**
     * onBoarding holds the web view shown instead of the list while the application holds an
     * onboarding object; rlDownload is the ready-to-sign banner.
     */
    private RelativeLayout onBoarding, rlDownload;

    private ProgressBar progressWebView;

    /**
     * downloadButton and the banner image get different click handlers in the ready state and the
     * finished state, set by initViewReadyToSign and initViewFinishDownload.
     */
    private LinearLayout scan, downloadButton, llInfo, llFinish;

    private RecyclerView documents;

    private Dialog dialog;

    private LinearLayoutManager mLayoutManager;

    private GridLayoutManager mGridLayoutManager;

    /**
     * Replaced on every ChargeService run; the previous adapter's downloaded-id list is copied
     * into the new one so those marks survive the rebuild.
     */
    private DocumentsAdapter documentsHistoryAdapter;

    /**
     * Static, so shared by every instance of this activity; ChargeService clears sendRequest, and
     * when requestSend is set it clears that flag and starts one more refresh.
     */
    private static boolean sendRequest, requestSend;

    private FADWebview fadWebView;

    private FADWebViewInterface webViewInterface;

    private FADWebViewClient mFadWebClient;

    private FADWebViewListener fadWebViewListener;

    private TextView txtVersionApp;

    private SwitchCompat switchDownload;

    /**
     * Static; recomputed from the current configuration on every onResume.
     */
    private static boolean isPortrait;

    /**
     * Public static flag, true from onCreate or onResume until onPause; the base class keeps a
     * flag of the same name that is set alongside it.
     */
    public static boolean isActive;

    /**
     * Set before the camera, a permission prompt or the signing flow opens, and cleared when a
     * permission answer or activity result comes back.
     */
    private boolean pause = false;

    /**
     * When false, the next onResume skips its refresh once and sets the flag back to true;
     * onActivityResult clears it so a scan result is not followed by a competing refresh.
     */
    private boolean updateDashboard = true;

    /**
     * Passed to FADServices.addMetaData by getMetadata and reset right after, so each true setting
     * applies to one request only.
     */
    private boolean force = false;

    /**
     * The document the current action works on; the tap handlers, GetDocument, UpdateDocument and
     * DecryptMedia read and replace it in turn, so only one such chain should run at a time.
     */
    private Document document = null;

    private Signer signer = null;

    /**
     * Index into the document's signer list that DecryptMedia uses to pick the current signer; -1
     * makes it fall back to index 0.
     */
    int positionSigner = -1;

    private Activity ac;

    /**
     * These three public fields are set to this in onCreate; ChargeService gives the listeners to
     * each new DocumentsAdapter and getMetadata passes historyActivity to FADServices.
     */
    public HistoryActivity historyActivity;

    public OnDocumentClickListener onDocumentClickListener;

    public OnSignerClickListener onSignerClickListener;

    /**
     * showDialog is set to false only by a pull-to-refresh, so that refresh shows no blocking
     * dialog; ChargeService sets it back to true after a rebuild that reaches the list branch.
     */
    private boolean showDialog = true, isDownloading = false, isUpdating = false;

    /**
     * Tickets that UpdateTicketsInfo will insert; its constructor replaces this list on every run,
     * so a new run discards any earlier contents.
     */
    List<Ticket> toAdd = new ArrayList<>();

    /**
     * cPosition is the index into readyToSign of the ticket being fetched; downloadPendingTickets
     * sets it to 0.
     */
    private int toAddPosition = 0, cPosition;

    /**
     * Rebuilt by ChargeService on a worker thread: one Ticket for each document with status
     * "turno" whose content is not stored yet; the UI thread reads it only after that task
     * finishes.
     */
    private List<Ticket> readyToSign;

    /**
     * Set when the server answers with code "1"; handed to LoginActivity when a rebuild ends with
     * an empty list and no onboarding.
     */
    private boolean requireProvisioning = false;

    /**
     * Wires views and listeners and restores shared state; the first dashboard refresh starts in
     * onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        ac = this;
        configProgressBar(context);

        FADApplication.getInstance().setPrefUserFirstTime(true);
        // Stops the base class's sign timer if it is still running when the dashboard is created.
        if (timerSignTask != null && timerSignTask.isTimerRunnning) {
            timerSignTask.stopTimer();
        }

        historyActivity = this;
        onDocumentClickListener = this;
        onSignerClickListener = this;
        Utils.checkPermissions(ac);
        // Restores the signer and document kept in the application object, the same slots
        // DecryptMedia fills before it starts the signing flow.
        signer = FADApplication.getInstance().getCurrentSigner();
        document = FADApplication.getInstance().getDocument();
        isActive = true;
        BaseActivity.isActive = true;

        imageView = findViewById(R.id.imageView);

        txtVersionApp = findViewById(R.id.txtVersionApp);

        startDocScan = findViewById(R.id.startDocScan);
        startDocScan.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        imgFad = findViewById(R.id.imgFad);

        scan = findViewById(R.id.scan);
        // Each tap requests only the first permission that is missing, in the order camera, write
        // storage, read storage, phone state, so several taps can pass before the scanner opens.
        // The request codes 3, 6, 7 and 8 are not checked; onRequestPermissionsResult only clears
        // pause.
        scan.setOnClickListener(view -> {
            if (cancelClick()) {
                Log.i(TAG, "Click canceled");
            } else {
                pause = true;
                if (ContextCompat.checkSelfPermission(ac, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ac, new String[]{Manifest.permission.CAMERA}, 3);
                } else if (ContextCompat.checkSelfPermission(ac, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ac, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                } else if (ContextCompat.checkSelfPermission(ac, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ac, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7);
                } else if (ContextCompat.checkSelfPermission(ac, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ac, new String[]{Manifest.permission.READ_PHONE_STATE}, 8);
                } else {
                    TypeNetwork network = ValidationsUtils.isValidNetwork(context);

                    // On Wi-Fi the scanner opens at once; on any other connected network the user
                    // confirms first through showDialogNetworkScan; with no connection only a
                    // toast is shown.
                    if (network.isConnected() && network.isWIFI()) {
                        IntentIntegrator integrator = new IntentIntegrator(ac);
                        integrator.setOrientationLocked(false);
                        integrator.setBeepEnabled(false);
                        // A custom capture screen is used; its result comes back to
                        // onActivityResult and is parsed there.
                        integrator.setCaptureActivity(SmallCaptureActivity.class);
                        integrator.initiateScan();
                    } else if (network.isConnected()) {
                        showDialogNetworkScan(network.getType());
                    } else {
                        Toast.makeText(context, R.string.message_error_conection_1, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(R.color.orangeAxa);
        // A pull is ignored while a download or a rebuild is running, so two refresh chains do not
        // overlap.
        swipeContainer.setOnRefreshListener(() -> {
            if (!isDownloading && !isUpdating) {
                showDialog = false;
                updateDashboard();
            }
        });

        documents = findViewById(R.id.documents);
        // Tablets get 50 px side margins and a two-column grid; phones get a single-column list.
        if (isTablet()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) swipeContainer.getLayoutParams();
            params.setMarginStart(50);
            params.setMarginEnd(50);
            swipeContainer.setLayoutParams(params);
            mGridLayoutManager = new GridLayoutManager(context, 2);
            documents.setLayoutManager(mGridLayoutManager);
        } else {
            mLayoutManager = new LinearLayoutManager(this);
            documents.setLayoutManager(mLayoutManager);
        }

        if (isDemo) {
            List<Document> documentList = new ArrayList<>();
            List<Signer> signerList = new ArrayList<>();
            List<Signs> signsList = new ArrayList<>();
            Signer signer = new Signer("idSigner", "id", "name", false, "", "curp", "curp", "typeOfSigner", null, "-1", null, "2017-06-05 12:00", 0, false, null, "", "", "", "", false, false, false, false);
            signsList.add(new Signs("idSign", "1", "0.0", "0.0", "10.0", "10.0", false, false, "250.0", "250.0", "signerType"));
            signer.setSigns(signsList);
            signerList.add(signer);

            Document document = new Document("id", "idCompany", "nameOwner", "key", "vector", "nameDocument", "2017-06-05 12:00", null, "", "", "", "", "cnsf", "status", "idRequisitionClient", 0, "", true, "", "", "", "", "", "", "", "", "", "", null);
            document.setSignerList(signerList);
            documentList.add(document);
        }

        downloadButton = findViewById(R.id.downloadButton);
        textButtonDownload = findViewById(R.id.textButtonDownload);
        textReadyToSign = findViewById(R.id.textReadyToSign);
        rlDownload = findViewById(R.id.rlDownload);
        llInfo = findViewById(R.id.llInfo);
        imageViewDownload = findViewById(R.id.imageViewDownload);
        // The banner image does nothing when tapped until initViewFinishDownload turns it into the
        // close control.
        imageViewDownload.setOnClickListener(null);
        llFinish = findViewById(R.id.llFinish);

        infoButton = findViewById(R.id.infoButton);
        infoButton.setOnClickListener(view -> showDialogInfo());

        imageInfo = findViewById(R.id.button_about);
        imageInfo.setOnClickListener(this);

        fadWebView = findViewById(R.id.fadWebView);
        progressWebView = findViewById(R.id.progressWebView);
        onBoarding = findViewById(R.id.onBoarding);
        closeWebView = findViewById(R.id.closeWebView);
        closeWebView.setOnClickListener(this);
        fadWebViewListener = this;
        // The web view client is built here but attached only when ChargeService shows the
        // onboarding page.
        mFadWebClient = new FADWebViewClient(this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_history;
    }

    /**
     * Dispatches by view id; every branch first passes through cancelClick, and a true result
     * drops the tap.
     */
    @Override
    public void onClick(View v) {
        if (cancelClick()) {
            Log.i(TAG, "Click canceled");
        } else {
            if (v.getId() == downloadButton.getId()) {
                // With tickets waiting and no download running, the download starts at once on
                // Wi-Fi or after confirmation on another network; if nothing is waiting and no
                // download runs, the tap only hides the banner.
                if (readyToSign != null && readyToSign.size() > 0 && !isDownloading) {
                    TypeNetwork network = ValidationsUtils.isValidNetwork(context);

                    if (network.isConnected() && network.isWIFI()) {
                        downloadPendingTickets();
                    } else if (network.isConnected()) {
                        showDialogNetwork(network.getType());
                    } else {
                        Toast.makeText(context, "Para descargar los documentos se necesita conexión a internet.", Toast.LENGTH_SHORT).show();
                    }
                } else if (!isDownloading) {
                    rlDownload.setVisibility(View.GONE);
                }
            } else if (v.getId() == imageViewDownload.getId()) {
                rlDownload.setVisibility(View.GONE);
                documentsHistoryAdapter.resetDownloads();
            } else if (v.getId() == imageInfo.getId()) {
                startActivity(new Intent(context, AboutActivity.class));
            } else if (v.getId() == closeWebView.getId()) {
                // Clearing the onboarding object makes the following ChargeService show the list
                // instead of the web view.
                onBoarding.setVisibility(View.GONE);
                FADApplication.getInstance().setFadOnboarding(null);
                updateDashboard();
            }
        }
    }

    /**
     * Puts the banner into its ready state. The count is passed as text into the format resource,
     * for example three waiting tickets give "3". Both busy flags are cleared here as well, so
     * reaching this state ends any download in progress as far as the taps are concerned.
     */
    private void initViewReadyToSign() {
        downloadButton.setOnClickListener(this);
        rlDownload.setVisibility(View.VISIBLE);
        textReadyToSign.setText(String.format(context.getString(R.string.message_ready_sign), String.valueOf(readyToSign.size())));
        textReadyToSign.setVisibility(View.VISIBLE);
        llInfo.setVisibility(View.VISIBLE);
        llFinish.setVisibility(View.GONE);
        textButtonDownload.setText("Descargar");
        textButtonDownload.setVisibility(View.VISIBLE);
        isDownloading = false;
        isUpdating = false;
        // The Glide animation and any earlier background are cleared first; otherwise the static
        // download image would be drawn under a leftover frame.
        cleanImageView(imageViewDownload);
        imageViewDownload.setBackgroundResource(R.drawable.download_image);
    }

    private void hideViewReadyToSign() {
        rlDownload.setVisibility(View.GONE);
    }

    /**
     * Finished state of the banner: the download button stops responding and the image becomes the
     * close control handled in onClick.
     */
    private void initViewFinishDownload() {
        downloadButton.setOnClickListener(null);
        imageViewDownload.setOnClickListener(this);
        Picasso.with(context).load(R.color.transparent).into(imageViewDownload);
        imageViewDownload.setVisibility(View.GONE);

        textReadyToSign.setVisibility(View.GONE);
        llInfo.setVisibility(View.GONE);
        llFinish.setVisibility(View.VISIBLE);

        textButtonDownload.setVisibility(View.GONE);
    }

    /**
     * Returns with nothing changed when FADServices.validDeviceStatus fails (it receives the error
     * message id). Otherwise marks the download as running, swaps the banner image for the
     * animated sync resource and starts with entry 0 of readyToSign, which the callers have
     * already checked is not empty.
     */
    private void downloadPendingTickets() {
        if (!FADServices.validDeviceStatus(context, R.string.message_error_conection_1)) { return; }

        isDownloading = true;
        textButtonDownload.setText("Descargando...");
        imageViewDownload.setBackgroundResource(R.color.transparent);
        Glide.with(this).load(R.raw.sync).into(imageViewDownload);
        // Set to true for the bulk download; updateCurrentSigner and onResume set it back to
        // false.
        forceHideDialog = true;

        cPosition = 0;
        downloadAllMetadata(readyToSign.get(cPosition));
    }

    /**
     * Marks the ticket as downloading in the list before its metadata request is sent. Like a
     * document tap, the download then only refreshes the dashboard.
     */
    private void downloadAllMetadata(Ticket ticket) {
        isDocumentUpdate = true;
        documentsHistoryAdapter.setCurrentDownloading(ticket.getIdRequisition());
        documentsHistoryAdapter.notifyDataSetChanged();
        force = true;
        getMetadata(ticket.getTicket());
    }

    /**
     * Stops the banner animation by loading a null model into the image with Glide and raises the
     * base error flags; the next ChargeService run that reaches the list branch shows a toast and
     * clears hasErrorDownloading.
     */
    public void onErrorDownloading() {
        Glide.with(context).load((String) null).into(imageViewDownload);
        BaseActivity.hasErrorDownloading = true;
        BaseActivity.forceDialog = true;
    }

    /**
     * Clears both download flags, then picks the next step. If isDocumentUpdate is set or hasMedia
     * is false, the list is only refreshed and isDocumentUpdate is cleared. With media,
     * GetDocument runs while the onboarding web view is visible; otherwise UpdateDocument reloads
     * this.document. When hasMedia is false the message is also shown as a toast.
     */
    public void updateCurrentSigner(boolean hasMedia, String message) {
        forceHideDialog = false;
        isDownloading = false;

        if (isDocumentUpdate || !hasMedia) {
            updateDashboard();
            isDocumentUpdate = false;
        } else {
            if (onBoarding.getVisibility() == View.VISIBLE) {
                new GetDocument().execute();
            } else if (hasMedia) {
                new UpdateDocument().execute();
            }
        }

        if (!hasMedia) {
            showToast(context, message);
        }
    }

    /**
     * Looks up the requisition id for the onboarding ticket and stores it in a new Document that
     * holds only that id; UpdateDocument, chained at the end, loads the full row. The onboarding
     * object must still be set while doInBackground runs, because it is cleared only in
     * onPostExecute.
     */
    private class GetDocument extends AsyncTask<String, Void, Void> {

        String ticket = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(getString(R.string.text_dashboard_updating));
        }

        @Override
        protected Void doInBackground(String... params) {
            document = new Document();
            document.setId(SingletonFADDB.getInstance(context).getFADDBHelper()
                            .getIdRequisition(FADApplication.getInstance().getFadOnboarding().getTicket())
            );

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            FADApplication.getInstance().setFadOnboarding(null);
            new UpdateDocument().execute();
        }
    }

    /**
     * True from the moment DecryptMedia starts the signing flow until the next onResume; while it
     * is set, document and signer taps show message_tap_sign_error instead of acting.
     */
    private boolean isInitProcess = false;

    /**
     * Reloads this.document from the database by its id, which must be set before execute. A
     * missing row hides the dialog and asks the user to retry with a toast; a found row goes on to
     * DecryptMedia.
     */
    private class UpdateDocument extends AsyncTask<String, Void, Void> {

        String ticket = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(getString(R.string.text_dashboard_updating));
        }

        @Override
        protected Void doInBackground(String... params) {
            String id = document.getId();
            document = null;
            document = SingletonFADDB.getInstance(context).getFADDBHelper().getDocument(id);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (document != null) {
                new DecryptMedia().execute();
            } else {
                hideDialog();
                showToast(context, "Intente de nuevo...");
            }
        }
    }

    /**
     * The grant results are not read; the next scan tap checks every permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        pause = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        pause = false;
        if (result != null) {
            if (result.getContents() != null) {
                // Cleared because onResume runs right after this result; the refresh it would
                // start is skipped once.
                updateDashboard = false;
                getMetadata(result.getContents().replace("fadticket://", ""));
            }
        }
    }

    /**
     * Runs each time the screen comes back into view, so this is where the dashboard refresh
     * normally starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.checkPermissions(ac);
        Utils.deleteDirContent(Utils.getPath("", ac));
        // The receiver listens for the action that the static updateDashboard sends; onPause
        // unregisters it, so registration and removal always come in pairs.
        context.registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
        isActive = true;
        BaseActivity.isActive = true;

        BaseActivity.forceHideDialog = false;
        // Returning from the signing flow lets document and signer taps act again.
        isInitProcess = false;

        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Refreshes unless updateDashboard was cleared or a refresh or download is already
        // running; during a download the progress dialog is shown again, and in the remaining case
        // the flag is set back to true for the next resume.
        if (updateDashboard && !isUpdating && !isDownloading && BaseActivity.isActive) {
            updateDashboard();
        } else if (isDownloading) {
            showDialog("Descargando datos...");
        } else {
            updateDashboard = true;
        }

        freeMemory();
    }

    /**
     * Refreshes when the broadcast arrives unless a download or rebuild is running; a broadcast
     * that arrives while busy is dropped, not queued.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("message");

            if (!isDownloading && !isUpdating) {
                updateDashboard();
            }
        }
    };

    private long mLastClickTime = 0;

    /**
     * Ignored while a rebuild runs; otherwise the user must confirm before the requisition is
     * removed on the server and locally.
     */
    @Override
    public void onDeleteDocumentClickListener(String id) {
        Log.i("TAG", "onDocumentClickListener: " + id);
        if (!isUpdating) {
            showDeleteDocumentDialog(id);
        }
    }

    /**
     * Only documents with status "turno" react; others are ignored. When a busy flag is set,
     * isInitProcess decides which message appears.
     */
    @Override
    public void onDocumentClickListener(Document document) {
        if (cancelClick()) {
            Log.i(TAG, "Click canceled");
        } else {
            if (!isDownloading && !isUpdating && !isInitProcess) {
                this.document = document;

                if (document.getStatusDashboard().equalsIgnoreCase("turno")) {
                    // Set before the network check, so it is also set when the confirmation dialog
                    // or the no-connection toast follows.
                    forceHideDialog = true;

                    TypeNetwork network = ValidationsUtils.isValidNetwork(context);

                    if (network.isConnected() && network.isWIFI()) {
                        force = true;
                        // force is set first so the single metadata request made through
                        // GetRequisitionId carries it; actionDownloadDocument marks the row before
                        // the ticket is looked up.
                        actionDownloadDocument(document);
                        new GetRequisitionId().execute(document.getId());
                    } else if (network.isConnected()) {
                        showDialogNetworkSigner(network.getType());
                    } else {
                        Toast.makeText(context, R.string.message_error_conection_1, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (isInitProcess) {
                showToast(context, R.string.message_tap_sign_error);
            } else {
                showToast(context, R.string.message_downloading_error);
            }
        }
    }

    /**
     * Set by the banner and document-tap downloads so updateCurrentSigner only refreshes the list;
     * updateCurrentSigner clears it.
     */
    private boolean isDocumentUpdate = false;

    /**
     * Marks the download as running, highlights the row and takes the document's current version
     * as the signer index, so version 1 selects the second signer when the document is later
     * opened.
     */
    private void actionDownloadDocument(Document document) {
        isDocumentUpdate = true;
        isDownloading = true;

        documentsHistoryAdapter.setCurrentDownloading(document.getId());
        documentsHistoryAdapter.notifyDataSetChanged();
        this.document = document;
        positionSigner = document.getCurrentVersion();
    }

    /**
     * A document already stored opens at once through DecryptMedia with the tapped signer index. A
     * "turno" document not yet stored is fetched first. On Wi-Fi this skips
     * actionDownloadDocument, so a media result can open the document directly, while the
     * confirmation dialog path calls it, replacing positionSigner with the current version and
     * making the result only refresh the list.
     */
    @Override
    public void onSignerClickListener(Document document, Signer signer, int positionSigner) {
        if (cancelClick()) {
            Log.i(TAG, "Click canceled");
        } else if (!isDownloading && !isUpdating && !isInitProcess) {
            this.document = document;
            this.positionSigner = positionSigner;
            forceDialog = false;

            if (document.hasDocument()) {
                new DecryptMedia().execute();
            } else if (document.getStatusDashboard().equalsIgnoreCase("turno")) {
                TypeNetwork network = ValidationsUtils.isValidNetwork(context);

                if (network.isConnected() && network.isWIFI()) {
                    force = true;
                    new GetRequisitionId().execute(document.getId());
                } else if (network.isConnected()) {
                    showDialogNetworkSigner(network.getType());
                } else {
                    Toast.makeText(context, R.string.message_error_conection_1, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (isInitProcess) {
            showToast(context, R.string.message_tap_sign_error);
        } else {
            showToast(context, R.string.message_downloading_error);
        }
    }

    /**
     * On a worker thread, asks the database helper for the PDF and for the media of the document's
     * current version, and writes the logo, when present, to icon_<id>.png. On the main thread it
     * reloads the document, stores it and the chosen signer in the application object and opens
     * ValidateCurpActivity.
     */
    private class DecryptMedia extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("");
        }

        @Override
        protected Void doInBackground(Integer... params) {
            SingletonFADDB.getInstance(ac).getFADDBHelper().getPDF(document.getId());
            SingletonFADDB.getInstance(ac).getFADDBHelper().getAllMediaFromRequisition(document.getId(), document.getCurrentVersion(), document.isAcceptNotVideoRequisiton());

            if (document.getLogo() != null) {
                Utils.BytesToFile("icon_" + document.getId() + ".png", document.getLogo(), context);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (onBoarding.getVisibility() == View.VISIBLE) {
                onBoarding.setVisibility(View.GONE);
            }

            Intent intent = new Intent(ac, ValidateCurpActivity.class);
            List<Document> documents = SingletonFADDB.getInstance(context).getFADDBHelper().getDocumentsDB();
            document = SingletonFADDB.getInstance(ac).getFADDBHelper().getDocument(document.getId());

            // An entry of the full list with the same id replaces the single-row result; if
            // several match, the last one wins.
            for (int i = 0; i < documents.size(); i++) {
                if (documents.get(i).getId().equals(document.getId())) {
                    document = documents.get(i);
                }
            }

            FADApplication.getInstance().setDocument(document);
            // positionSigner -1 falls back to the first signer; any other value must be below the
            // size of the signer list.
            FADApplication.getInstance().setCurrentSigner(document.getSignerList().get(positionSigner > -1 ? positionSigner : 0));

            hideDialog();
            // These flags make the return to this screen refresh the list and keep taps blocked
            // until onResume clears isInitProcess.
            pause = true;
            updateDashboard = true;
            isInitProcess = true;
            isUpdating = false;
            ac.startActivity(intent);
        }
    }

    /**
     * Web view listener callback. The ticket is stored on the onboarding object, which must be
     * set, and getMetadata is posted to the UI thread because the caller's thread is not
     * guaranteed; force is set before the post.
     */
    @Override public void onSignTicket(String ticket) {
        force = true;
        FADApplication.getInstance().getFadOnboarding().setTicket(ticket);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getMetadata(ticket);
            }
        });
    }

    /**
     * Clears the onboarding object and hides the page on the UI thread, so the refresh that
     * follows shows the list.
     */
    @Override
    public void endSignature() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FADApplication.getInstance().setFadOnboarding(null);
                onBoarding.setVisibility(View.GONE);
                updateDashboard();
            }
        });
    }

    @Override
    public void onPageLoaded() {
        progressWebView.setVisibility(View.GONE);
    }

    /**
     * Runs on AsyncTask's thread pool, so it does not wait behind the tasks in this class that are
     * started with execute(), which share the serial executor.
     */
    public void clickNext(final boolean select, Document document, Signer signer) {
        new ChargeServiceF(ac, select, document, signer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * When select is true, packages a signed requisition: the media files for the signer's order,
     * data.xml, the PDF copied under the document's name, the files named by
     * getAllM1FromRequisition and a control.xml listing them. These are combined into a tar and
     * the tar bytes are encrypted with the document's key and vector. It returns the encrypted
     * bytes, or null when either XML step fails or select is false.
     */
    private class ChargeServiceF extends AsyncTask<Void, Void, byte[]> {
        private Activity context;
        private boolean select;
        private Document document;
        private Signer signer;

        public ChargeServiceF(Activity context, boolean select, Document document, Signer signer) {
            this.context = context;
            this.select = select;
            this.document = document;
            this.signer = signer;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Stored in the outer dialog field, which onPostExecute dismisses; a second run at the
            // same time would replace the reference.
            dialog = new Dialog(ac);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.principalloader);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ProgressBar imgBarProgressBar = dialog.findViewById(R.id.imgL);
            imgBarProgressBar.setIndeterminateDrawable(ac.getResources().getDrawable(R.drawable.principalloader));
            TextView txtCharge = dialog.findViewById(R.id.charge);
            txtCharge.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_SEMIBOLD, context));
            txtCharge.setText("Empaquetando firmas");
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected byte[] doInBackground(Void... params) {
            if (select) {
                Date date = new Date();
                // Date parts are not zero-padded: getYear counts from 1900 and getMonth from 0,
                // hence the additions, and a month of 3 or a minute of 7 appear as "3" and "7".
                String dateSign = (date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-" + date.getDate() + " " + date.getHours() + ":" + date.getMinutes();
                List<File> files = SingletonFADDB.getInstance(ac).getFADDBHelper().getAllMediaFromRequisition(document.getId(), signer.getOrder(), document.isAcceptNotVideoRequisiton());

                if (XmlUtils.createXMLFinal(document, null, dateSign, ac)) {
                    files.add(new File(Utils.getPath("data.xml", ac)));

                    SingletonFADDB.getInstance(ac).getFADDBHelper().getPDF(document.getId());
                    byte[] data = Utils.FileToBytes(Utils.getPath(document.getId() + ".pdf", ac));
                    Utils.BytesToFile(document.getNameDocument() + ".pdf", data, ac);
                    files.add(new File(Utils.getPath(document.getNameDocument() + ".pdf", ac)));

                    for (String name : SingletonFADDB.getInstance(ac).getFADDBHelper().getAllM1FromRequisition(document.getId())) {
                        files.add(new File(Utils.getPath(name, ac)));
                    }

                    if (XmlUtils.createXMLControlF(document, files, dateSign, ac)) {
                        files.add(new File(Utils.getPath("control.xml", ac)));

                        // The encrypted bytes are held in memory before the cleanup, so deleting
                        // the files does not affect the result.
                        data = Utils.FileToBytes(Utils.createTar(document, files, ac));
                        data = CryptManager.encrypt(data, document.getKey(), document.getVector());

                        // The tar and the PDF named by id are added only so the loop below deletes
                        // them along with every other packaged file.
                        files.add(new File(Utils.getPath(document.getId() + ".tar", ac)));
                        files.add(new File(Utils.getPath(document.getId() + ".pdf", ac)));

                        for (File file : files) {
                            file.delete();
                        }

                        return data;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(byte[] data) {
            super.onPostExecute(data);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // On failure the requisition's completed status is set to "1", and a fresh dashboard
            // is started with CLEAR_TOP while this instance finishes.
            if ((select && data == null)) {
                Toast.makeText(ac, "Error al enviar, intenta nuevamente", Toast.LENGTH_SHORT).show();
                SingletonFADDB.getInstance(ac).getFADDBHelper().updateRequisitionStatusCompleted(document.getId(), "1");
                Intent intent = new Intent(ac, HistoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ac.startActivity(intent);
                ac.finish();
            }
        }
    }

    /**
     * Unregisters the receiver registered in onResume; the two calls must stay paired, because
     * unregistering a receiver that is not registered throws.
     */
    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        BaseActivity.isActive = false;
        hideDialog();
        context.unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideDialog();
    }

    /**
     * Finishes the screen directly instead of calling the default back handling, after clearing
     * the base active flag.
     */
    @Override
    public void onBackPressed() {
        BaseActivity.isActive = false;
        context.finish();
        finish();

    }

    /**
     * Marks a rebuild as running before the server call; ChargeService clears the flag in its
     * list, failure and login branches, but not when it shows the onboarding page.
     */
    public void updateDashboard() {
        isUpdating = true;
        getTicketsInfo();
    }

    /**
     * Lets any context request a refresh by broadcast; the receiver acts only between onResume and
     * onPause, and only when nothing is busy.
     */
    public static void updateDashboard(Context base, String message) {
        Intent intent = new Intent("unique_name");
        intent.putExtra("message", message);
        base.sendBroadcast(intent);
    }

    /**
     * Rebuilds the list from the database on the thread pool and, on the main thread, decides
     * whether the screen shows the list, the onboarding page, an error toast or the login screen.
     */
    private class ChargeService extends AsyncTask<Void, Void, DocumentsAdapter> {

        private Dialog dialog;
        private Activity context;
        private RecyclerView recyclerView;

        public ChargeService(Activity context, RecyclerView recyclerView) {
            this.context = context;
            this.recyclerView = recyclerView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showDialog) {
                showDialog(context.getString(R.string.message_loading_documents_3));
            }
        }

        @Override
        protected DocumentsAdapter doInBackground(Void... params) {
            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    List<Document> listDocumentsV = SingletonFADDB.getInstance(context).getFADDBHelper().getDocumentsDB();
                    // Replaced on the worker thread; onPostExecute reads it only after
                    // doInBackground has returned.
                    readyToSign = new ArrayList<>();
                    SingletonFADDB.getInstance(context).getFADDBHelper().openDatabase();
                    for (Document document : listDocumentsV) {
                        if (document.getStatusDashboard().equalsIgnoreCase("turno") && !document.hasDocument()) {
                            readyToSign.add(new Ticket(SingletonFADDB.getInstance(context).getFADDBHelper().getTicket(document.getId()), document.getId()));
                        }
                    }
                    SingletonFADDB.getInstance(context).getFADDBHelper().closeDatabase();

                    // The downloaded ids are taken from the old adapter before it is replaced, so
                    // the new adapter can show the same marks.
                    List<String> downloading = null;
                    if (documentsHistoryAdapter != null) {
                        downloading = documentsHistoryAdapter.getListDownloaded();
                    }

                    documentsHistoryAdapter = new DocumentsAdapter(context, SingletonFADDB.getInstance(context).getFADDBHelper().getDocumentsDB(), onDocumentClickListener, onSignerClickListener);
                    if (downloading != null && downloading.size() > 0) {
                        documentsHistoryAdapter.setListDownloaded(downloading);
                    }

                    return documentsHistoryAdapter;
                } else {
                    return null;
                }

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final DocumentsAdapter adapter) {
            super.onPostExecute(adapter);
            swipeContainer.setRefreshing(false);
            hideDialog();
            // A refresh asked for through requestSend during this rebuild is replayed once here.
            sendRequest = false;

            if (requestSend) {
                requestSend = false;
                updateDashboard();
            }
            // The list branch needs a non-empty adapter and no onboarding object; an onboarding
            // object always routes to the web view, whatever the list holds.
            if (adapter != null && adapter.getItemCount() > 0 && FADApplication.getInstance().getFadOnboarding() == null) {

                // The banner offers the documents waiting to be downloaded. adapter already has items
                // here, so in practice it is hidden whenever nothing is ready to sign.
                if (readyToSign != null && readyToSign.size() > 0) {
                    initViewReadyToSign();
                } else if (!(documentsHistoryAdapter != null && documentsHistoryAdapter.getItemCount() <= 0)) {
                    hideViewReadyToSign();
                }

                // These resets come only after a rebuild that shows the list.
                showDialog = true;
                isUpdating = false;
                forceDialog = false;

                if (hasErrorDownloading) {
                    showToast(context, "No fue posible descargar la información, intenta nuevamente.");
                    hasErrorDownloading = false;
                }

                // The finished banner hides itself 4000 ms (4 s) later; the Handler is created on
                // the main thread here, so the Runnable runs there too.
                if (hideFinishView && llFinish.getVisibility() == View.VISIBLE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideFinishView = false;
                            hideViewReadyToSign();
                        }
                    }, 4000);
                }

                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if (FADApplication.getInstance().getFadOnboarding() != null) {
                // The bridge is registered under the name "Android" for the page's scripts, and
                // JavaScript and DOM storage are enabled before the page loads.
                webViewInterface = new FADWebViewInterface(context, fadWebViewListener);
                onBoarding.setVisibility(View.VISIBLE);
                progressWebView.setVisibility(View.VISIBLE);
                fadWebView.addJavascriptInterface(webViewInterface, "Android");
                fadWebView.setWebViewClient(mFadWebClient);
                fadWebView.getSettings().setDomStorageEnabled(true);
                fadWebView.getSettings().setJavaScriptEnabled(true);

                // A signed onboarding loads the packages page with the user id filled into its %s
                // placeholder; otherwise the onboarding start page loads.
                if (FADApplication.getInstance().getFadOnboarding().isSigned()) {
                    fadWebView.loadUrl(String.format("https://onboarding.portal.example/mobile/packages?action=webView&idUser=%s", FADApplication.getInstance().getFadOnboarding().getIdUser()));
                } else {
                    fadWebView.loadUrl("https://onboarding.portal.example/mobile/on-boarding?action=webView");
                }
            } else if (adapter == null) {
                // A rebuild that failed (no storage permission or a database error) keeps the
                // dashboard and says so.
                isUpdating = false;
                showToast(context, R.string.message_error_general);
            } else {
                isUpdating = false;
                Intent intent = new Intent(ac, LoginActivity.class);
                intent.putExtra("requireProvisioning", requireProvisioning);
                ac.startActivity(intent);
                ac.finish();
            }
        }
    }

    /**
     * Clears the image and the background in every form they may have been set, so a Glide
     * animation and a resource background are both gone before the next image is set.
     */
    private void cleanImageView(ImageView view) {

        view.setImageDrawable(null);
        view.setBackground(null);
        view.setBackgroundResource(0);
        view.setImageBitmap(null);
        view.invalidate();

    }

    /**
     * Asks the server to remove the single id, then deletes the requisition locally whatever the
     * outcome: onError and onNext both start DeleteRequisitionId, which refreshes the list when it
     * finishes.
     */
    private void deleteTicketsDashboard(String id) {
        showDialog(getString(R.string.text_deleting_data));
        ApiUtils.getAPIServiceRemoveDashboard(AndroidUtils.getDeviceInfo(context))
                .removeTickets(new String[]{id})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<BaseResponse>>() {

                    @Override
                    public void onCompleted() {
                        Log.i("TAG", "onSuccess: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideDialog();
                        new DeleteRequisitionId().execute(id);
                    }

                    @Override
                    public void onNext(final Response<BaseResponse> response) {
                        try {
                            hideDialog();
                            new DeleteRequisitionId().execute(id);
                        } catch (Exception e) {
                            Log.e("TAG", "onNext: " + e.getMessage());
                        }
                        Log.i("TAG", "onNext: " + response);
                        return;
                    }
                });
    }

    /**
     * Last percentage shown in the dialog; it starts at 0 and is not reset between downloads.
     */
    private int currentProgress = 0;

    /**
     * Builds a listener that turns byte counts into a percentage, then sets forceDialog and starts
     * the request. force is read by this call and cleared right after it.
     */
    private void getMetadata(String ticket) {
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                Download download = new Download();
                download.setTotalFileSize(contentLength);
                download.setCurrentFileSize(bytesRead);
                // The byte count is multiplied as a long before dividing, so large files do not
                // overflow int. For example, 512 of 2048 bytes gives 25. An unknown (-1) or zero
                // length gives 0, because a zero divisor throws in long arithmetic.
                download.setProgress(contentLength > 0 ? (int) ((bytesRead * 100) / contentLength) : 0);

                // Posted to the main looper, so the dialog changes on the UI thread whatever
                // thread reports the progress.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sendNotification(download);
                    }
                });
            }
        };
        forceDialog = true;
        FADServices.addMetaData(progressListener, ticket, historyActivity, force);
        force = false;
    }

    /**
     * Redraws the dialog only when the percentage changes, so repeated callbacks at 25 cause one
     * update; the text is the loading message, a space and the number followed by "%".
     */
    private void sendNotification(Download download) {
        if (download.getProgress() != currentProgress) {
            currentProgress = download.getProgress();
            showDialog(context.getString(R.string.message_loading_documents_1) + " " + String.valueOf(currentProgress) + "%");
        }
    }

    /**
     * Looks up the stored ticket for a document id on a worker thread; a null or empty ticket only
     * hides the dialog and starts no request.
     */
    private class GetRequisitionId extends AsyncTask<String, Void, Void> {

        String ticket = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(getString(R.string.text_downloading_data));
        }

        @Override
        protected Void doInBackground(String... ids) {
            String id = ids[0];
            ticket = SingletonFADDB.getInstance(context).getFADDBHelper().getTicket(id);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (ticket != null && ticket.length() > 0) {
                getMetadata(ticket);
            } else {
                hideDialog();
            }
        }
    }

    /**
     * Deletes every local row for the requisition id, then hides the dialog and starts a refresh.
     */
    private class DeleteRequisitionId extends AsyncTask<String, Void, Void> {

        String ticket = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(getString(R.string.text_deleting_data));
        }

        @Override
        protected Void doInBackground(String... ids) {
            String id = ids[0];
            SingletonFADDB.getInstance(context).getFADDBHelper().deleteAllRequisition(id);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideDialog();
            updateDashboard();
        }
    }

    /**
     * The dialog cannot be cancelled; only Yes starts the deletion, and No only closes it.
     */
    private void showDeleteDocumentDialog(String id) {
        new AlertDialog.Builder(context)
                .setTitle("FAD")
                .setMessage(getString(R.string.text_alert_delete_requistion))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        deleteTicketsDashboard(id);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Warns that the connected network of the given type is not Wi-Fi; Accept starts the bulk
     * download of the waiting tickets. showDialogNetworkSigner and showDialogNetworkScan build the
     * same dialog and differ only in their Accept action.
     */
    private void showDialogNetwork(final String type) {
        String message = String.format(getString(R.string.warning_network_send_b), type);
        String titleText = getString(R.string.accept);
        String titleCancel = getString(R.string.cancel);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setCancelable(false);
        View v = context.getLayoutInflater().inflate(R.layout.alert_messagem1confirmation, null);
        builder.setView(v);
        final android.app.AlertDialog alerdialog = builder.create();
        alerdialog.show();
        TextView title = v.findViewById(R.id.messageadTitle);
        TextView titleMessage = v.findViewById(R.id.nameUser);
        titleMessage.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_SEMIBOLD, context));
        titleMessage.setVisibility(View.GONE);
        if ("Red".equals("")) {
            title.setVisibility(View.GONE);
        } else {
            title.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
            title.setText("Red");
        }

        TextView messageT = v.findViewById(R.id.messageadMessage);
        messageT.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_LIGHT, context));
        messageT.setText(message);
        Button bAccept = v.findViewById(R.id.bAccept);
        bAccept.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        Button bCancel = v.findViewById(R.id.bCancel);
        bCancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        // An empty Accept string keeps the layout's own button text, while an empty Cancel string
        // hides that button.
        if (!titleText.isEmpty()) {
            bAccept.setText(titleText);
        }

        if (!titleCancel.isEmpty()) {
            bCancel.setText(titleCancel);
        } else {
            bCancel.setVisibility(View.GONE);
        }

        bAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerdialog.dismiss();
                downloadPendingTickets();
            }
        });

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerdialog.dismiss();
            }
        });
    }

    /**
     * The dialog cannot be cancelled by back or by an outside tap; only its OK button closes it.
     */
    private void showDialogInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = context.getLayoutInflater().inflate(R.layout.layout_dialog_info, null);
        builder.setView(v);
        Dialog alerdialog = builder.create();
        alerdialog.setCancelable(false);

        LinearLayout buttonOk = v.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerdialog.dismiss();
            }
        });

        alerdialog.show();
    }

    /**
     * Accept repeats the Wi-Fi path of a document tap for this.document, including
     * actionDownloadDocument, before the ticket lookup runs.
     */
    private void showDialogNetworkSigner(final String type) {
        String message = String.format(getString(R.string.warning_network_send_b), type);
        String titleText = getString(R.string.accept);
        String titleCancel = getString(R.string.cancel);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setCancelable(false);
        View v = context.getLayoutInflater().inflate(R.layout.alert_messagem1confirmation, null);
        builder.setView(v);
        final android.app.AlertDialog alerdialog = builder.create();
        alerdialog.show();
        TextView title = v.findViewById(R.id.messageadTitle);
        TextView titleMessage = v.findViewById(R.id.nameUser);
        titleMessage.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_SEMIBOLD, context));
        titleMessage.setVisibility(View.GONE);
        if ("Red".equals("")) {
            title.setVisibility(View.GONE);
        } else {
            title.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
            title.setText("Red");
        }

        TextView messageT = v.findViewById(R.id.messageadMessage);
        messageT.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_LIGHT, context));
        messageT.setText(message);
        Button bAccept = v.findViewById(R.id.bAccept);
        bAccept.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        Button bCancel = v.findViewById(R.id.bCancel);
        bCancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        if (!titleText.isEmpty()) {
            bAccept.setText(titleText);
        }

        if (!titleCancel.isEmpty()) {
            bCancel.setText(titleCancel);
        } else {
            bCancel.setVisibility(View.GONE);
        }

        bAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerdialog.dismiss();

                force = true;
                actionDownloadDocument(document);
                new GetRequisitionId().execute(document.getId());
            }
        });

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerdialog.dismiss();
            }
        });
    }

    /**
     * Accept opens the scanner with the same settings as the direct Wi-Fi path in onCreate.
     */
    private void showDialogNetworkScan(final String type) {
        String message = String.format(getString(R.string.warning_network_send_b), type);
        String titleText = getString(R.string.accept);
        String titleCancel = getString(R.string.cancel);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setCancelable(false);
        View v = context.getLayoutInflater().inflate(R.layout.alert_messagem1confirmation, null);
        builder.setView(v);
        final android.app.AlertDialog alerdialog = builder.create();
        alerdialog.show();
        TextView title = v.findViewById(R.id.messageadTitle);
        TextView titleMessage = v.findViewById(R.id.nameUser);
        titleMessage.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_SEMIBOLD, context));
        titleMessage.setVisibility(View.GONE);
        if ("Red".equals("")) {
            title.setVisibility(View.GONE);
        } else {
            title.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
            title.setText("Red");
        }

        TextView messageT = v.findViewById(R.id.messageadMessage);
        messageT.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_LIGHT, context));
        messageT.setText(message);
        Button bAccept = v.findViewById(R.id.bAccept);
        bAccept.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        Button bCancel = v.findViewById(R.id.bCancel);
        bCancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        if (!titleText.isEmpty()) {
            bAccept.setText(titleText);
        }

        if (!titleCancel.isEmpty()) {
            bCancel.setText(titleCancel);
        } else {
            bCancel.setVisibility(View.GONE);
        }

        bAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerdialog.dismiss();

                IntentIntegrator integrator = new IntentIntegrator(ac);
                integrator.setOrientationLocked(false);
                integrator.setBeepEnabled(false);
                integrator.setCaptureActivity(SmallCaptureActivity.class);
                integrator.initiateScan();
            }
        });

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerdialog.dismiss();
            }
        });
    }

    /**
     * Success with HTTP 200 passes the server's tickets to UpdateTicketsInfo. A failed body with
     * code "1" sets requireProvisioning and passes an empty list, so every stored ticket goes into
     * the delete set. Any other answer or a network error rebuilds from the database as it is.
     */
    private void getTicketsInfo() {
        if (showDialog) {
            showDialog(getString(R.string.text_dashboard_updating));
        }

        ApiUtils.getAPIServiceDashboard(AndroidUtils.getDeviceInfo(context))
                .getRequisitionsInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<TicketsInfoResponse>>() {
                    @Override
                    public void onCompleted() {
                        Log.i("TAG", "onSuccess: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideDialog();
                        updateDashboardDB();
                        Log.e("TAG", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(final Response<TicketsInfoResponse> response) {
                        try {
                            hideDialog();
                            if (response.code() == 200 && response.body() != null && response.body().isSuccess()) {
                                new UpdateTicketsInfo(response.body().getTickets()).execute();
                            } else if (response.body() != null && !response.body().isSuccess() && response.body().getCode().equals("1")) {
                                requireProvisioning = true;
                                new UpdateTicketsInfo(new ArrayList<>()).execute();
                            } else {
                                updateDashboardDB();
                            }
                        } catch (Exception e) {
                            Log.e("TAG", "onNext: " + e.getMessage());
                        }
                        Log.i("TAG", "onNext: " + response);
                        return;
                    }
                });
    }

    private boolean hideFinishView = false;

    /**
     * Diffs the server's tickets against the stored ones by ticket string through
     * Utils.containsTicket, writes the three sets in one open-close bracket of the database, then
     * always rebuilds the list. The constructor replaces the outer toAdd list.
     */
    public class UpdateTicketsInfo extends AsyncTask<Void, Void, Void> {

        List<Ticket> tickets = new ArrayList<>(), ticketsDB = new ArrayList<>(), toUpdate = new ArrayList<>(), toDelete = new ArrayList<>();

        List<Document> savedDocuemnts = new ArrayList<>();

        Document savedDocument;

        public UpdateTicketsInfo(List<Ticket> tickets) {
            this.tickets = tickets;
            toAdd = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showDialog) {
                showDialog(context.getString(R.string.message_loading_documents_2));
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                ticketsDB = SingletonFADDB.getInstance(context).getFADDBHelper().getAllTickets();
                savedDocuemnts = SingletonFADDB.getInstance(context).getFADDBHelper().getDocumentsDB();

                boolean isUpdate = false;

                // Sort the server tickets into new, changed and removed ones against the local database
                for (Ticket ticket : tickets) {
                    Log.i("TAG", "#doInBackground: " + ticket.getIdRequisition());
                    if (Utils.containsTicket(ticketsDB, ticket.getTicket())) {
                        isUpdate = false;
                        // A local of its own, so the document the user last chose stays in the
                        // activity's field.
                        Document document = null;

                        for (int i = 0; i < savedDocuemnts.size(); i++) {
                            if (savedDocuemnts.get(i).getId().equalsIgnoreCase(ticket.getIdRequisition())) {
                                document = savedDocuemnts.get(i);
                            }
                        }

                        // A known ticket whose document row is missing is inserted again rather
                        // than updated.
                        if (document == null) {
                            toAdd.add(ticket);
                        } else {
                            // A stored "metadatos" document whose ticket is now "turno" keeps its
                            // stored status and only takes the new version. Any other status
                            // change copies both status and version, and a new "turno" is also
                            // written with setStatusDashBoardDocument. With equal status, a higher
                            // server version, for example 1 against a stored 0, raises the version
                            // and marks the ticket as an update.
                            if (!document.getStatusDashboard().equalsIgnoreCase(ticket.getStatus())) {
                                if (document.getStatusDashboard().equalsIgnoreCase("metadatos") && ticket.getStatus().equalsIgnoreCase("turno")) {
                                    document.setCurrentVersion(ticket.getVersion());

                                    isUpdate = true;
                                } else {
                                    document.setStatusDashboard(ticket.getStatus());
                                    document.setCurrentVersion(ticket.getVersion());
                                    if (document.getStatusDashboard().equalsIgnoreCase("turno")) {
                                        SingletonFADDB.getInstance(context).getFADDBHelper()
                                                .setStatusDashBoardDocument(document.getId());
                                    }
                                }
                            } else if (document.getCurrentVersion() < ticket.getVersion()) {
                                document.setCurrentVersion(ticket.getVersion());
                                isUpdate = true;
                            }

                            if (document.getStatusDashboard().equalsIgnoreCase("turno")) {
                                // The current signer is the last one when the signer count equals
                                // version plus one, for example 2 signers at version 1; then the
                                // ticket is updated for a single unsigned signer or when isUpdate
                                // is set.
                                if (document.getSignerList().size() == document.getCurrentVersion() + 1) {
                                    if (document.getSignerList().size() == 1 && !document.getSignerList().get(0)
                                            .isSigned()) {
                                        toUpdate.add(ticket);
                                    } else if (isUpdate) {
                                        toUpdate.add(ticket);
                                    }
                                } else {
                                    // The current signer is the entry at the version index, and
                                    // its order value is used as the index of the next signer, so
                                    // version 0 with order 1 compares entries 0 and 1.
                                    Signer signerCurrent = document.getSignerList()
                                            .get(document.getCurrentVersion());
                                    Signer nextSigner = document.getSignerList().get(signerCurrent.getOrder());

                                    if (signerCurrent.getSignDevicePhone().equalsIgnoreCase("")) {
                                        toUpdate.add(ticket);
                                    } else {
                                        // When both signers share a signing device phone, the
                                        // ticket is reset to the stored version and status before
                                        // the update, so the stored state is kept.
                                        if (signerCurrent.getSignDevicePhone().equalsIgnoreCase(
                                                nextSigner.getSignDevicePhone())) {
                                            ticket.setVersion(document.getCurrentVersion());
                                            ticket.setStatus(document.getStatusDashboard());
                                            toUpdate.add(ticket);
                                        }

                                        if (isUpdate) {
                                            toUpdate.add(ticket);
                                        }
                                    }
                                }
                            } else {
                                // Every document not in "turno" is updated with the server's
                                // ticket, including a "metadatos" document whose ticket has just
                                // become "turno".
                                toUpdate.add(ticket);
                            }
                        }
                    } else {
                        toAdd.add(ticket);
                    }
                }

                // Stored tickets that the server no longer lists are removed; with an empty server
                // list, this removes all of them.
                for (Ticket ticket : ticketsDB) {
                    if (!Utils.containsTicket(tickets, ticket.getTicket())) {
                        toDelete.add(ticket);
                    }
                }

                SingletonFADDB.getInstance(context).getFADDBHelper().openDatabase();
                SingletonFADDB.getInstance(context).getFADDBHelper().addTickets(toAdd);
                SingletonFADDB.getInstance(context).getFADDBHelper().updateTickets(toUpdate);
                SingletonFADDB.getInstance(context).getFADDBHelper().deleteTickets(toDelete);
                SingletonFADDB.getInstance(context).getFADDBHelper().closeDatabase();
            } catch (Exception e) {
                Log.e("TAG", "doInBackground: " + e.getLocalizedMessage());
                SingletonFADDB.getInstance(context).getFADDBHelper().closeDatabase();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            updateDashboardDB();
        }
    }

    /**
     * Starts ChargeService on the thread pool; the directory cleanup on the next line runs at
     * once, without waiting for that task.
     */
    public void updateDashboardDB() {
        new ChargeService(ac, documents).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Utils.deleteDirContent(Utils.getPath("", ac));
    }
}
