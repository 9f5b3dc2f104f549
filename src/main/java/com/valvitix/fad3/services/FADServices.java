/*
 * Runs the network flows that load a signing package and upload the signed contract, and records
 * the outcomes in the local database. Loading is a chain. addMetaData downloads the encrypted
 * package by ticket and stores the ticket. getKeys fetches the key and vector and adjusts them.
 * ChargeService then decrypts, unpacks and checks the package against control.xml before saving
 * the document. Uploading goes through sendFAD1, and ChargeServiceD then marks the signer's status
 * and notifies the sending listener. Network replies are observed on the main thread, and database
 * work runs inside AsyncTasks.
 */
package com.valvitix.fad3.services;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.api.APIService;
import com.valvitix.fad3.api.ApiUtils;
import com.valvitix.fad3.api.download.ProgressListener;
import com.valvitix.fad3.api.download.UploadProgressRequestBody;
import com.valvitix.fad3.api.model.BaseResponse;
import com.valvitix.fad3.api.model.KeyResponse;
import com.valvitix.fad3.api.model.TicketResponse;
import com.valvitix.fad3.extras.CryptManager;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.mappings.Ticket;
import com.valvitix.fad3.model.FADException;
import com.valvitix.fad3.model.xmldata.contract.ContractDataDto;
import com.valvitix.fad3.model.xmldata.contract.Signers;
import com.valvitix.fad3.model.xmldata.control.ControlDto;
import com.valvitix.fad3.model.xmldata.control.File;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.activities.HistoryActivity;
import com.valvitix.fad3.ui.activities.ResendDataActivity;
import com.valvitix.fad3.ui.activities.SendDataActivity;
import com.valvitix.fad3.ui.login.LoginActivity;
import com.valvitix.fad3.utils.AndroidUtils;
import com.valvitix.fad3.utils.DateUtils;
import com.valvitix.fad3.utils.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FADServices {

    private static final String TAG = "FADServices";

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then yields null.
     */
    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Besides returning the placeholder "NO Permission", this asks for READ_PHONE_STATE with
     * request code 3. Callers compare against that exact text to stop their flow.
     */
    public static String getDeviceID(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 3);
            return "NO Permission";
        }
        final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // When the telephony ID is null, the Settings.Secure ANDROID_ID is returned instead.
        return tm.getDeviceId() != null ? tm.getDeviceId() : Settings.Secure.
                getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static TextView text;

    /**
     * Sends the complete document, validates the internet connection and handles the response.
     * ok -> validate the response data
     * error -> store the signer with status 4
     */
    public static void sendFAD1(Document document, Signer signer, byte[] contract, String url,
                                Location mLastLocation, String fechaA, BaseActivity activity,
                                UploadProgressRequestBody.UploadCallbacks callback, SendDataActivity.OnSendingData listener) {
        // Without a network, a toast worded for the calling screen is shown and the activity is
        // closed before any upload starts.
        if (!isNetworkConnected(activity)) {
            if (activity instanceof ResendDataActivity)
                AndroidUtils.showToast(activity, activity.getString(R.string.text_senddata_info_error));
            else AndroidUtils.showToast(activity, activity.getString(R.string.text_senddata_info_error_b));
            activity.finish();
            return;
        }
        // Unlike the offline case, a missing permission leaves the activity open so the user can
        // grant it and retry.
        if (getDeviceID(activity).equalsIgnoreCase("NO Permission")) {
            AndroidUtils.showToast(activity, "Se requieren tus permisos para continuar");
            return;
        }
        // Wraps the contract bytes so the callback receives upload progress while the body is
        // written.
        final UploadProgressRequestBody rbody = new UploadProgressRequestBody(contract, callback);
        // The upload runs on the io scheduler and its result is delivered on the main thread, so
        // the callbacks below can touch the UI and start AsyncTasks.
        ApiUtils.getAPIServiceUpload(url).uploadFAD(document.getId(), rbody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<BaseResponse>>() {
                    @Override
                    public void onCompleted() {
                        Log.i("TAG", "onSuccess: ");
                    }

                    // A transport failure still records the attempt, through ChargeServiceD with
                    // check false, which stores status "4". It runs on the thread-pool executor
                    // rather than the default serial one.
                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "onError: " + e.getMessage());

                        Toast.makeText(activity, R.string.text_senddata_error, Toast.LENGTH_SHORT).show();

                        // store the signer with status 4
                        new ChargeServiceD(activity, false, document.getId(), mLastLocation,
                                fechaA, signer, document.getId(), listener)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onNext(final Response<BaseResponse> response) {
                        try {

                            // Success needs all three: HTTP 200, a non-null body, and isSuccess()
                            // true. A 200 with an empty body is treated as failure and shows the
                            // generic error text.
                            boolean success = true;
                            String messageError = "";
                            // update the status of the document
                            if (response.code() != 200 || response.body() == null || !response.body().isSuccess()) {
                                success = false;
                                messageError = response.body() != null ? response.body().getError()
                                        : activity.getString(R.string.text_senddata_error);
                            }

                            if (!success)
                                AndroidUtils.showToast(activity, messageError);

                            // Both outcomes go through ChargeServiceD. Here execute() uses
                            // AsyncTask's default serial executor.
                            new ChargeServiceD(activity, success, document.getId(), mLastLocation,
                                    fechaA, signer, document.getId(), listener).execute();

                        } catch (Exception ex) {
                            // Any exception while handling the reply closes the activity after a
                            // connectivity message.
                            AndroidUtils.showToast(activity, "Se requiere una conexión activa a Internet");
                            activity.finish();
                        }
                        Log.i("TAG", "onNext: " + response);
                    }
                });

    }

    /**
     * Writes the upload outcome for one signer to the database off the main thread, then reports
     * it to the sending listener on the main thread. The same document ID is passed as both id and
     * idDocument.
     */
    private static class ChargeServiceD extends AsyncTask<Void, Void, Void> {

        private Dialog dialog;
        private BaseActivity context;
        private String id;
        private boolean check;
        private Location mLastLocation;
        private String fechaA;
        private Signer signer;
        private String idDocument;
        private SendDataActivity.OnSendingData listener;

        public ChargeServiceD(final BaseActivity context, final boolean check, final String id,
                              final Location mLastLocation, final String fechaA, final Signer signer,
                              final String idDocument, SendDataActivity.OnSendingData listener) {
            this.context = context;
            this.check = check;
            this.id = id;
            this.mLastLocation = mLastLocation;
            this.fechaA = fechaA;
            this.signer = signer;
            this.idDocument = idDocument;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading dialog on the main thread before the database work starts.
            context.showDialog(context.getString(R.string.message_loading_documents_1));
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // On success the signer gets status "0" and the partial requisition for the document
            // is deleted. On failure only the status "4" is stored and the partial data is kept.
            if (check) {
                // mark the signer as completed and remove the partial requisition
                SingletonFADDB.getInstance(context).getFADDBHelper().updateSignerStatusCompleted(signer.getId(), mLastLocation, fechaA, "0");
                SingletonFADDB.getInstance(context).getFADDBHelper().deletePartialRequisition(idDocument);
            } else
                SingletonFADDB.getInstance(context).getFADDBHelper().updateSignerStatusCompleted(signer.getId(), mLastLocation, fechaA, "4");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Sets the static forceDialog flag before the callback runs. The listener then gets
            // onSuccess, or onError with code 0.
            BaseActivity.forceDialog = true;
            if (check) {
                listener.onSuccess();
            } else {
                listener.onError(0);
            }
        }
    }


    /**
     * Counts signatures across signers. When "signatures" is an array its length is added, and
     * when it is a single object it counts as 1. For example, entries with a three-item array and
     * a single object give 4. An entry with neither is logged and adds nothing.
     */
    private static int numberSigns(JSONArray array) {
        int cont = 0;
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject objects = (JSONObject) array.get(i);
                cont += objects.getJSONArray("signatures").length();
            } catch (JSONException ex) {
                // a single signature comes as an object instead of an array
                try {
                    JSONObject object = (JSONObject) array.get(i);
                    JSONObject objects = object.getJSONObject("signatures");
                    cont++;
                } catch (JSONException ex1) {
                    ex1.printStackTrace();
                }
            }
        }
        return cont;
    }

    /**
     * Sums the signatures list sizes, so two signers with 2 and 1 signatures give 3.
     */
    private static int numberSigns(List<Signers> list) {
        int cont = 0;
        for (Signers signer : list) {
            cont += signer.getSignatures().size();
        }
        return cont;
    }

    /**
     * Decrypts a downloaded package, checks it and stores it. The check field carries the
     * user-facing reason for any false result to onPostExecute.
     */
    private static class ChargeService extends AsyncTask<Void, Void, Boolean> {

        private Dialog dialog;
        private BaseActivity context;
        private byte[] responseBody;
        private String key;
        private String vector;
        private String check = "";
        private boolean force = false;

        public ChargeService(final BaseActivity context, final byte[] responseBody, final String key, final String vector) {
            this.context = context;
            this.responseBody = responseBody;
            this.key = key;
            this.vector = vector;
        }

        /**
         * force selects the result routing in onPostExecute and is also passed through to
         * setDocument.
         */
        public ChargeService(final BaseActivity context, final byte[] responseBody, final String key, final String vector, final boolean force) {
            this.context = context;
            this.responseBody = responseBody;
            this.key = key;
            this.vector = vector;
            this.force = force;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context.showDialog(context.getString(R.string.message_loading_documents_1) + ".");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The decrypted bytes are written to tempCrypt.tar in the app path, and the
                // extraction step reads them back from there.
                String tmp = Utils.getPath("tempCrypt.tar", context);
                byte[] byteArray = CryptManager.decrypt(responseBody, key, vector);
                try (FileOutputStream fos = new FileOutputStream(tmp)) {
                    fos.write(byteArray);
                }

                long validity = 0;
                String idUser = null;

                // The names are reordered before the positions are taken, and the indexes below
                // refer to this reordered list.
                List<String> filesName = orderNames(Utils.extractFromTar1File("tempCrypt.tar", context));
                int posData = getPosition(filesName, "data.xml");
                int posControl = getPosition(filesName, "control.xml");
                int posPdf = getPosition(filesName, ".pdf");
                int posIcon = getPosition(filesName, "icon.png");
                ControlDto controlDto;

                byte[] contractPdf = null;

                if (posPdf != -1) {
                    //build contract pdf
                    contractPdf = Utils.FileToBytes(Utils.getPath(filesName.get(posPdf), context));

                }

                byte[] icon = null;

                if (posIcon != -1) {
                    //build icon
                    icon = Utils.FileToBytes(Utils.getPath(filesName.get(posIcon), context));

                }

                // data.xml is required. If it is absent, posData is -1, get(-1) throws, and the
                // generic catch reports missing data.
                String dataValues = Utils.xmlFileToString(filesName.get(posData), context);

                ContractDataDto dataDto = Utils.getContractDto(dataValues);

                // without control.xml the package is not validated against it
                boolean forcePkcs7 = false;

                // When control.xml is absent, every check that uses controlDto is skipped, and
                // only data.xml drives what is stored.
                if (posControl == -1) {
                    forcePkcs7 = true;
                }

                if (!forcePkcs7) {
                    dataValues = Utils.xmlFileToString(filesName.get(posControl), context);
                    controlDto = Utils.getControltDto(dataValues);
                } else {
                    controlDto = null;
                }

                // This and the other parseInt calls throw on a non-numeric value, which also ends
                // in the generic catch.
                int versionCurrent = Integer.parseInt(dataDto.getCurrentVersion());

                // The control listing must name every extracted file except one entry. For
                // example, 4 extracted names require exactly 3 listed files.
                if (!forcePkcs7 && controlDto.getFiles().getFiles().size() != (filesName.size() - 1)) {
                    check = "No se descargaron todos los archivos, intenta nuevamente";
                    return false;
                }

                // An empty string means every listed file was found with a matching size. Any
                // other text is the first failure message.
                String checkAllFiles = forcePkcs7 ? "" : checkAllFiles(controlDto.getFiles().getFiles(), filesName, context);

                if (!checkAllFiles.equalsIgnoreCase("")) {
                    check = checkAllFiles;
                    return false;
                }

                // A missing CNSF on either side becomes "" before the case-insensitive comparison,
                // so two missing values count as equal.
                String cnsfControl = forcePkcs7 ? "" : controlDto.getCnsf() != null ? controlDto.getCnsf() : "";
                String cnsfData = dataDto.getCnsf() != null ? dataDto.getCnsf() : "";

                if (!forcePkcs7 && !cnsfControl.equalsIgnoreCase(cnsfData)) {
                    check = "CNSF inválido";
                    return false;
                }

                List<Signers> signersDtos = dataDto.getSigners();

                // Concatenating with "" turns countSigners into text before parsing, so it is
                // compared as an int with the number of signers in data.xml.
                if (!forcePkcs7 && Integer.parseInt(controlDto.getCountSigners() + "") != signersDtos.size()) {
                    check = "El número de firmantes no es exacto";
                    return false;
                }

                if (!forcePkcs7 && numberSigns(signersDtos) != (Integer.parseInt(controlDto.getCountSigns()))) {
                    check = "El número de firmas no es exacto";
                    return false;
                }

                // Only the first signer is checked. Its authentication data must equal firstCurp,
                // ignoring case, and a null firstCurp becomes the text "null".
                if (!forcePkcs7 && !dataDto.getSigners().get(0).getAuthenticationData().equalsIgnoreCase(stringValue(controlDto.getFirstCurp()))) {
                    check = "La CURP del contratante no es válida";
                    return false;
                }

                // The PDF is rewritten under the requisition ID name, and the bytes are read back
                // from that file before being stored.
                if (posPdf != -1) {
                    Utils.BytesToFile(stringValue(dataDto.getIdRequisition()) + ".pdf", contractPdf, context);
                    contractPdf = Utils.FileToBytes(Utils.getPath(stringValue(dataDto.getIdRequisition()) + ".pdf", context));
                }

                filesName.add("tempCrypt.tar");

                int random = new Random().nextInt(800000);

                // A validity tag of 0 leaves the stored timestamp at 0. Any other value is
                // converted by DateUtils.getTsValidity.
                int tagValidity = Integer.parseInt(dataDto.getValidity());
                if (tagValidity != 0) {
                    validity = DateUtils.getTsValidity(tagValidity);
                }

                // idUser stays null when no onboarding data is loaded.
                if (FADApplication.getInstance().getFadOnboarding() != null) {
                    idUser = FADApplication.getInstance().getFadOnboarding().getIdUser();
                }

                // Stores the document with its signers, key, vector, PDF and icon in one call, and
                // only after every enabled check has passed.
                SingletonFADDB.getInstance(context).getFADDBHelper().setDocument(dataDto.getCnsf(),
                        dataDto.getIdRequisition(), dataDto.getContractName(), dataDto.getIdCompany(), dataDto.getNameCompany(),
                        dataDto.getDateContractRequisition(), contractPdf, key, vector, signersDtos, dataDto.getIdRequisitionClient(),
                        versionCurrent, dataDto.getAcceptanceLegend(), String.valueOf(tagValidity), validity, dataDto.getOwnerName(),
                        dataDto.getCertificate(), force, icon, dataDto.getAcceptanceVideoNotRequired(), dataDto.getLocalizationNotRequired(), idUser);
                return true;
            } catch (JSONException e) {
                // JSON and missing-file errors append the exception text to the message. Other
                // exceptions give the plain retry message.
                e.printStackTrace();
                check = "Faltan datos por descargar, intenta nuevamente 1: " + e.toString() + " " + e.getLocalizedMessage();
                return false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                check = "Faltan datos por descargar, intenta nuevamente 2: " + e.toString() + " " + e.getLocalizedMessage();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                check = "Faltan datos por descargar, intenta nuevamente ";
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On a normal load, success opens the history screen and closes the current one. Every
            // UI step is guarded by BaseActivity.isActive.
            if (aBoolean && !force) {
                if (BaseActivity.isActive) {
                    context.hideDialog();
                    Intent i = new Intent(context, HistoryActivity.class);
                    context.startActivity(i);
                    context.finish();
                }
            } else if (force && context instanceof HistoryActivity) {
                // In forced mode on the history screen, the result and message go to
                // updateCurrentSigner whether the load succeeded or not.
                if (BaseActivity.isActive) {
                    ((HistoryActivity) context).updateCurrentSigner(aBoolean, check);
                }
            } else {
                // Remaining cases hide the dialog and show the check text as a toast.
                if (BaseActivity.isActive) {
                    context.hideDialog();
                    BaseActivity.showToast(context, check);
                }
            }
        }

        /**
         * Concatenation renders null as "null" instead of throwing.
         */
        protected String stringValue(Object val) {
            return val + "";
        }
    }

    /**
     * For each control entry, every extracted name equal to it ignoring case is read from disk and
     * its length compared. The first mismatch or missing file returns its message.
     */
    private static String checkAllFiles(List<File> files, List<String> fileNames, Activity activity) {
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            boolean found = false;
            for (String name : fileNames) {
                if (file.getName().equalsIgnoreCase(name)) {
                    found = true;
                    String file2 = Utils.getPath(name, activity);
                    byte[] bytesFile = Utils.FileToBytes(file2);
                    // Sizes are compared as text, so "1024" matches a 1024-byte file but "01024"
                    // does not.
                    if (!file.getSizeBytes().equalsIgnoreCase(bytesFile.length + "")) {
                        return "El archivo " + file.getName() + " no cuenta con el tamaño específico";
                    }
                }
            }
            // No extracted name matched this entry.
            if (!found) {
                return "El archivo " + file.getName() + " no se descargó o tiene un nombre incorrecto";
            }
        }
        return "";
    }

    // pdf goes first, data.xml second, the rest keeps its order
    private static List<String> orderNames(List<String> names) {
        // Matching uses contains. For [x.pdf, control.xml, data.xml] the steps are [x.pdf], then
        // [x.pdf, control.xml], and data.xml is inserted at index 1, giving [x.pdf, data.xml,
        // control.xml].
        List<String> list = new ArrayList<>();
        for (String name : names) {
            if (name.contains(".pdf")) {
                // Each PDF name goes to the front, so with several PDFs the last one seen is
                // first.
                list.add(0, name);
            } else if (name.contains("data.xml") || name.contains("data.XML")) {
                // Index 1 needs at least one element already present. On an empty list data.xml is
                // simply appended.
                if (list.size() > 0)
                    list.add(1, name);
                else
                    list.add(name);
            } else {
                list.add(name);
            }
        }
        return list;
    }


    /**
     * Returns the index of the first name that contains val as a substring, or -1 when none does.
     */
    private static int getPosition(List<String> list, String val) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).indexOf(val) != -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes an API request to get the contract, validates the ticket response and stores the ticket
     * into the local db before requesting the keys.
     */
    public static void addMetaData(ProgressListener listener, String ticket, BaseActivity context, boolean force) {
        // The dialog shown here is hidden by the error paths below or by later steps in the chain.
        context.showDialog(context.getString(R.string.message_loading_documents_4));
        // The same service instance is reused by getKeys for the key request.
        APIService download = ApiUtils.getAPIServiceDownload(listener, AndroidUtils.getDeviceID(context));
        download.getMetadata(ticket)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Func1<Response<ResponseBody>, TicketResponse>() {
                    @Override
                    public TicketResponse call(Response<ResponseBody> responseBodyResponse) {
                        try {
                            // A 200 reply builds the Ticket from the RequisitionID header and
                            // keeps the encrypted body bytes. Any other code carries the
                            // URL-decoded resultDescription header as the error.
                            if (responseBodyResponse.code() == 200) {
                                Ticket t = new Ticket(ticket, responseBodyResponse.headers().get("RequisitionID"), "");
                                return new TicketResponse(t, responseBodyResponse.body().bytes(), responseBodyResponse.code());
                            } else {
                                return new TicketResponse(URLDecoder.decode(responseBodyResponse.headers().get("resultDescription"), "UTF-8"), responseBodyResponse.code());
                            }

                        } catch (Exception ex) {
                            // Wrapping the checked exception lets it reach onError in the
                            // subscriber.
                            throw Exceptions.propagate(ex);
                        }
                    }
                })
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<TicketResponse>() {

                    // Runs on the computation scheduler and only logs.
                    @Override
                    public void call(final TicketResponse ticketResponse) {

                        try {
                            Log.i("#Download", "call: ");
                        } catch (Exception ex) {
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TicketResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.i("#Download", "onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After a network failure the history screen refreshes from the database.
                        context.hideDialog();
                        BaseActivity.showToast(context, (context.getString(R.string.text_error_network)));
                        if (context instanceof HistoryActivity) {
                            ((HistoryActivity) context).updateDashboardDB();
                        }

                        Log.e("TAG", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(TicketResponse ticketResponse) {
                        try {
                            // The ticket is saved before the keys are requested, so it exists in
                            // the database even if a later step fails.
                            if (ticketResponse.getCode() == 200) {
                                SingletonFADDB.getInstance(context).getFADDBHelper().insertTicket(ticketResponse.getTicket());

                                getKeys(download, ticketResponse.getData(), ticketResponse.getTicket(), context, force);
                            } else {
                                // An active history screen gets a toast, through the FADException
                                // caught below, with a resource fallback when the error text is
                                // empty. An active login screen is restarted. When no screen is
                                // active, the context is cast to HistoryActivity to report the
                                // download error.
                                if (BaseActivity.isActive && context instanceof HistoryActivity) {
                                    context.hideDialog();
                                    String message = ticketResponse.getError();
                                    if (message.length() <= 0) {
                                        message = context.getResources().getString(R.string.error_ticket);
                                    }
                                    throw new FADException(message);
                                } else if (BaseActivity.isActive && context instanceof LoginActivity) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                    context.finish();
                                } else if (!BaseActivity.isActive) {
                                    ((HistoryActivity) context).onErrorDownloading();
                                }
                            }

                        } catch (FADException ex) {
                            BaseActivity.showToast(context, ex.getMessage());
                        } catch (Exception ex) {
                            // Any other failure only hides the dialog.
                            context.hideDialog();
                        }
                    }
                });
    }


    /**
     * Requests the keys of the requisition and starts decrypting and storing the document
     */
    private static void getKeys(APIService service, byte[] body, Ticket ticket, BaseActivity context, boolean force) {
        // Requests the key and vector for the requisition and hands them, with the encrypted
        // package bytes, to ChargeService.
        context.showDialog();
        service.getKeys(ticket.getIdRequisition())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<KeyResponse>>() {
                    @Override
                    public void onCompleted() {
                        Log.i("TAG", "onSuccess: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        context.hideDialog();
                        if (context instanceof HistoryActivity) {
                            ((HistoryActivity) context).updateDashboardDB();
                        }
                        Log.e("TAG", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(final Response<KeyResponse> keyResponse) {
                        KeyResponse k = null;
                        try {
                            k = keyResponse.body();
                            // A null body makes k null and throws here, so the catch shows the
                            // general error message.
                            String key = k.getKey().getKey();
                            String vector = k.getKey().getVector();
                            // Each character is raised by one code unit, so "abc" becomes "bcd".
                            StringBuilder b1 = new StringBuilder(key);
                            StringBuilder b2 = new StringBuilder(vector);
                            // each character comes shifted down by one
                            for (int i = 0; i < b1.length(); i++) {
                                char ch = b1.charAt(i);
                                ch++;
                                b1.setCharAt(i, ch);
                            }

                            for (int i = 0; i < b2.length(); i++) {
                                char ch = b2.charAt(i);
                                ch++;
                                b2.setCharAt(i, ch);
                            }

                            // Runs on the thread pool so the decryption does not wait behind other
                            // AsyncTasks.
                            new ChargeService(context, body, b1.toString(), b2.toString(), force).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } catch (Exception ex) {
                            context.hideDialog();
                            // A non-empty server error from the key reply is shown in preference
                            // to the generic message.
                            if (k != null && k.getError() != null && k.getError().length() > 0) {
                                BaseActivity.showToast(context, k.getError());
                            } else {
                                BaseActivity.showToast(context, R.string.message_error_general);
                            }
                        }
                        Log.i("TAG", "onNext: " + keyResponse);
                    }
                });
    }

    /**
     * Resolves the string resource and applies the same checks as the String overload.
     */
    public static boolean validDeviceStatus(final Activity activity, final int id) {
        return validDeviceStatus(activity, activity.getResources().getString(id));
    }

    public static boolean validDeviceStatus(final Activity activity, final String message) {
        boolean b = true;

        // Both checks always run, so a device that is offline and lacks permission shows two
        // toasts and also triggers the permission request.
        if (!FADServices.isNetworkConnected(activity)) {
            BaseActivity.showToast(activity, message);
            b = false;
        }

        if (FADServices.getDeviceID(activity).equalsIgnoreCase("NO Permission")) {
            BaseActivity.showToast(activity, "Se requieren tus permisos para continuar");
            b = false;
        }

        return b;
    }

    /**
     * Counts exact, case-sensitive matches of "cert", "key" and "pass" and needs a total of 3.
     * Repeats count too, so [cert, cert, key] passes and [cert, key] fails.
     */
    private static boolean validNames(List<String> list) {
        String[] values = new String[]{"cert", "key", "pass"};
        int counts = 0;
        for (int j = 0; j < list.size(); j++) {
            for (int k = 0; k < values.length; k++) {
                if (list.get(j).equals(values[k])) {
                    counts++;
                }
            }
        }
        return counts == values.length;
    }

}
