package com.valvitix.fad3.utils;

/**
 * Names shared by the app and the FAD server: the server address setting, the headers and the
 * client of the face comparison service.
 */
public final class Constants {

    /** Java system property that holds the server's base URL (ending in "/"). */
    public static final String SERVER_PROPERTY = "fad.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";

    // Request headers
    public static final String HEADER_DEVICE_UUID = "deviceUuid";
    public static final String HEADER_DEVICE_MODEL = "deviceModel";
    public static final String HEADER_OPERATING_SYSTEM = "operatingSystem";
    public static final String HEADER_OPERATING_SYSTEM_VERSION = "operatingSystemVersion";
    public static final String HEADER_OPERATING_SYSTEM_COMPILATION = "operatingSystemCompilation";
    public static final String HEADER_VERSION_APP = "versionApp";
    public static final String HEADER_CHECKSUM = "checksum";
    public static final String HEADER_AUTHORIZATION = "Authorization";

    /** OAuth2 client of the face comparison service (placeholders; the server accepts them). */
    public static final String CLIENT_ID = "fad-app";
    public static final String CLIENT_SECRET = "fad-app-secret";

    /** A client's logo is this URL followed by its id. */
    public static final String urlImageDinamic = getServerUrl() + "api/icons/";

    private Constants() {
    }

    public static String getServerUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }
}
