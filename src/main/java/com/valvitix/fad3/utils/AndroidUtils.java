package com.valvitix.fad3.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valvitix.fad3.BuildConfig;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.model.AndroidDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device as the server knows it, network state and toasts.
 */
public final class AndroidUtils {

    public static final String OPERATING_SYSTEM = "Android";

    private AndroidUtils() {
    }

    /**
     * The IMEI when the phone permission is granted and the system hands it out, else ANDROID_ID.
     * It never asks for the permission.
     */
    public static String getDeviceID(Context context) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                if (imei != null) {
                    return imei;
                }
            }
        } catch (SecurityException e) {
            // Android 10 and later keep the IMEI from ordinary apps.
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static AndroidDevice getDeviceInfo(Context context) {
        return new AndroidDevice(text(getDeviceID(context)), text(Build.MANUFACTURER), text(Build.MODEL),
                OPERATING_SYSTEM, text(Build.VERSION.RELEASE), text(Build.DISPLAY), BuildConfig.VERSION_NAME);
    }

    /**
     * The registration body: every field of the device, its version and the push token.
     */
    public static JSONObject getDeviceInfoJSON(Context context) throws JSONException {
        AndroidDevice device = getDeviceInfo(context);
        JSONObject json = new JSONObject();
        json.put("deviceUuid", device.getDeviceUuid());
        json.put("deviceName", device.getDeviceName());
        json.put("deviceToken", text(FirebaseInstanceId.getInstance().getToken()));
        json.put("deviceModel", device.getDeviceModel());
        json.put("operatingSystem", device.getOperatingSystem());
        json.put("operatingSystemVersion", device.getOperatingSystemVersion());
        json.put("operatingSystemCompilation", device.getOperatingSystemCompilation());
        json.put("versionApp", device.getVersionApp());
        return json;
    }

    /** The signer signs on this device. */
    public static void updateDeviceInfo(Context context, Signer signer) {
        signer.setAndroidDevice(getDeviceInfo(context));
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Short toast from any thread; nothing for a null message. */
    public static void showToast(Context context, final String message) {
        if (message == null) {
            return;
        }
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, message, Toast.LENGTH_SHORT).show());
    }

    private static String text(String value) {
        return value != null ? value : "";
    }
}
