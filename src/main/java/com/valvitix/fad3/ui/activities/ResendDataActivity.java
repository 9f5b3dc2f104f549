/*
 * Lets a user resend one signer's stored signing data for a document. The Signer and Document
 * arrive as serializable intent extras, are summarized on screen, and the resend button checks the
 * network before opening a send confirmation. Packing runs in two background steps:
 * ChargeServiceInter builds and encrypts the signer's m1 XML and, on success, calls
 * clickNext(true), which starts ChargeServiceF to build the final encrypted package and pass it to
 * FADServices.sendFAD1. Upload progress and the server result come back through the two listener
 * fields, which update the inherited progress dialog and lead back to HistoryActivity. The
 * signer's completion status in the local database is rewritten at several of these stages.
 */
package com.valvitix.fad3.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.api.download.UploadProgressRequestBody;
import com.valvitix.fad3.extras.CryptManager;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.model.TypeNetwork;
import com.valvitix.fad3.services.FADServices;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.utils.CryptoUtil;
import com.valvitix.fad3.utils.DateUtils;
import com.valvitix.fad3.utils.Fonts;
import com.valvitix.fad3.utils.Utils;
import com.valvitix.fad3.utils.ValidationsUtils;
import com.valvitix.fad3.utils.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResendDataActivity extends BaseActivity {

    /**
     * Elapsed-realtime timestamp of the last accepted resend click; SystemClock.elapsedRealtime()
     * counts from boot and is unaffected by changes to the wall clock.
     */
    private long mLastClickTime = 0;
    private Document document;
    private Signer signer;
    private Activity ac;
    private Button sendAgain;
    private TextView textVersion, textB, text, info;
    /**
     * Toggled only by back(); it starts false, so the first back() call is the one that navigates.
     */
    private boolean isButtonPressed;

    /**
     * When the flag is clear, this sets it, opens HistoryActivity and then runs the normal back
     * handling. A call made while the flag is set only clears it and opens nothing.
     */
    public void back(View view) {
        if (isButtonPressed) {
            isButtonPressed = false;
        } else {
            isButtonPressed = true;
            ac.startActivity(new Intent(ac, HistoryActivity.class));
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        onStop = false;
        ac = this;
        Utils.checkPermissions(ac);
        isActive = true;
        configProgressBar(ac);
        textVersion = findViewById(R.id.textVersion);
        textVersion.setText("v3.2.7");

        // Both extras are required: the summary text below dereferences signer and document, so a
        // missing extra ends in a NullPointerException in onCreate.
        signer = (Signer) getIntent().getSerializableExtra("Signer");
        document = (Document) getIntent().getSerializableExtra("Document");
        getIntent().getStringExtra("Send");

        textB = findViewById(R.id.textB);
        textB.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        info = findViewById(R.id.info);
        info.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));

        text = findViewById(R.id.text);
        text.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        sendAgain = findViewById(R.id.sendAgain);
        sendAgain.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        sendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click rejected here returns before the timestamp update, so mLastClickTime
                // keeps the time of the last accepted click.
                if (cancelClick()) {
                    Log.i(TAG, "Click canceled");
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // On Wi-Fi the send confirmation opens at once. Any other connected type first
                // shows a warning naming that type, whose accept button leads to the same
                // sendData(). With no connection only a toast appears.
                TypeNetwork typeNetwork = ValidationsUtils.isValidNetwork(ac);
                if (typeNetwork.isConnected() && typeNetwork.isWIFI()) {
                    sendData();
                } else if (typeNetwork.isConnected()) {
                    showDialogNetwork(typeNetwork.getType());
                } else {
                    Toast.makeText(ac, R.string.error_network_save, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Four summary lines: signer name, document name, requisition number, and the signer's
        // date as formatted by DateUtils.
        text.setText(getString(R.string.text_signer) + ": " + signer.getName() + "\n" + document.getNameDocument() + "\n"
                + getString(R.string.text_application_number) + ": " + document.getIdRequisitionClient() + "\n"
                + getString(R.string.text_date_of_shipment) + ": " + DateUtils.formatDate(signer.getDate()));
    }

    /**
     * True starts the final packaging with the signer's stored sign location; false starts the m1
     * step with the result of isLastSigner(). Both run on THREAD_POOL_EXECUTOR rather than
     * AsyncTask's default serial executor, so they don't wait behind other queued AsyncTasks.
     */
    public void clickNext(boolean isLastStep) {
        if (isLastStep) {
            new ChargeServiceF(ac, signer.getLocationSign(), signer, document).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ChargeServiceInter(ac, isLastSigner()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Ignores the current signer by id and fails as soon as any other signer's status is not "0".
     * Example: others with statuses "0" and "0" give true, but one other with "1" gives false. An
     * empty list gives true.
     */
    public boolean isLastSigner() {
        List<Signer> signerList = document.getSignerList();
        for (int i = 0; i < signerList.size(); i++) {
            if (!signerList.get(i).getStatusCompleted().equalsIgnoreCase("0") && !signerList.get(i).getId().equalsIgnoreCase(signer.getId())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        Utils.checkPermissions(ac);
        onStop = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideDialog();
        onStop = false;
    }

    @Override
    public void onPause() {
        // Marks the screen inactive and stopped and closes the progress dialog; onResume clears
        // both flags again and rechecks permissions.
        super.onPause();
        isActive = false;
        onStop = true;
        hideDialog();
    }

    /**
     * Final step, which builds the full signed package off the UI thread and returns its encrypted
     * bytes, or null on any failure. The timestamp, location, signer and document are fixed at
     * construction, so every status write and XML in one run shares the same fechaA.
     */
    private class ChargeServiceF extends AsyncTask<Void, Void, byte[]> {

        private Activity ac;
        private Location mLastLocation;
        private Signer signer;
        private Document document;
        private String fechaA = "";
        private Dialog dialog;
        private String checksum = "";

        public ChargeServiceF(Activity ac, Location mLastLocation, Signer signer, Document document) {
            this.ac = ac;
            Date hoy = new Date();
            // Builds "yyyy-MM-dd HH:mm" from the deprecated Date getters: getYear() counts from
            // 1900 and getMonth() is zero-based, so January's 0 becomes "01" after the +1 and
            // to2Digits padding.
            fechaA = (hoy.getYear() + 1900) + "-" + Utils.to2Digits((hoy.getMonth() + 1) + "") + "-" + Utils.to2Digits(hoy.getDate() + "") + " " + Utils.to2Digits(hoy.getHours() + "") + ":" + Utils.to2Digits(hoy.getMinutes() + "");
            this.mLastLocation = mLastLocation;
            this.signer = signer;
            this.document = document;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("");

            // Status "3" is written on the UI thread before any background work, so the record
            // already holds "3" if packing fails partway.
            SingletonFADDB.getInstance(ac).getFADDBHelper().updateSignerStatusCompleted(signer.getId(),
                    mLastLocation, fechaA, "3");
        }

        @Override
        protected byte[] doInBackground(Void... voids) {
            try {
                // The signer's media files, looked up by document id, signer order and the video
                // flag; every later file is appended to this list, which also drives deletion
                // below.
                List<File> allFiles = SingletonFADDB.getInstance(ac).getFADDBHelper().getAllMediaFromRequisition(document.getId(), signer.getOrder(), document.isAcceptNotVideoRequisiton());
                // Building data.xml is a precondition; if it fails, the status is written as "3"
                // again and null is returned.
                if (XmlUtils.createXMLFinal(document, mLastLocation, fechaA, ac)) {
                    allFiles.add(new File(Utils.getPath("data.xml", ac)));

                    SingletonFADDB.getInstance(ac).getFADDBHelper().getPDF(document.getId());

                    // Copies the PDF stored under the document id to a file named after the
                    // document, so the packed copy carries the document's name; both copies end up
                    // in the deletion list.
                    byte[] pdf = Utils.FileToBytes(Utils.getPath(document.getId() + ".pdf", ac));
                    Utils.BytesToFile(document.getNameDocument() + ".pdf", pdf, ac);
                    allFiles.add(new File(Utils.getPath(document.getNameDocument() + ".pdf", ac)));

                    for (String m1 : SingletonFADDB.getInstance(ac).getFADDBHelper().getAllM1FromRequisition(document.getId())) {
                        allFiles.add(new File(Utils.getPath(m1, ac)));
                    }

                    // control.xml is built from allFiles before control.xml itself is appended, so
                    // it covers the media, data.xml, the named PDF and the m1 files but not
                    // itself.
                    if (XmlUtils.createXMLControlF(document, allFiles, fechaA, ac)) {
                        allFiles.add(new File(Utils.getPath("control.xml", ac)));
                        // The tar holds every file listed so far, control.xml included, and is
                        // encrypted with the document's key and vector. The tar and the id-named
                        // PDF are appended only afterwards, purely so the loop below deletes them.
                        byte[] encryptedPackage = CryptManager.encrypt(Utils.FileToBytes(Utils.createTar(document, allFiles, ac)), document.getKey(), document.getVector());
                        allFiles.add(new File(Utils.getPath(document.getId() + ".tar", ac)));
                        allFiles.add(new File(Utils.getPath(document.getId() + ".pdf", ac)));
                        // When the document has a logo, icon.png is written and added to the list
                        // after the tar was built, so it is not inside the package and is deleted
                        // with the rest.
                        byte[] logo = document.getLogo();
                        if (logo != null) {
                            Utils.BytesToFile("icon.png", logo, context);
                            allFiles.add(new File(Utils.getPath("icon.png", context)));
                        }
                        // Every collected file, media included, is deleted once the encrypted
                        // bytes are held in memory; only then is the package written to
                        // archivo.fad.
                        for (File f : allFiles) {
                            f.delete();
                        }

                        Utils.BytesToFile("archivo.fad", encryptedPackage, ac);

                        // The checksum is the SHA-256 of the encrypted package, decoded from hex
                        // to 32 raw bytes, encrypted with the same key and vector, and the hex
                        // text that returns hex-encoded once more for the checksum header.
                        byte[] encryptedDigest = CryptManager.encrypt(CryptoUtil.decodeHex(CryptoUtil.generateSha256(encryptedPackage).toCharArray()), document.getKey(), document.getVector());
                        // Kept in the field so onPostExecute can hand it to sendFAD1 together with
                        // the package.
                        checksum = CryptoUtil.bytesToHex(encryptedDigest);

                        return encryptedPackage;
                    } else {
                        SingletonFADDB.getInstance(ac).getFADDBHelper().updateSignerStatusCompleted(signer.getId(), mLastLocation, fechaA, "3");
                        return null;
                    }
                } else {
                    SingletonFADDB.getInstance(ac).getFADDBHelper().updateSignerStatusCompleted(signer.getId(), mLastLocation, fechaA, "3");
                    return null;
                }
            } catch (Exception exception) {
                // An exception is logged and falls through to return null. Unlike the two failure
                // branches, it doesn't rewrite the status, so the "3" from onPreExecute remains.
                Log.e("FadDebug", exception.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(byte[] encryptedPackage) {
            super.onPostExecute(encryptedPackage);

            // A null package shows an error toast and returns to HistoryActivity. In partial-demo
            // mode nothing is uploaded: the status becomes "0" and the screen returns to history.
            // Otherwise the upload starts.
            if (encryptedPackage != null) {
                if (isPartialDemoFad) {
                    SingletonFADDB.getInstance(ac).getFADDBHelper().updateSignerStatusCompleted(signer.getId(),
                            mLastLocation, fechaA, "0");
                    Intent intent = new Intent(ac, HistoryActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing HistoryActivity
                    // in the task are cleared instead of a new copy being stacked on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ac.startActivity(intent);
                    ac.finish();
                } else {
                    showDialog("Procesando y enviando\ninformación al servidor");
                    // The dialog opened here stays up until onSendingDataListener hides it;
                    // listener only updates its text with the upload percentage.
                    FADServices.sendFAD1(document, signer, encryptedPackage, checksum, mLastLocation, fechaA, baseContext, listener, onSendingDataListener);
                }
            } else {
                hideDialog();
                Toast.makeText(ac, "Error al enviar, intenta nuevamente", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ac, HistoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ac.startActivity(intent);
                ac.finish();
            }
        }
    }

    /**
     * First step, which builds the signer's m1 XML with the signer's stored location and date,
     * packs it into a tar and encrypts it. A non-null result is what chains into the final step.
     */
    private class ChargeServiceInter extends AsyncTask<Void, Void, byte[]> {
        private Activity context;
        private boolean lastSigner;

        public ChargeServiceInter(Activity context, boolean lastSigner) {
            this.context = context;
            this.lastSigner = lastSigner;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            forceDialog = true;
            showDialog(getString(R.string.text_packing_signatures));
        }

        @Override
        protected byte[] doInBackground(Void... voids) {
            // Mails are read by signer id, and the XML lands in "<order>_m1.xml", the name used
            // just below to find it.
            List<String> mails = SingletonFADDB.getInstance(context).getFADDBHelper().getSignerMails(signer.getId());
            if (XmlUtils.createXMLm1(document, signer, mails, signer.getLocationSign(), signer.getDate(), ac)) {
                List<File> files = new ArrayList<>();
                files.add(new File(Utils.getPath(signer.getOrder() + "_m1.xml", ac)));
                String fileTar = Utils.createTar(document, files, ac);
                byte[] m1 = CryptManager.encrypt(Utils.FileToBytes(fileTar), document.getKey(), document.getVector());
                files.add(new File(Utils.getPath(fileTar, ac)));
                // The XML and its tar are deleted once the encrypted bytes are in memory.
                for (File f : files) {
                    f.delete();
                }
                return m1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(byte[] m1) {
            super.onPostExecute(m1);

            if (m1 != null) {
                // The encrypted bytes are only tested for null here; success continues with
                // ChargeServiceF through clickNext(true).
                clickNext(true);
            } else {
                hideDialog();
                Toast.makeText(ac, "Error al enviar, intenta nuevamente", Toast.LENGTH_SHORT).show();
                // On failure the status becomes "1", written with the signer's own stored location
                // and date rather than a new timestamp.
                SingletonFADDB.getInstance(ac).getFADDBHelper().updateSignerStatusCompleted(signer.getId(),
                        signer.getLocationSign(), signer.getDate(), "1");
            }
        }
    }

    /**
     * Both send paths reach this method: the Wi-Fi branch directly and the accept button of the
     * network warning. It only opens the Messages confirmation, passing the document, signer, the
     * "M1" label and the sendAgain button.
     */
    private void sendData() {
        Messages.messageM1Confirmation(document, getString(R.string.text_shipment_confirmation), signer,
                String.format(getString(R.string.text_send_procces), document.getNameDocument(), getString(R.string.text_send)),
                getString(R.string.text_send), getString(R.string.cancel), "M1", ac, sendAgain);
    }

    private void showDialogNetwork(String networkType) {
        String description = String.format(getString(R.string.warning_network_send), networkType);
        String nameButton = getString(R.string.accept);
        String cancelNameButton = getString(R.string.cancel);
        final AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        // The dialog is not cancelable, so back presses and outside touches are ignored and only
        // the two buttons close it.
        builder.setCancelable(false);
        final View dialogView = ac.getLayoutInflater().inflate(R.layout.alert_messagem1confirmation, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        TextView txtTitle = dialogView.findViewById(R.id.messageadTitle);
        TextView txtname = dialogView.findViewById(R.id.nameUser);
        txtname.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_SEMIBOLD, context));
        txtname.setVisibility(View.GONE);

        String title = "Red";
        if (title.equals("")) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
            txtTitle.setText(title);
        }

        TextView mMessage = dialogView.findViewById(R.id.messageadMessage);
        mMessage.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_LIGHT, context));
        // The message is the warning_network_send resource with the network type from TypeNetwork
        // filled into its format placeholder.
        mMessage.setText(description);

        Button bAccept = dialogView.findViewById(R.id.bAccept);
        bAccept.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        Button bCancel = dialogView.findViewById(R.id.bCancel);
        bCancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        // An empty accept label keeps the layout's own text, while an empty cancel label hides the
        // cancel button altogether.
        if (!nameButton.isEmpty()) {
            bAccept.setText(nameButton);
        }
        if (!cancelNameButton.isEmpty()) {
            bCancel.setText(cancelNameButton);
        } else {
            bCancel.setVisibility(View.GONE);
        }

        bAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The dialog is dismissed before sendData() opens the confirmation, so the two
                // dialogs are never shown together.
                sendData();
            }
        });
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Field initializers run when the activity is constructed, so this listener and the upload
     * listener exist before any task passes them to sendFAD1. On error only the dialog is hidden,
     * leaving the user on this screen to press resend again.
     */
    private SendDataActivity.OnSendingData onSendingDataListener = new SendDataActivity.OnSendingData() {
        @Override
        public void onSuccess() {
            hideDialog();
            // Counts one more completed signature in the application-wide instance before the
            // success dialog opens.
            FADApplication.getInstance().addNumSigs();
            Messages.showFADDialog(context.getString(R.string.title_success),
                    signer.getName(), context.getString(R.string.description_success),
                    context.getString(R.string.action_success), context,
                    1, -1,
                    new Messages.OnDialogButtonListener() {
                        @Override
                        public void onClick(View view) {
                            // The success dialog's button is the only way on from here: it opens
                            // HistoryActivity and finishes this screen.
                            startActivity(new Intent(context, HistoryActivity.class));
                            context.finish();
                        }
                    }, null).show();
        }

        @Override
        public void onError(int answerServer) {
            hideDialog();
        }
    };

    private UploadProgressRequestBody.UploadCallbacks listener = new UploadProgressRequestBody.UploadCallbacks() {
        @Override
        public void onProgressUpdate(int percentage) {
            // The percentage is appended directly after the resource text, so 42 shows as that
            // text followed by "42%".
            showDialog(getString(R.string.text_spinner_sending_information) + percentage + "%");
        }

        @Override
        public void onError() {

        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    public int getLayout() {
        return R.layout.activity_resenddata;
    }
}
