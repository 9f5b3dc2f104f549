package com.valvitix.fad3.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.mappings.Ticket;
import com.valvitix.fad3.model.xmldata.contract.ContractDataDto;
import com.valvitix.fad3.model.xmldata.contract.Signers;
import com.valvitix.fad3.model.xmldata.control.ControlDto;
import com.valvitix.fad3.pdfviewer.UtilsPDF;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.simpleframework.xml.core.Persister;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Files of the working folders, the packages (tar), the package XML and small screen helpers.
 * Unless noted, nothing here throws a checked exception.
 */
public final class Utils {

    private static final String TAG = "Utils";
    /** Partition rows stay well below the 2 MB cursor window. */
    private static final int PARTITION_SIZE = 1024 * 1024;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Utils() {
    }

    /** The working folder files/process/ followed by name. */
    public static String getPath(String name, Context context) {
        return UtilsPDF.getPath(name, context);
    }

    /** files/docsFAD/ followed by name. */
    public static String getDocsPath(String name, Context context) {
        return UtilsPDF.getDocsPath(name, context);
    }

    /** files/PDF/ followed by name. */
    public static String getPDFPath(String name, Context context) {
        return UtilsPDF.getPDFPath(name, context);
    }

    /**
     * @return the whole file; null when it is missing or can't be read (an empty file gives an
     * empty array)
     */
    public static byte[] FileToBytes(String path) {
        try {
            return read(new File(path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes data as name in the working folder. Null data leaves no file, so the returned file
     * then has length 0.
     */
    public static File BytesToFile(String name, byte[] data, Context context) {
        File file = new File(getPath(name, context));
        if (data == null) {
            file.delete();
            return file;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "BytesToFile " + name + ": " + e.getMessage());
        }
        return file;
    }

    /**
     * Cuts data into the chunks stored as Partition rows; null gives no chunk.
     */
    public static List<byte[]> splitByteArray(byte[] data) {
        List<byte[]> parts = new ArrayList<>();
        if (data == null) {
            return parts;
        }
        int from = 0;
        do {
            int to = Math.min(from + PARTITION_SIZE, data.length);
            parts.add(Arrays.copyOfRange(data, from, to));
            from = to;
        } while (from < data.length);
        return parts;
    }

    /**
     * Extracts the files of the tar tarName (in the working folder) into the working folder, each
     * under its base name.
     *
     * @return the names in archive order; empty when the tar is missing
     */
    public static List<String> extractFromTar1File(String tarName, Context context) throws IOException {
        List<String> names = new ArrayList<>();
        File tar = new File(getPath(tarName, context));
        if (!tar.exists()) {
            return names;
        }
        try (TarArchiveInputStream in = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(tar)))) {
            TarArchiveEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (!entry.isFile()) {
                    continue;
                }
                String name = new File(entry.getName()).getName();
                try (OutputStream out = new FileOutputStream(getPath(name, context))) {
                    copy(in, out);
                }
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Packs the files, flat and each name once, into <idRequisition>.tar in the working folder.
     * Null and missing files are left out.
     *
     * @return the tar's absolute path
     */
    public static String createTar(Document document, List<File> files, Context context) {
        File tar = new File(getPath(document.getId() + ".tar", context));
        Set<String> names = new HashSet<>();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new BufferedOutputStream(new FileOutputStream(tar)))) {
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            for (File file : files) {
                if (file == null || !file.isFile() || !names.add(file.getName())) {
                    continue;
                }
                out.putArchiveEntry(new TarArchiveEntry(file, file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeArchiveEntry();
            }
        } catch (IOException e) {
            Log.e(TAG, "createTar: " + e.getMessage());
        }
        return tar.getAbsolutePath();
    }

    /** The file name of the working folder as UTF-8 text. */
    public static String xmlFileToString(String name, Context context) throws IOException {
        return new String(read(new File(getPath(name, context))), StandardCharsets.UTF_8);
    }

    /** Parses data.xml, ignoring elements it doesn't know. */
    public static ContractDataDto getContractDto(String xml) throws Exception {
        return new Persister().read(ContractDataDto.class, xml, false);
    }

    /** Parses control.xml, ignoring elements it doesn't know. */
    public static ControlDto getControltDto(String xml) throws Exception {
        return new Persister().read(ControlDto.class, xml, false);
    }

    /**
     * Deep copies of the signers; a signer without order gets its place (1-based). Null gives an
     * empty list.
     */
    public static List<Signers> cloneSigner(List<Signers> signers) {
        List<Signers> copies = new ArrayList<>();
        if (signers == null) {
            return copies;
        }
        for (int i = 0; i < signers.size(); i++) {
            Signers copy = (Signers) deepCopy(signers.get(i));
            if (copy.getOrder() == null || copy.getOrder().trim().isEmpty()) {
                copy.setOrder(String.valueOf(i + 1));
            }
            copies.add(copy);
        }
        return copies;
    }

    public static boolean containsTicket(List<Ticket> tickets, String ticket) {
        if (tickets != null) {
            for (Ticket t : tickets) {
                if (t.getTicket() != null && t.getTicket().equals(ticket)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Empties the folder and keeps it. */
    public static void deleteDirContent(String dir) {
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    /** Deletes the file or the folder with all it holds. */
    public static void deleteDirContentExt(String path) {
        delete(new File(path));
    }

    /**
     * Asks, with request code 1, for the runtime permissions the app still lacks.
     *
     * @return true while they are being asked for
     */
    public static boolean checkPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        return true;
    }

    /** Free storage in MB. */
    public static long getStorageFree() {
        return ValidationsUtils.getStorageFree();
    }

    /** Decodes name from the docsFAD folder; null when missing. */
    public static Bitmap fileToBitmap(String name, Activity activity) {
        return UtilsPDF.fileToBitmapAXA(name, activity);
    }

    /**
     * Decodes an image path; a bare name (an attachment of an external PDF) is looked up in the
     * PDF folder. Null when missing.
     */
    public static Bitmap fileToBitmapB(String path) {
        if (path != null && !new File(path).isAbsolute()) {
            path = getPDFPath(path, FADApplication.getInstance());
        }
        return UtilsPDF.fileToBitmap(path);
    }

    public static void copyAsset(AssetManager assets, String asset, String destination) {
        try (InputStream in = assets.open(asset); OutputStream out = new FileOutputStream(destination)) {
            copy(in, out);
        } catch (IOException e) {
            Log.e(TAG, "copyAsset " + asset + ": " + e.getMessage());
        }
    }

    /** "3" becomes "03". */
    public static String to2Digits(String value) {
        return value.length() < 2 ? "0" + value : value;
    }

    /**
     * Where the signer is in the document's list: the entry with its id or its order, else the
     * place its order gives.
     */
    public static int getPositionSigner(Document document, Signer signer) {
        List<Signer> signers = document.getSignerList();
        for (int i = 0; i < signers.size(); i++) {
            Signer s = signers.get(i);
            if ((s.getId() != null && s.getId().equals(signer.getId())) || s.getOrder() == signer.getOrder()) {
                return i;
            }
        }
        return signer.getOrder() - 1;
    }

    /** Every video exists and is not empty. */
    public static boolean checkVideos(List<File> videos) {
        for (File video : videos) {
            if (!video.exists() || video.length() == 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean validateEmail(String email) {
        return UtilsPDF.validateEmail(email);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Remembers the client the user chose. */
    public static void setClient(Activity activity, String id) {
        FADApplication.putStringOnAppPrefs(activity, FADApplication.PREF_USER, "client", id);
    }

    public static void hideShowView(View view) {
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** Changes the text size by steps sp (negative makes it smaller). */
    public static void setNewSizeText(TextView textView, int steps, Activity activity) {
        float delta = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, steps,
                activity.getResources().getDisplayMetrics());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() + delta);
    }

    /** The seek bar progress read back as "SIZE_TEXT". */
    public static void savePreferencSizetext(Activity activity, int progress) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("SIZE_TEXT", progress).apply();
    }

    private static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            copy(in, out);
            return out.toByteArray();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static Object deepCopy(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
