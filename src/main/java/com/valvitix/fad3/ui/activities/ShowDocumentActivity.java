/*
 * Shows the document's PDF to the current signer, who must select each mandatory signature box and
 * tick a consent toggle before going on. onCreate reads the signer and document from the
 * FADApplication singleton. initSigns then builds two lists: selectable Sign boxes for this
 * signer, and Sign_movie media overlays for the checked signs of earlier signers. initUI loads the
 * PDF into PDFViewExtended together with both lists. check() is the only place that enables Next.
 * Next either jumps to InstructionsActivity in demo mode or runs SaveSigns to store the selections
 * first. The pause flag decides whether onPause redirects to HistoryActivity.
 */
package com.valvitix.fad3.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elberix.videoplayer.player.FADPlayerActivity;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.mappings.Signs;
import com.valvitix.fad3.pdfviewer.PDFViewExtended;
import com.valvitix.fad3.pdfviewer.ShowImageActivity;
import com.valvitix.fad3.pdfviewer.listener.OnMediaClickListener;
import com.valvitix.fad3.pdfviewer.model.Sign;
import com.valvitix.fad3.pdfviewer.model.Sign_movie;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.utils.Fonts;
import com.valvitix.fad3.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered on pdfView as its media click listener; the viewer's page changes go to an inline
 * listener in initUI instead of this class's own onPageChanged.
 */
public class ShowDocumentActivity extends BaseActivity implements OnPageChangeListener, OnMediaClickListener {

    /*Layout elements*/
    private ImageView imageView;
    private TextView read1;
    private TextView read2;
    private ImageView logoFAD;
    private RelativeLayout central;
    private RelativeLayout rlCheckContinue;
    private RelativeLayout viewError;
    private LinearLayout checkContinue;

    /*Buttons*/
    private TextView cancel;
    private TextView next;
    private TextView step1Next;

    private ImageView checkContinueImage;
    private TextView checkContinueText;
    /**
     * Flipped by taps on checkContinue; check() needs it to be true, together with every mandatory
     * box being selected, before Next is enabled.
     */
    private boolean consentChecked = false;

    /*Current Data*/
    private ShowDocumentActivity ac;
    private PDFViewExtended pdfView;
    private Integer pageNumber = 1;
    /**
     * True means leaving this screen counts as abandoning it, and onPause redirects to
     * HistoryActivity. It is set false right before an intended exit or a media viewer, and set
     * back to true in onActivityResult.
     */
    private boolean pause = true;
    private long mLastClickTime = 0;
    private TextView topIndicator;
    private ImageView navRig, navIzq;

    /*Global Data*/
    private Signer signer;
    private Document document;
    private List<Signer> signers;
    /**
     * This signer's selectable boxes, with 0-based pages and coordinates as fractions of the page.
     * They are built in the same order as signer.getSigns(), which SaveSigns relies on to match
     * them by index.
     */
    private List<Sign> firmas;
    /**
     * Read-only overlays holding the captured signature image, video and audio of signers whose
     * order is at most the document's current version.
     */
    private List<Sign_movie> signsM;
    private ImageView headerColor;
    private RelativeLayout rlStep1, rlStep2;
    private ScrollView scrollComplete;
    /**
     * Zero-based page passed as the default page when loading and updated by the inline page
     * listener.
     */
    private int currentPage = 0;

    @Override
    public int getLayout() {
        return R.layout.activity_show_document;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        signer = FADApplication.getInstance().getCurrentSigner();
        document = FADApplication.getInstance().getDocument();
        ac = this;
        context = this;
        configProgressBar(context);
        // Static flag shared through BaseActivity: set true here and in onResume, false in
        // onPause.
        BaseActivity.isActive = true;

        // Must run before initUI, because initUI hands firmas and signsM to pdfView; if they were
        // still null, no boxes or overlays would be attached.
        initSigns();
        initUI();
    }

    private void hideViewStep1() {
        // Leaving step 1 unlocks rotation to every sensor orientation and swaps the intro panel
        // for the PDF, the page indicator and the central area.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        rlStep1.setVisibility(View.GONE);
        rlStep2.setVisibility(View.VISIBLE);
        topIndicator.setVisibility(View.VISIBLE);
        central.setVisibility(View.VISIBLE);
        logoFAD.setVisibility(View.GONE);
        headerColor.setVisibility(View.INVISIBLE);
        imageViewLogo.setVisibility(View.GONE);
    }

    private void initUI() {

        imageViewLogo = findViewById(R.id.imageView);
        loadLogo(document.getId(), imageViewLogo);
        rlStep1 = findViewById(R.id.rlStep1);
        rlStep2 = findViewById(R.id.rlStep2);
        viewError = findViewById(R.id.viewError);

        headerColor = findViewById(R.id.headerColor);
        central = findViewById(R.id.central);
        logoFAD = findViewById(R.id.logoFAD);
        rlCheckContinue = findViewById(R.id.rlCheckContinue);
        step1Next = findViewById(R.id.step1Next);
        step1Next.setOnClickListener(v -> {
            // A true result from cancelClick() drops the tap without advancing.
            if (cancelClick()) {
                Log.i(TAG, "Click canceled");
                return;
            }
            hideViewStep1();
        });
        cancel = findViewById(R.id.lblAceptar);
        cancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        // Same confirmation dialog as onBackPressed, so both ways out of the screen ask first.
        cancel.setOnClickListener(v -> Messages.messageAD("", getString(R.string.text_alert_cancel_process), getString(R.string.accept), getString(R.string.cancel), ac));
        next = findViewById(R.id.next);
        next.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        // Starts disabled; only check() turns it on once the boxes and consent are in order.
        next.setEnabled(false);
        next.setOnClickListener(v -> {
            if (cancelClick()) {
                Log.i(TAG, "Click canceled");
                return;
            }
            // Checked again at tap time, so a box deselected after Next was enabled still blocks
            // advancing.
            if (checkSignsOnPDF()) {
                // Demo mode skips storing the selections. pause is cleared inside this same
                // handler, before the finishing activity's onPause can run, so no redirect to
                // HistoryActivity occurs.
                if (isDemo) {
                    Intent intent = new Intent(ac, InstructionsActivity.class);
                    ac.startActivity(intent);
                    ac.finish();
                    pause = false;
                } else {
                    new SaveSigns().execute();
                }
            }
        });

        checkContinueImage = findViewById(R.id.checkContinueImage);
        checkContinueText = findViewById(R.id.checkContinueText);
        checkContinueText.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        checkContinue = findViewById(R.id.checkContinue);
        read1 = findViewById(R.id.read_1);
        read1.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));
        read2 = findViewById(R.id.read_2);
        read2.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));
        read2.setText(R.string.allRead);
        checkContinue.setOnClickListener(v -> {
            // Passes the new toggle state to check(), so unticking always disables Next even when
            // every box is selected.
            if (consentChecked) {
                consentChecked = false;
                checkContinueImage.setImageDrawable(ac.getResources().getDrawable(R.drawable.check));
                check(false);
            } else {
                consentChecked = true;
                checkContinueImage.setImageDrawable(ac.getResources().getDrawable(R.drawable.checkcompleto));
                check(true);
            }
        });
        scrollComplete = findViewById(R.id.scrollComplete);

        navIzq = findViewById(R.id.navIzq);
        navRig = findViewById(R.id.navRig);

        topIndicator = findViewById(R.id.topIndicator);
        topIndicator.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));
        File file = null;
        // The demo PDF is copied from assets into the external storage root on first use; later
        // runs reuse the existing copy.
        if (isDemo) {

            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ejemplo.pdf";

            File root = new File(path);
            if (!root.exists()) {
                Utils.copyAsset(context.getAssets(), "ejemplo.pdf", path);
                file = new File(path);
            } else file = root;
        } else {
            // Real documents are read from local storage under the name of the document id plus
            // ".pdf".
            String filePath = Utils.getPath(document.getId() + ".pdf", ac);
            file = new File(filePath);
        }
        pdfView = findViewById(R.id.pdfView);

        pdfView.fromFile(file)
                .showMinimap(true)
                .defaultPage(currentPage)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // The library's page is 0-based and is shown 1-based: page 0 of 5 displays
                        // "1/5" and greys out the left arrow.
                        pageNumber = page;
                        setTitle(String.format("%s %s / %s", document.getId() + ".pdf", page + 1, pageCount));

                        currentPage = page;
                        topIndicator.setText((page + 1) + "/" + pageCount);
                        navIzq.setImageDrawable(ac.getResources().getDrawable(R.drawable.navizqactivo));
                        navRig.setImageDrawable(ac.getResources().getDrawable(R.drawable.navderactivo));
                        // Both arrows are reset to active first and then greyed out at the ends; a
                        // one-page document greys out both.
                        if (page == 0) {
                            navIzq.setImageDrawable(ac.getResources().getDrawable(R.drawable.navizqinactivo));
                        }
                        if (page == pageCount - 1) {
                            navRig.setImageDrawable(ac.getResources().getDrawable(R.drawable.navderinactivo));
                        }
                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // The error view is hidden only once loading succeeds, so it stays visible
                        // if the file cannot be loaded.
                        viewError.setVisibility(View.GONE);
                    }
                }).load();
        pdfView.setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (firmas != null)
            pdfView.setSigns(firmas);
        if (signsM != null)
            pdfView.setSignsM(signsM);

        pdfView.setOnMediaClickListener(this);
        pdfView.setKeepScreenOn(true);
        // A tap on the page re-evaluates the Next button. With valor true, the result depends only
        // on consentChecked and on which boxes are selected.
        pdfView.setOnClickListener(v -> {
            check(true);
        });
        navIzq.setOnClickListener(v -> {
            // Does nothing on the first page.
            if (pdfView.getCurrentPage() != 0) {
                pdfView.jumpTo(pdfView.getCurrentPage() - 1, true);
            }
        });
        navRig.setOnClickListener(v -> {
            if (pdfView.getCurrentPage() < pdfView.getPageCount()) {
                pdfView.jumpTo(pdfView.getCurrentPage() + 1, true);
            }
        });

    }

    private void postSnap() {
        // Runs the page snap 400 ms later on the main thread, after onConfigurationChanged has
        // reset zoom and updated the landscape flag.
        new Handler().postDelayed(
                () -> pdfView.performPageSnap(),
                400);
    }

    private void initSigns() {
        firmas = new ArrayList<>();
        signers = new ArrayList<>();
        signsM = new ArrayList<>();
        // Replaces the empty list created just above with the document's own signer list.
        signers = document.getSignerList();
        for (Signer signerz : signers) {
            // Keeps signers whose order is at most the current version. With currentVersion 2,
            // signers of order 0, 1 and 2 get overlays.
            if (signerz.getOrder() < document.getCurrentVersion() + 1) {
                // A signer with no sign list ends the activity with a retry toast and stops the
                // loop.
                if (signerz.getSigns() == null) {
                    showToast(context, "Intenta nuevamente.");
                    context.finish();
                    break;
                }
                for (int k = 0; k < signerz.getSigns().size(); k++) {
                    if (signerz.getSigns().get(k).isChecked()) {
                        // Only checked signs become overlays. Their stored page is 1-based and is
                        // turned 0-based here, so "3" becomes 2.
                        printComponents(Float.parseFloat(signerz.getSigns().get(k).getX1()), Float.parseFloat(signerz.getSigns().get(k).getY1()), Float.parseFloat(signerz.getSigns().get(k).getX2()), Float.parseFloat(signerz.getSigns().get(k).getY2()),
                                Integer.parseInt(signerz.getSigns().get(k).getPage()) - 1, signerz.getOrder(), signsM);
                    }
                }
            }
        }
        // Stored coordinates are percentages of the page and are turned into fractions. For
        // example, x1 "10" and x2 "40" give x 0.10 and width 0.30; page "3" becomes 2.
        for (Signs s : signer.getSigns()) {
            Sign sign = new Sign();
            sign.setId(s.getId());
            sign.setEsSelect(false);
            sign.setPage(Integer.parseInt(s.getPage()) - 1);
            sign.setX(Float.parseFloat(s.getX1()) / 100);
            sign.setY(Float.parseFloat(s.getY1()) / 100);
            sign.setWidth((Float.parseFloat(s.getX2()) - Float.parseFloat(s.getX1())) / 100);
            sign.setHeight((Float.parseFloat(s.getY2()) - Float.parseFloat(s.getY1())) / 100);
            sign.setOptional(s.isOptional());
            firmas.add(sign);
        }

    }

    @Override
    public void onClickMedia(List<String> path) {
        pause = false;
        if (cancelClick()) {
            Log.i(TAG, "Click canceled");
            return;
        }
        // Two paths, or any ".mov" path, open the player, with path2 set to null when there is
        // only one file. A ".png" path opens the image viewer. Any other path is ignored.
        if (path.size() > 1 || path.get(0).contains(".mov")) {
            Intent intent = new Intent(context, FADPlayerActivity.class);
            intent.putExtra("path", path.get(0));
            if (path.size() > 1) {
                intent.putExtra("path2", path.get(1));
            } else {
                intent.putExtra("path2", (String) null);
            }
            // Request code 0; whatever the viewer returns is handled in onActivityResult.
            startActivityForResult(intent, 0);
        } else if (path.get(0).contains(".png")) {
            Intent intent = new Intent(context, ShowImageActivity.class);
            intent.putExtra("path", path.get(0));
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        setTitle(String.format("%s %s / %s", document.getId() + ".pdf", page, pageCount));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Next is enabled only when every mandatory box is selected, consent is ticked and valor is
     * true. The consent row is shown whenever the mandatory boxes are complete. If one mandatory
     * box is unselected, the row is hidden and Next is disabled whatever the consent state.
     */
    public void check(boolean valor) {
        boolean ready = checkSignsOnPDF();
        if (ready) {
            if (consentChecked && valor) {
                next.setBackgroundResource(R.drawable.rounded_enable);
                next.setEnabled(true);
            } else {
                next.setEnabled(false);
                next.setBackgroundResource(R.drawable.rounded_disable);
            }
            rlCheckContinue.setVisibility(View.VISIBLE);
        } else {
            next.setBackgroundResource(R.drawable.rounded_disable);
            next.setEnabled(false);
            rlCheckContinue.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from a media viewer re-arms the redirect in onPause.
        pause = true;
        if (data != null && data.getExtras() != null) {
            String mData = data.getExtras().getString("result");

            // A result of "0" from the child screen finishes this activity as well.
            if (mData.equals("0")) {
                finish();
            }
        }
    }

    /**
     * Writes each box's selected flag to the database by sign id; called from SaveSigns on a
     * background thread.
     */
    public void updateSigns() {
        // Actualizar BD con flag de la firma
        for (Sign s : firmas) {
            if (!s.isEsSelect()) {
                SingletonFADDB.getInstance(ac).getFADDBHelper().setupdateSignCheck(s.getId(), false);
            } else {
                SingletonFADDB.getInstance(ac).getFADDBHelper().setupdateSignCheck(s.getId(), true);
            }
        }
    }

    public boolean checkSignsOnPDF() {
        // ANDs isEsSelect over the non-optional boxes only. An empty list, or one where every box
        // is optional, yields true.
        boolean checkOnGeneral = true;
        for (Sign s : firmas) {
            if (!s.isOptional())
                checkOnGeneral = checkOnGeneral && s.isEsSelect();
        }

        return checkOnGeneral;
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseActivity.isActive = false;
        // Leaving while pause is true, for example by going home, sends the user to
        // HistoryActivity and clears the activities above it.
        if (pause) {
            Intent intent = new Intent(ac, HistoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ac.startActivity(intent);
        }
    }

    //code for back button disabled
    @Override
    public void onBackPressed() {
        // Back never finishes directly; it shows the cancel-process confirmation instead.
        Messages.messageAD("", getString(R.string.text_alert_cancel_process), getString(R.string.accept), getString(R.string.cancel), ac);
    }

    /**
     * Splits one signer's sign rectangle, given in page percentages, into overlays: the signature
     * image on the left 80%, the video on the top half of the right 20%, and the audio below it.
     * The audio box is left out when document.isAcceptNotVideoRequisiton() is true. Outputs are
     * fractions of the page.
     */
    public void printComponents(float x1, float y1, float x2, float y2, int page, int order, List<Sign_movie> mediaSigns) {
        float width = x2 - x1;
        float height = y2 - y1;
        float relation = width / height;

        // Wide branch. newheight = width / (width / height), which is the height up to float
        // rounding, so yF equals y1. For x1 10, y1 20, x2 70, y2 40: the image is at x 0.10, y
        // 0.20, w 0.48, h 0.20, the video at x 0.58 with w 0.12 and h 0.10, and the audio at y
        // 0.30.
        if (relation > 2) {
            //Firma a la izquierda; video y audio apilados a la derecha.
            float newheight = width / relation;
            float newWidthFirma = 0.8f * width;
            float newWidthVideo = (1 - 0.8f) * width;
            float heightMenos = 0.5f * newheight;

            Sign_movie primero = new Sign_movie();
            primero.setX((x1) / 100);
            float yF = y1 + ((height - newheight) / 2);
            primero.setY(yF / 100);
            primero.setWidth(newWidthFirma / 100);
            primero.setHeight(newheight / 100);
            primero.setPage(page);
            primero.setTypeSign(0); //signimage
            primero.setListFiles(getPathFiles(order, 0));
            mediaSigns.add(primero);

            Sign_movie segundo = new Sign_movie();
            segundo.setX((x1 + newWidthFirma) / 100);
            segundo.setY(yF / 100);
            segundo.setWidth(newWidthVideo / 100);
            segundo.setHeight((heightMenos) / 100);
            segundo.setPage(page);
            segundo.setTypeSign(1); //video
            segundo.setListFiles(getPathFiles(order, 1));
            mediaSigns.add(segundo);

            // The audio box is added only when the document does not accept a missing video.
            if (!document.isAcceptNotVideoRequisiton()) {
                Sign_movie tercero = new Sign_movie();
                tercero.setX((x1 + newWidthFirma) / 100);
                tercero.setY((yF + heightMenos) / 100);
                tercero.setWidth(newWidthVideo / 100);
                tercero.setHeight((heightMenos) / 100);
                tercero.setPage(page);
                tercero.setTypeSign(2); //Audio
                tercero.setListFiles(getPathFiles(order, 2));
                mediaSigns.add(tercero);
            }
        } else {
            //Firma a la izquierda; video y audio apilados a la derecha, centrados horizontalmente.
            float newWidth = height * relation;
            float newX = (width - newWidth) / 2;
            float newWidthFirma = 0.8f * newWidth;
            float newWidthVideo = (1 - 0.8f) * newWidth;
            float heightDiv = 0.5f * height;

            Sign_movie primero = new Sign_movie();
            primero.setX((x1 + newX) / 100);
            float yF = y1 + 0;
            primero.setY(yF / 100);
            primero.setWidth(newWidthFirma / 100);
            primero.setHeight(height / 100);
            primero.setPage(page);
            primero.setTypeSign(0); //signimage
            primero.setListFiles(getPathFiles(order, 0));
            mediaSigns.add(primero);

            Sign_movie segundo = new Sign_movie();
            segundo.setX((x1 + newWidthFirma + newX) / 100);
            segundo.setY(yF / 100);
            segundo.setWidth(newWidthVideo / 100);
            segundo.setHeight((heightDiv) / 100);
            segundo.setPage(page);
            segundo.setTypeSign(1); //video
            segundo.setListFiles(getPathFiles(order, 1));
            mediaSigns.add(segundo);

            if (!document.isAcceptNotVideoRequisiton()) {
                Sign_movie tercero = new Sign_movie();
                tercero.setX((x1 + newWidthFirma + newX) / 100);
                tercero.setY((yF + heightDiv) / 100);
                tercero.setWidth(newWidthVideo / 100);
                tercero.setHeight((heightDiv) / 100);
                tercero.setPage(page);
                tercero.setTypeSign(2); //Audio
                tercero.setListFiles(getPathFiles(order, 2));
                mediaSigns.add(tercero);
            }
        }
    }

    /**
     * Type 0 gives one ".png" path. Type 1 gives two ".mov" paths, which onClickMedia routes to
     * the player as path and path2. Any other type gives one audio ".mov" path. Every name starts
     * with the signer order, so order 2 yields "2_VIDEO.mov".
     */
    private List<String> getPathFiles(int order, int type) {
        List<String> list = new ArrayList<>();
        if (type == 0) {
            list.add(Utils.getPath(order + "_SIGNIMAGE.png", context));
        } else {
            if (type == 1) {
                list.add(Utils.getPath(order + "_VIDEO.mov", context));
                list.add(Utils.getPath(order + "_SIGN.mov", context));
            } else
                list.add(Utils.getPath(order + "_AUDIO.mov", context));
        }

        return list;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The texts switch between the landscape and portrait wording and zoom is reset. Any other
        // orientation value only updates the landscape flag and the snap.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            read2.setText(Html.fromHtml(getString(R.string.allRead)));
            checkContinueText.setText(R.string.acceptDoc);
            pdfView.resetZoom();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            read2.setText(Html.fromHtml(getString(R.string.allReadPortrait)));
            checkContinueText.setText(R.string.acceptDocB);
            pdfView.resetZoom();
        }
        pdfView.setLandscape(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        postSnap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivity.isActive = true;
    }

    /**
     * Shows a progress dialog, stores the selections off the main thread, and then opens
     * InstructionsActivity.
     */
    private class SaveSigns extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ShowDocumentActivity.this.showDialog("");
        }

        @Override
        protected Void doInBackground(Void... params) {
            updateSigns();
            for (int i = 0; i < signer.getSigns().size(); i++) {
                // Relies on index i in signer.getSigns() matching firmas, since initSigns built
                // firmas by walking the same list in order.
                signer.getSigns().get(i).setChecked(firmas.get(i).isEsSelect());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideDialog();
            context.startActivity(new Intent(context, InstructionsActivity.class));
            context.finish();
            // Cleared in the same main-thread callback as finish(), before onPause runs, so
            // finishing does not redirect to HistoryActivity.
            ShowDocumentActivity.this.pause = false;
        }
    }
}
