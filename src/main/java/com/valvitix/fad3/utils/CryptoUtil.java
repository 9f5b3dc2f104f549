package com.valvitix.fad3.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 and hex for the upload checksum.
 */
public final class CryptoUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private CryptoUtil() {
    }

    /**
     * @return the SHA-256 of data as 64 lower-case hex digits
     */
    public static String generateSha256(byte[] data) {
        try {
            return bytesToHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws IllegalArgumentException on an odd length or a character that is not a hex digit
     */
    public static byte[] decodeHex(char[] hex) {
        if (hex.length % 2 != 0) {
            throw new IllegalArgumentException("Número impar de caracteres hexadecimales");
        }
        byte[] bytes = new byte[hex.length / 2];
        for (int i = 0; i < hex.length; i += 2) {
            int high = Character.digit(hex[i], 16);
            int low = Character.digit(hex[i + 1], 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Carácter hexadecimal inválido en " + i);
            }
            bytes[i / 2] = (byte) (high << 4 | low);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(hex);
    }
}
