/*
 * Builds a signing package the way the app sends one and reads it back. The final data XML, one
 * signer's m1 XML and a PDF are listed in a control XML and packed into a tar named after the
 * requisition. The loose files are then deleted, and extraction recreates them so their contents
 * can be checked against what was written. A second test checks that the tar is flat, keeps the
 * given order, skips null and missing files and stores each file name once.
 */
package com.valvitix.fad3.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.mappings.Signs;
import com.valvitix.fad3.model.AndroidDevice;
import com.valvitix.fad3.model.xmldata.contract.ContractDataDto;
import com.valvitix.fad3.model.xmldata.contract.Signers;
import com.valvitix.fad3.model.xmldata.control.ControlDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The package the app sends: its XML and its tar, read back as FADServices reads a download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    /**
     * Robolectric's application context, used for every path the utilities resolve.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSignedPackageReadsBackAndPassesTheDownloadChecks() throws Exception {
        AndroidDevice device = new AndroidDevice("dev-uuid", "Pixel", "P1", "Android", "14", "build", "3.1");
        // The first signer has signed, with a device and boxes on pages 1 and 2; the second is
        // pending with one box, three boxes in all.
        Signer first = signer("S1", 1, "PEPJ800101HDFRRN09", "5550000000", true, device,
                box("1", "10"), box("2", "20"));
        Signer second = signer("S2", 2, "LOMA900202MDFPRR01", "5550000001", false, null, box("1", "50"));
        // The document's CNSF must come out the same in data.xml and control.xml.
        Document document = new Document("R1", "7", "Dueño", "key", "vector", "Contrato", "2026-12-01 10:00",
                new ArrayList<>(Arrays.asList(first, second)), null, null, null, null, "CNSF-9", "1", "C-R1", 0,
                null, true, "cert", "2", "1", "3", "4", "5", "Empresa", "Acepto", "Emisor", "", null);
        Location location = new Location("gps");
        location.setLatitude(19.5);
        location.setLongitude(-99.25);
        String date = "2026-12-02 11:00";

        assertTrue(XmlUtils.createXMLFinal(document, location, date, app));
        assertTrue(XmlUtils.createXMLm1(document, first, Arrays.asList("a@b.mx", "c@d.mx"), location, date, app));
        byte[] pdf = "%PDF-1.4 contrato".getBytes(StandardCharsets.US_ASCII);
        // Files are listed in the order they should appear in the tar: data.xml, the PDF, then the
        // m1 file.
        List<File> files = new ArrayList<>(Arrays.asList(new File(Utils.getPath("data.xml", app)),
                Utils.BytesToFile("Contrato.pdf", pdf, app), new File(Utils.getPath("1_m1.xml", app))));
        // The control file is built from the list before it is added, so it does not list itself.
        assertTrue(XmlUtils.createXMLControlF(document, files, date, app));
        files.add(new File(Utils.getPath("control.xml", app)));
        String tar = Utils.createTar(document, files, app);
        assertEquals(Utils.getPath("R1.tar", app), tar);
        // Deleting the loose files makes sure the extraction below recreates them from the
        // archive.
        for (File file : files) {
            file.delete();
        }

        List<String> names = Utils.extractFromTar1File("R1.tar", app);
        // Extraction returns names in archive order, matching the order the files were given.
        assertEquals(Arrays.asList("data.xml", "Contrato.pdf", "1_m1.xml", "control.xml"), names);
        assertArrayEquals(pdf, Utils.FileToBytes(Utils.getPath("Contrato.pdf", app)));

        // data.xml: every signer with its boxes; only the one who signed has date, place and device
        ContractDataDto data = Utils.getContractDto(Utils.xmlFileToString("data.xml", app));
        assertEquals("R1", data.getIdRequisition());
        assertEquals("0", data.getCurrentVersion());
        assertEquals("0", data.getValidity());
        assertEquals("2", data.getCertificate().getPage());
        assertEquals(2, data.getSigners().size());
        Signers signed = data.getSigners().get(0);
        assertEquals("true", signed.getSigned());
        assertEquals(date, signed.getDateRequisition());
        assertEquals("19.5", signed.getGeolocation().getLatitude());
        assertEquals("dev-uuid", signed.getDeviceDto().getDeviceUuid());
        // Index 1 is the page-2 box, whose x1 was 20.
        assertEquals("20", signed.getSignatures().get(1).getPositionX1());
        Signers pending = data.getSigners().get(1);
        assertEquals("false", pending.getSigned());
        // A signer who hasn't signed carries no geolocation.
        assertNull(pending.getGeolocation());
        assertEquals(1, pending.getSignatures().size());

        // <order>_m1.xml: only its signer, with every address as mail
        ContractDataDto m1 = Utils.getContractDto(Utils.xmlFileToString("1_m1.xml", app));
        assertEquals(1, m1.getSigners().size());
        assertEquals("PEPJ800101HDFRRN09", m1.getSigners().get(0).getAuthenticationData());
        // The m1 mail field joins every address with a comma and no space.
        assertEquals("a@b.mx,c@d.mx", m1.getSigners().get(0).getMail());

        // control.xml against the package, as FADServices.ChargeService checks it
        ControlDto control = Utils.getControltDto(Utils.xmlFileToString("control.xml", app));
        List<com.valvitix.fad3.model.xmldata.control.File> listed = control.getFiles().getFiles();
        // control.xml lists every file except itself, so it holds one fewer than the tar.
        assertEquals(names.size() - 1, listed.size());
        for (com.valvitix.fad3.model.xmldata.control.File file : listed) {
            assertTrue(file.getName(), names.contains(file.getName()));
            // Each listed size must equal the length of the extracted file.
            assertEquals(String.valueOf(new File(Utils.getPath(file.getName(), app)).length()), file.getSizeBytes());
        }
        assertEquals(data.getCnsf(), control.getCnsf());
        assertEquals(String.valueOf(data.getSigners().size()), control.getCountSigners());
        // Three signature boxes across both signers: two for the first and one for the second.
        assertEquals("3", control.getCountSigns());
        // The first CURP is that of the signer at index 0.
        assertEquals(signed.getAuthenticationData(), control.getFirstCurp());
    }

    @Test
    public void theTarIsFlatKeepsOrderAndEachNameOnce() throws Exception {
        File other = new File(app.getCacheDir(), "logos");
        other.mkdirs();
        // icon.png lives outside the package's folder, so the tar must keep it by name only.
        File icon = write(new File(other, "icon.png"), "logo");
        File video = write(new File(Utils.getPath("1_VIDEO.mov", app)), "video");
        // This file has the same name as the video but different content and folder, to test that
        // a repeated name is stored once.
        File sameName = write(new File(app.getCacheDir(), "1_VIDEO.mov"), "otro");
        Document document = new Document();
        document.setId("R2");

        // The list holds a null and a file that doesn't exist, and both are skipped.
        Utils.createTar(document, Arrays.asList(video, null, icon, sameName, new File(other, "falta.png")), app);
        // Deleting the original video lets the extraction show which of the two same-named files
        // was kept.
        video.delete();
        assertEquals(Arrays.asList("1_VIDEO.mov", "icon.png"), Utils.extractFromTar1File("R2.tar", app));
        // The first 1_VIDEO.mov given wins: its content is "video", not "otro".
        assertArrayEquals("video".getBytes(StandardCharsets.UTF_8), Utils.FileToBytes(video.getPath()));
        assertEquals("logo", Utils.xmlFileToString("icon.png", app));
        // A tar that was never made extracts to an empty list.
        assertTrue(Utils.extractFromTar1File("falta.tar", app).isEmpty());
    }

    private static Signer signer(String id, int order, String curp, String phone, boolean signed, AndroidDevice device,
                                 Signs... boxes) {
        // Each signer's order appears in its name, mail and device id, so the signers stay
        // distinguishable.
        return new Signer(id, "R1", "Firmante " + order, false, null, "CURP", curp, "1",
                new ArrayList<>(Arrays.asList(boxes)), signed ? "4" : "0", null, null, order, signed, device,
                "f" + order + "@ejemplo.mx", phone, null, "dev-" + order, false, false, false, false);
    }

    private static Signs box(String page, String x1) {
        return new Signs("b" + x1, page, x1, "70", "40", "80", false, false, "25", "75", "1");
    }

    private static File write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}
