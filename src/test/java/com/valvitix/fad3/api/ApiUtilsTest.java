/*
 * Drives one ticket through the device API clients in the order the server needs: register the
 * device, list, download the package and its keys, list again, upload the signed evidence, list a
 * last time. The key and vector returned by download are the ones upload encrypts with, so upload
 * depends on a prior download. The server held by AppTest is checked directly for the device key
 * and the uploaded file names.
 */
package com.valvitix.fad3.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.api.download.UploadProgressRequestBody;
import com.valvitix.fad3.api.model.BaseResponse;
import com.valvitix.fad3.api.model.TicketsInfoResponse;
import com.valvitix.fad3.extras.CryptManager;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Key;
import com.valvitix.fad3.mappings.Ticket;
import com.valvitix.fad3.utils.AndroidUtils;
import com.valvitix.fad3.utils.CryptoUtil;
import com.valvitix.fad3.utils.Utils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The app's API clients against the replacement server, calling as the app's screens and services do. */
public class ApiUtilsTest extends AppTest {

    /**
     * Upload progress is ignored, so one shared set of empty callbacks serves every upload.
     */
    private static final UploadProgressRequestBody.UploadCallbacks CALLBACKS = new UploadProgressRequestBody.UploadCallbacks() {
        @Override
        public void onProgressUpdate(int percentage) {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onFinish() {
        }
    };

    @Test
    public void aDeviceRegistersListsDownloadsAndUploads() throws Exception {
        String ticket = addRequisition("R1", "PEPJ800101HDFRRN09");
        String key = registerDevice();
        assertEquals(server.getDeviceKey(DEVICE_ID), key);
        // The list is empty before the download and holds the ticket after it, so this test fixes
        // that listing follows the device's download.
        assertTrue(list().getTickets().isEmpty());

        String[] keys = download(ticket);
        Ticket listed = list().getTickets().get(0);
        assertEquals(ticket, listed.getTicket());
        assertEquals("R1", listed.getIdRequisition());
        // Before upload the ticket shows status "turno" and version 0; upload moves these to
        // "SIGNED" and 1.
        assertEquals("turno", listed.getStatus());
        assertEquals(0, listed.getVersion());
        assertEquals("Contrato R1", listed.getContractName());
        assertEquals("PEPJ800101HDFRRN09", listed.getSigners().get(0).getAuthenticationData());
        assertEquals(1, listed.getSigners().get(0).getSignatures().size());

        // Uploading under "R1" finds the ticket by requisition id, not by the ticket string
        // download used.
        assertTrue(upload("R1", keys).isSuccess());
        listed = list().getTickets().get(0);
        assertEquals("SIGNED", listed.getStatus());
        assertEquals(1, listed.getVersion());
        assertEquals("true", listed.getSigners().get(0).getSigned());
        assertTrue(server.getUploadedFiles("R1").contains("1_SIGN.mov"));
    }

    private TicketsInfoResponse list() {
        // Each call builds a dashboard client from the device info and blocks for the first
        // emitted response.
        return ApiUtils.getAPIServiceDashboard(AndroidUtils.getDeviceInfo(app)).getRequisitionsInfo()
                .toBlocking().first().body();
    }

    /** Downloads a ticket's package and its keys as FADServices does; returns the key and vector. */
    private String[] download(String ticket) throws Exception {
        // The download listener is a no-op, as only the finished bytes are checked.
        APIService service = ApiUtils.getAPIServiceDownload((read, length, done) -> {
        }, DEVICE_ID);
        // the package is read in the stream, as FADServices reads it: the call ends with it
        Object[] reply = service.getMetadata(ticket).map(response -> {
            try {
                // The body is read inside map because the call ends with this stream; the
                // "RequisitionID" header gives the id later used for keys and file names.
                return new Object[]{response.headers().get("RequisitionID"), response.body().bytes()};
            } catch (IOException e) {
                // The lambda in map cannot throw a checked IOException, so it is rethrown
                // unchecked and fails the test.
                throw new IllegalStateException(e);
            }
        }).toBlocking().first();
        String id = (String) reply[0];
        byte[] body = (byte[]) reply[1];
        // Keys are requested by requisition id, not by ticket.
        Key key = service.getKeys(id).toBlocking().first().body().getKey();
        String[] keys = {shiftUp(key.getKey()), shiftUp(key.getVector())};
        // The decrypted bytes go to "tempCrypt.tar" under the app path because extractFromTar1File
        // opens the archive by that name.
        try (FileOutputStream out = new FileOutputStream(Utils.getPath("tempCrypt.tar", app))) {
            out.write(CryptManager.decrypt(body, keys[0], keys[1]));
        }
        List<String> names = Utils.extractFromTar1File("tempCrypt.tar", app);
        assertTrue(names.contains("data.xml") && names.contains(id + ".pdf"));
        return keys;
    }

    /** Sends the first signer's evidence as SendDataActivity packs it. */
    private BaseResponse upload(String id, String[] keys) throws Exception {
        List<File> files = new ArrayList<>();
        // Each file's content is just its own name in UTF-8; the "1_" prefix marks the first
        // signer's files.
        for (String name : new String[]{"1_SIGN.mov", "1_VIDEO.mov", "1_SIGNIMAGE.png"}) {
            files.add(Utils.BytesToFile(name, name.getBytes("UTF-8"), app));
        }
        Document document = new Document();
        document.setId(id);
        byte[] result = CryptManager.encrypt(Utils.FileToBytes(Utils.createTar(document, files, app)), keys[0], keys[1]);
        // The checksum is the SHA-256 hex of the encrypted payload, decoded to raw bytes,
        // encrypted with the same key and vector, then turned back to hex.
        String checksum = CryptoUtil.bytesToHex(CryptManager.encrypt(
                CryptoUtil.decodeHex(CryptoUtil.generateSha256(result).toCharArray()), keys[0], keys[1]));
        return ApiUtils.getAPIServiceUpload(checksum).uploadFAD(id, new UploadProgressRequestBody(result, CALLBACKS))
                .toBlocking().first().body();
    }

    /** The keys come with each character shifted down by one. */
    private static String shiftUp(String text) {
        // Example: "abc" becomes "bcd"; each char is raised by one with no wrap check.
        StringBuilder s = new StringBuilder(text);
        for (int i = 0; i < s.length(); i++) {
            s.setCharAt(i, (char) (s.charAt(i) + 1));
        }
        return s.toString();
    }
}
