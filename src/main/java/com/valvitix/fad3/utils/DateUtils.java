package com.valvitix.fad3.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates as the app shows them, and the validity of the downloaded requisitions.
 */
public final class DateUtils {

    private static final String[] MONTHS = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio",
            "agosto", "septiembre", "octubre", "noviembre", "diciembre"};
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private DateUtils() {
    }

    /**
     * "yyyy-MM-dd HH:mm" (digits may be unpadded) becomes "dd/MM/yyyy HH:mm". Other text is
     * returned as given, and null as "".
     */
    public static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * @param month zero-based, as text ("0" is January)
     * @return the Spanish name in lower case, or "" when it is not a month
     */
    public static String getMonth(String month) {
        try {
            return MONTHS[Integer.parseInt(month.trim())];
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * @param validity days the requisition stays on the device
     * @return when it expires, in ms
     */
    public static long getTsValidity(int validity) {
        return System.currentTimeMillis() + validity * DAY_MILLIS;
    }

    /**
     * @return true while the expiry time has not passed
     */
    public static boolean isTsValidity(long tsValidity) {
        return System.currentTimeMillis() < tsValidity;
    }
}
