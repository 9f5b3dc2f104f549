/*
 * Drives the external PDF screen with PDFs built in memory by PDFBox: one page, encrypted with a
 * user password, carrying file attachments whose names hold tap areas. A file reaches the screen
 * either as a content Uri, served by the SharedFiles provider and a registered input stream, or as
 * a file Uri in the app's external files dir. Password entry waits for the dialog, types into it
 * and accepts; the first test then waits for the load and taps the PDFView through click, which
 * turns page percentages into view pixels. Each started viewer is read back from the shadow and
 * built to check what it shows.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberix.videoplayer.player.FADPlayerActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.R;
import com.valvitix.fad3.pdfviewer.ShowCRTActivity;
import com.valvitix.fad3.pdfviewer.ShowImageActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

public class PDFExternalActivityTest extends AppTest {

    /**
     * Each tap in the first test lands between one name's number pairs: (25,20) lies within 10..40
     * and 10..30 of IMAGE, (70,20) within 50..90 and 10..30 of TEXT, (25,60) within 10..40 and
     * 50..70 of VIDEO, and (70,60) within none of them.
     */
    private static final String IMAGE = "logo_1_10_10_40_30_.png";
    private static final String TEXT = "cert_1_50_10_90_30_.txt";
    private static final String VIDEO = "voz_1_10_50_40_70_.mov";

    /**
     * A protected PDF shared by another app (content Uri) asks for its password, then shows
     * the sign areas read from its attachments; a tap on each opens the image, text or video viewer.
     */
    @Test
    public void protectedPdfShowsItsAttachmentsAndTapsOpenTheirViewers() throws Exception {
        // The PDF bytes sit in the cache dir, and the supplier below reopens this file each time
        // the resolver is asked for the Uri's stream.
        File pdf = new File(app.getCacheDir(), "doc");
        Files.write(pdf.toPath(), pdfWithAttachments("clave"));
        Uri shared = Uri.parse("content://fad.test/doc");
        // The provider answers the display-name query with "contrato.pdf", so the name the screen
        // checks ends in ".pdf" even though the Uri path has no extension.
        Robolectric.setupContentProvider(SharedFiles.class, "fad.test");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(shared, () -> {
            try {
                return new FileInputStream(pdf);
            } catch (FileNotFoundException e) {
                // The supplier cannot throw a checked exception, so a missing file surfaces as an
                // unchecked one and fails the test.
                throw new IllegalStateException(e);
            }
        });
        Intent view = new Intent(Intent.ACTION_VIEW, shared);
        PDFExternalActivity activity = Robolectric.buildActivity(PDFExternalActivity.class, view).setup().get();

        // This is the user password passed to pdfWithAttachments, not the owner password.
        typePassword("clave");
        PDFView pdfView = (PDFView) ((ViewGroup) activity.findViewById(R.id.pdfView1)).getChildAt(0);
        // Loading is asynchronous, so the page count and the main view's visibility are polled
        // together rather than read once.
        waitUntil(() -> pdfView.getPageCount() == 1 && activity.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.topIndicator)).getText().toString());
        pdfView.draw(new Canvas(Bitmap.createBitmap(pdfView.getWidth(), pdfView.getHeight(), Bitmap.Config.ARGB_8888)));

        click(pdfView, 25, 20);
        // Each read of the next started activity also consumes it, so every read after a tap sees
        // only what that tap started.
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
        ShowImageActivity shown = Robolectric.buildActivity(ShowImageActivity.class, image).setup().get();
        ImageView content = shown.findViewById(R.id.imageViewContent);
        // The attached PNG is built 8 pixels wide in pdfWithAttachments.
        assertEquals(8, content.getDrawable().getIntrinsicWidth());
        // OK closes it; the view no longer draws the bitmap it frees.
        tap(shown.findViewById(R.id.ok));
        assertTrue(shown.isFinishing());
        assertFalse(content.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) content.getDrawable()).getBitmap().isRecycled());

        click(pdfView, 70, 20);
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowCRTActivity.class.getName(), text.getComponent().getClassName());
        ShowCRTActivity crt = Robolectric.buildActivity(ShowCRTActivity.class, text).setup().get();
        // The stored text has no trailing newline, so the newline expected here is added by the
        // viewer.
        assertEquals("Certificado de prueba\n", ((TextView) crt.findViewById(R.id.txtContent)).getText().toString());

        click(pdfView, 25, 60);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(FADPlayerActivity.class.getName(), video.getComponent().getClassName());
        // The video is passed as a path, and this checks that the attachment was written out to a
        // real file.
        assertTrue(new File(video.getStringExtra("path")).isFile());

        // Outside every area nothing opens.
        click(pdfView, 70, 60);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A wrong password, or a file that is no PDF (every load error asks for a password), closes the
     * screen with "Contraseña incorrecta"; a name not ending in ".pdf" is not opened at all.
     */
    @Test
    public void wrongPasswordOrNoPdfClosesTheScreen() throws Exception {
        // These files are reached through file Uris, so the name the screen checks is the file's
        // own name.
        File dir = app.getExternalFilesDir(null);
        File pdf = new File(dir, "contrato.pdf");
        Files.write(pdf.toPath(), pdfWithAttachments("clave"));
        PDFExternalActivity wrong = open(pdf);
        // Only "clave" opens this PDF, so this attempt takes the wrong-password path.
        typePassword("otra");
        waitUntil(wrong::isFinishing);
        assertEquals("Contraseña incorrecta", ShadowToast.getTextOfLatestToast());

        File notPdf = new File(dir, "nota.pdf");
        Files.write(notPdf.toPath(), "no soy un PDF".getBytes(StandardCharsets.UTF_8));
        PDFExternalActivity bad = open(notPdf);
        // The toasts are cleared so the toast checked below can only come from the non-PDF file
        // and not from the first case.
        ShadowToast.reset();
        // The typed value makes no difference here, because these bytes cannot load with any
        // password.
        typePassword("");
        waitUntil(bad::isFinishing);
        assertEquals("Contraseña incorrecta", ShadowToast.getTextOfLatestToast());

        // These are the same PDF bytes as in the first case, but ".PDF" in upper case counts as
        // not ending in ".pdf", so the check is case-sensitive.
        File upper = new File(dir, "CONTRATO.PDF");
        Files.write(upper.toPath(), pdfWithAttachments("clave"));
        // The dialogs are reset so that a null latest dialog means this file never asked for a
        // password.
        ShadowAlertDialog.reset();
        PDFExternalActivity skipped = open(upper);
        // One second of main-looper time gives any load the chance to show its dialog before the
        // test checks that none appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // An empty viewer, with no pages loaded, confirms the file was never opened.
        assertEquals(0, ((PDFView) ((ViewGroup) skipped.findViewById(R.id.pdfView1)).getChildAt(0)).getPageCount());
    }

    /** A PDF under a name not ending in ".pdf" is not opened; turning the device keeps the error shown. */
    @Test
    public void unopenedNameStaysOnTheErrorWhenTheDeviceTurns() throws Exception {
        // The name ends in upper-case ".PDF", so the screen shows its error view instead of
        // loading.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(app.getExternalFilesDir(null), "CONTRATO.PDF")));
        ActivityController<PDFExternalActivity> controller = Robolectric.buildActivity(PDFExternalActivity.class, view).setup();
        Configuration turned = new Configuration(app.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The controller delivers a landscape configuration, as a device rotation would.
        controller.configurationChange(turned);
        // Work posted after the turn runs before the error view is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.viewError).getVisibility());
    }

    /**
     * The screen is built for a file Uri and fully set up through create, start and resume, so
     * loading has begun before the caller types a password.
     */
    private static PDFExternalActivity open(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        return Robolectric.buildActivity(PDFExternalActivity.class, view).setup().get();
    }

    /** Waits for the password dialog the load error opens, types the password and accepts. */
    private static void typePassword(String password) throws Exception {
        // Both checks are needed, because the latest dialog may exist but not yet be showing, or
        // may be an earlier one that was already closed.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.pass)).setText(password);
        // Accept is pressed with AppTest's click for plain views, not the PDFView overload below.
        click(dialog.findViewById(R.id.bAccept));
    }

    /** A tap at a point of page 1 given in percent of the page. */
    private static void click(PDFView view, float xPercent, float yPercent) {
        assertTappable(view);
        // This is the width of page 1 in view pixels; the page is centred, so (view width - page
        // width) / 2 is its left margin. With a 600-pixel page in an 800-pixel view, 25% gives
        // currentXOffset + 100 + 150.
        float pageWidth = view.getPageSize(0).getWidth();
        float x = view.getCurrentXOffset() + (view.getWidth() - pageWidth) / 2 + pageWidth * xPercent / 100;
        // Vertically the page starts at the current y offset and has no centring margin.
        float y = view.getCurrentYOffset() + view.getPageSize(0).getHeight() * yPercent / 100;
        long now = SystemClock.uptimeMillis();
        // Down and up happen at the same point, 50 ms apart and sharing the down time, so the
        // viewer reads them as one short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** One page protected by the password, with attachments named after their areas. */
    static byte[] pdfWithAttachments(String password) throws Exception {
        // This is an 8 by 6 PNG, and its 8-pixel width is what the image viewer assertion checks.
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            // Every annotation gets the same small rectangle, so which viewer a tap opens follows
            // from the attachment name and not from the rectangle.
            attach(doc, page, IMAGE, png.toByteArray());
            attach(doc, page, TEXT, "Certificado de prueba".getBytes(StandardCharsets.UTF_8));
            attach(doc, page, VIDEO, new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p'});
            // Too few parts for an area: skipped, the others are kept.
            attach(doc, page, "nota_1_5_.txt", "sin area".getBytes(StandardCharsets.UTF_8));
            // The owner password is "propietario" and the user password is the argument, with
            // default permissions; the screen is always given the user password.
            StandardProtectionPolicy policy = new StandardProtectionPolicy("propietario", password, new AccessPermission());
            policy.setEncryptionKeyLength(128);
            // Protection is set before saving, so the saved bytes come out encrypted.
            doc.protect(policy);
            doc.save(out);
            return out.toByteArray();
        }
    }

    /**
     * The name is stored both in the file specification and in the annotation contents.
     */
    private static void attach(PDDocument doc, PDPage page, String name, byte[] data) throws Exception {
        PDEmbeddedFile file = new PDEmbeddedFile(doc, new ByteArrayInputStream(data));
        file.setSize(data.length);
        PDComplexFileSpecification spec = new PDComplexFileSpecification();
        spec.setFile(name);
        spec.setEmbeddedFile(file);
        PDAnnotationFileAttachment annotation = new PDAnnotationFileAttachment();
        annotation.setFile(spec);
        annotation.setContents(name);
        annotation.setRectangle(new PDRectangle(0, 0, 10, 10));
        page.getAnnotations().add(annotation);
    }

    /** Another app's provider naming the shared file "contrato.pdf" (its bytes come from the resolver). */
    public static class SharedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its projection, returns a single row with only the display
            // name column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"contrato.pdf"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
