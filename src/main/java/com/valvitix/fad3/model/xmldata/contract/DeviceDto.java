/*
 * Carries a signer's device details as read from XML. All seven values are optional strings that
 * stay null when their element is missing. Without a Root annotation, it is read as the nested
 * deviceDto element of Signers. It has the same fields as AndroidDevice, including versionApp, but
 * nothing here converts between the two.
 */
package com.valvitix.fad3.model.xmldata.contract;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class DeviceDto implements Serializable {

    @Element(name = "deviceUuid", required = false)
    private String deviceUuid;

    @Element(name = "versionApp", required = false)
    private String versionApp;

    @Element(name = "deviceModel", required = false)
    private String deviceModel;

    /**
     * Holds whatever the XML sends under deviceName; no platform constant is applied here, unlike
     * the JSON built by AndroidDevice.
     */
    @Element(name = "deviceName", required = false)
    private String deviceName;

    @Element(name = "operatingSystem", required = false)
    private String operatingSystem;

    @Element(name = "operatingSystemVersion", required = false)
    private String operatingSystemVersion;

    @Element(name = "operatingSystemCompilation", required = false)
    private String operatingSystemCompilation;

    /**
     * Plain accessors only, with no defaults filled in, so a missing element reads back as null
     * rather than an empty string.
     */
    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getVersionApp() {
        return versionApp;
    }

    public void setVersionApp(String versionApp) {
        this.versionApp = versionApp;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }

    public void setOperatingSystemVersion(String operatingSystemVersion) {
        this.operatingSystemVersion = operatingSystemVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getOperatingSystemCompilation() {
        return operatingSystemCompilation;
    }

    public void setOperatingSystemCompilation(String operatingSystemCompilation) {
        this.operatingSystemCompilation = operatingSystemCompilation;
    }


}
