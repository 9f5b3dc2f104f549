/*
 * Holds one device's identity and OS details as strings and turns them into a JSONObject. Values
 * come in through the seven-argument constructor, or stay empty with the no-argument one, and this
 * class has no setters. getJSONObject builds JSON text from the getters and then parses it, so its
 * output follows whatever the fields hold at call time.
 */
package com.valvitix.fad3.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class AndroidDevice implements Serializable {
    public static final String DEVICE_PLATFORM = "Android OS";

    String deviceUuid;
    String deviceName;
    String deviceModel;
    String operatingSystem;
    String operatingSystemVersion;
    String operatingSystemCompilation;
    String versionApp;

    /**
     * Uses empty strings rather than null, so getJSONObject writes empty values instead of the
     * text null.
     */
    public AndroidDevice() {
        deviceUuid = "";
        deviceName = "";
        deviceModel = "";
        operatingSystem = "";
        operatingSystemVersion = "";
        operatingSystemCompilation = "";
        versionApp = "";
    }

    public AndroidDevice(String deviceUuid, String deviceName, String deviceModel, String operatingSystem, String operatingSystemVersion, String operatingSystemCompilation, String versionApp) {
        this.deviceUuid = deviceUuid;
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.operatingSystem = operatingSystem;
        this.operatingSystemVersion = operatingSystemVersion;
        this.operatingSystemCompilation = operatingSystemCompilation;
        this.versionApp = versionApp;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }

    public String getOperatingSystemCompilation() {
        return operatingSystemCompilation;
    }

    public String getVersionApp() {
        return versionApp;
    }

    /**
     * The deviceName key carries the fixed platform constant, not the deviceName field.
     * deviceToken is always empty, and versionApp is left out.
     */
    public JSONObject getJSONObject() {
        JSONObject jsonObject = null;
        try {
            // Values are pasted between quotes without escaping. A null field becomes the string
            // null, and a value holding a quote or backslash makes the parse below throw.
            String myJson = "{\n" +
                    "  \"deviceUuid\": \"" + getDeviceUuid() + "\",\n" +
                    "  \"deviceName\": \"" + DEVICE_PLATFORM + "\",\n" +
                    "  \"deviceToken\": \"\",\n" +
                    "  \"deviceModel\": \"" + getDeviceModel() + "\",\n" +
                    "  \"operatingSystem\": \"" + getOperatingSystem() + "\",\n" +
                    "  \"operatingSystemVersion\": \"" + getOperatingSystemVersion() + "\",\n" +
                    "  \"operatingSystemCompilation\": \"" + getOperatingSystemCompilation() + "\"\n" +
                    "}";
            jsonObject = new JSONObject(myJson);

        } catch (Exception e) {
            Log.e("TAG", "getJSONObject: " + e.getMessage());
        }
        // Returns null when parsing failed. The error is only logged, so callers must check for
        // null.
        return jsonObject;
    }

    public String getDevicePlatform() {
        return DEVICE_PLATFORM;
    }
}
