package com.valvitix.fad3.utils;

public class StringUtils {

    // Reverses the input, then reads it as hex byte pairs and inverts the bits of each byte.
    public static String decodeString (String value) {
        StringBuilder result = new StringBuilder();

        // Null input throws; an odd length makes the final pair's substring throw.
        for (int i = value.length(); i > 0; i--)
            result.append(value.charAt(i - 1));

        StringBuilder  resultHexa = new StringBuilder();

        for (int i = 0; i < result.length(); i =(i + 2)) {
            // For example, "F0" is 240, then 240-256 = -16, byte -16, and ~(-16) = 15.
            int n = ~(byte)(Integer.parseInt(result.substring(i,(i + 2)), 16) - 256);
            resultHexa.append((char) n);
        }

        return resultHexa.toString();
    }

    public static String formatDecimal(double value, int precision) {
        return String.format("%." + precision + "f", value);
    }
}
