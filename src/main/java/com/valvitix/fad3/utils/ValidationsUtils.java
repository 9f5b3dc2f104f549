/*
 * Checks whether the device meets the app's requirements: no root, enough total RAM, a fast enough
 * first CPU core, and enough free storage. It also classifies the active network and reports
 * whether GPS is enabled. The private requirement checks report failure by throwing an Exception
 * that carries a Spanish user message, not by returning false, and validRequirements chains them.
 * getNetworkClass produces a label that isValidNetwork turns into a TypeNetwork. The class keeps
 * no mutable state, only constants.
 */
package com.valvitix.fad3.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valvitix.fad3.model.TypeNetwork;
import com.scottyab.rootbeer.RootBeer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ValidationsUtils {

    public static final String TAG = "#Validations";

    /**
     * Returns free space in MB, where 1048576 bytes is one MB. For example, 250000 available
     * blocks of 4096 bytes is 1024000000 bytes, which gives 976 MB. The external directory is
     * measured once, and its figure is added again only when externalMemoryAvailable() returns
     * true.
     */
    public static long getStorageFree() {
        long exAvailable = 0;
        StatFs ext = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long in_mbAvailable = (ext.getAvailableBlocksLong() * ext.getBlockSizeLong()) / 1048576;
        if (externalMemoryAvailable()) {
            File root = android.os.Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(root.getPath());
            exAvailable = (stat.getAvailableBlocksLong() * stat.getBlockSizeLong()) / 1048576;
        }
        return in_mbAvailable + exAvailable;
    }

    /**
     * Returns false whenever it returns at all, because haveRoot is never reassigned. A rooted
     * device causes a throw instead.
     */
    private static boolean hasRoot(Activity context) throws Exception{
        boolean haveRoot = false;
        RootBeer rootBeer = new RootBeer(context);
        if (rootBeer.isRooted()) {
            throw new Exception("Para hacer uso de la aplicación se requiere que el dispositivo no tenga root.");
        }
        return haveRoot;
    }

    private static boolean isStorageValid() throws Exception{
        // Uses Utils.getStorageFree rather than the method in this class. Any value below 100
        // throws.
        if(Utils.getStorageFree() < 100){
            throw new Exception("Para hacer uso de la aplicación se requieren al menos 100MB de espacio disponible.");
        }
        return true;
    }

    /**
     * Reads MemTotal from /proc/meminfo in kB and divides by 1024 to get MB.
     */
    private static boolean isRamValid() throws Exception{
        //Valores en KB
        int memTotal = 0;
        int MIN_RAM = 1000;
        int result = 0;
        String type = "MemTotal:";
        try {
            // The text is split on whitespace, so the line "MemTotal: 3891234 kB" yields the token
            // after "MemTotal:" as the number, and 3891234 / 1024 gives 3800 MB.
            String output = getStringFromInputStream(Runtime.getRuntime().exec("cat /proc/meminfo").getInputStream());
            Log.i("INFO",  output);
            String[] tokens = output.split("\\s+");
            for(int i=0; i<tokens.length; i++) {
                if(tokens[i].equalsIgnoreCase(type)) {
                    // If MemTotal is the last token, tokens[i+1] throws an index exception, which
                    // is a RuntimeException and so makes the method return true.
                    memTotal = Integer.parseInt(tokens[i+1].trim());
                    break;
                }
            }
            result = memTotal / 1024;
            // A device reporting 900000 kB gives 878, which is below 1000 and throws. If MemTotal
            // is never found, memTotal stays 0 and the check also throws. The generic Exception is
            // not caught by the IOException or RuntimeException handler, so it reaches the caller.
            if(result < MIN_RAM){
                throw new Exception("Para hacer uso de la aplicación se requieren al menos 2GB de memoria RAM.");
            }
        }catch (IOException | RuntimeException e){
            return true;
        }
        return true;
    }

    /**
     * cpuinfo_max_freq is in kHz, so dividing by 1000 gives MHz. For example, 1800000 gives 1800,
     * which passes against 1200.
     */
    private static boolean isProcessorValid() throws Exception{
        final int MIN_MHZ = 1200;
        int result = 1200;
        try {
            String output = getStringFromInputStream(Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").getInputStream());
            Log.i("INFO",  output);
            // An unreadable or empty file leaves result at its default and the check passes.
            if (!output.equals("")) {
               // trim() is needed because getStringFromInputStream appends "\n" after each line,
               // and parseInt would reject it.
               result = Integer.parseInt(output.trim()) /1000;
               if(result < MIN_MHZ){
                  throw new Exception("Para hacer uso de la aplicación se requiere al menos un procesador a 1.2 ghz.");
               }

            }
        } catch (IOException | RuntimeException e) {
            return true;
        }
        return true;
    }

    /**
     * Joins every line with a trailing newline. A read error is logged and whatever was read so
     * far is returned. The reader is closed in every case.
     */
    private static String getStringFromInputStream(InputStream input_stream) {

        StringBuilder mResponse = new StringBuilder();
        //create reader
        BufferedReader reader = new BufferedReader(new InputStreamReader(input_stream));
        String output = "";
        try {
            while ((output = reader.readLine()) != null) {
                mResponse.append(output).append("\n");
            }
        } catch (IOException e) {
            Log.e("INFO",  "------ getStringFromInputStream " + e.getMessage());
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                Log.e("INFO",  "------ getStringFromInputStream " + e.getMessage());
            }
        }

        return mResponse.toString();
    }


    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)
                && Environment.getExternalStorageState()
                .equals(Environment.isExternalStorageRemovable());
    }

    /**
     * Uses currently available memory, not total memory, converted from bytes to MB. It must
     * strictly exceed 150, so exactly 150 MB fails.
     */
    public static boolean isRAMValid(Activity activity){
        ActivityManager actManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long availableMegs = memInfo.availMem / 1048576L;

        Log.i(TAG, "isRAMValid: " + availableMegs);

        return availableMegs > MIN_RAM_AVAILABLE;
    }

    private static final int MIN_RAM_AVAILABLE = 150;


    /**
     * Returns "-" when there is no connected network, "WIFI" for Wi-Fi, "2G", "3G" or "4G" for
     * known mobile subtypes, and "?" for any other connection type or unknown subtype.
     */
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        String networkType = "-";
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // connected to the internet
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                // connected to wifi
                networkType = "WIFI";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // connected to the mobile provider's data plan
                switch (activeNetwork.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkType = "2G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "2G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = "2G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        networkType = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "2G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkType = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkType = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        networkType = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkType = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkType = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkType = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "4G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "2G";
                        break;

                    default:
                        networkType = "?";
                        break;
                }
            } else {
                networkType = "?";
            }
        }
        return networkType;
    }

    /**
     * Only 3G, 4G and WIFI are accepted. Anything else, including "2G", "?" and "-", yields an
     * invalid result with an empty type name.
     */
    public static TypeNetwork isValidNetwork(Activity context) {
        String typeName = getNetworkClass(context);
        boolean valid = true;
        boolean isWifi = false;
        if (typeName.equalsIgnoreCase("3G") ||
                typeName.equalsIgnoreCase("4G")) {
            isWifi = false;
        } else if (typeName.equalsIgnoreCase("WIFI")) {
            isWifi = true;
        } else {
            valid = false;
            typeName = "";
        }
        return new TypeNetwork(valid, isWifi, typeName);
    }
    
    /**
     * Reports whether the GPS provider is enabled, not whether a location fix exists.
     */
    public static boolean isGPSAvailable(Activity context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Runs the checks in this order: root, total RAM, CPU, storage. The first failing check throws
     * and stops the rest. Because each check either throws or yields a passing value, this returns
     * true whenever it returns.
     */
    public static boolean validRequirements(Activity activity) throws  Exception{
        return !hasRoot(activity) && isRamValid() &&
                isProcessorValid() && isStorageValid();
    }

}
