/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key and an IV
 * taken as the UTF-8 bytes of two strings. encrypt returns ciphertext as ASCII hex bytes, and
 * decrypt expects that same hex form, so the two are used as a pair. Checked crypto failures come
 * back as null rather than exceptions. Separate helpers compute SHA-256 digests as raw bytes or as
 * Base64 text, and render bytes as lowercase hex.
 */
package com.valvitix.fad3.extras;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptManager {

    /**
     * Indexed by a nibble value 0 to 15 to get its uppercase hex digit.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Encryptor method using AES and CBC mode.
     * @param plain Byte array.
     * @param secretKey String key used when AES/CBC encryption process.
     * @param initVector String initVector to be used on CBC
     * @return Hex-encoded encrypted byte[].
     */
    public static byte[] encrypt(byte[] plain, String secretKey, String initVector) {
        byte[] encrypted = null;
        byte[] hexEncrypted;
        try {
            // AES accepts only 16, 24 or 32 key bytes and CBC needs a 16-byte IV. Any other length
            // throws InvalidKeyException or InvalidAlgorithmParameterException, which returns
            // null. A null key or vector string throws NullPointerException, which is not caught.
            SecretKey sKey = getSecretKey(secretKey);
            IvParameterSpec iv = getIvParameterSpec(initVector);
            Cipher cipher;
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sKey, iv);
            // Padding rounds up to a multiple of 16, so a 20-byte input gives 32 ciphertext bytes
            // and 64 hex characters.
            encrypted = cipher.doFinal(plain);
            // System.gc only requests a collection and does not affect the returned value.
            System.gc();
            hexEncrypted = bytesToHex(encrypted);
            System.gc();
            System.gc();
            System.gc();
            System.gc();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (InvalidKeyException e) {
            return null;
        } catch (NoSuchPaddingException e) {
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            return null;
        } catch (IllegalBlockSizeException e) {
            return null;
        } catch (BadPaddingException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return hexEncrypted;
    }
    /**
     * Reads two hex characters per byte, in either case. For example, "A0" gives (10 << 4) + 0 =
     * 160, stored as byte -96. An odd length throws StringIndexOutOfBoundsException at
     * charAt(i+1), and a non-hex character makes Character.digit return -1, giving a wrong byte
     * without an error.
     */
    public static byte[] hexToBytes(String hexaEncrypted) {
        int len = hexaEncrypted.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexaEncrypted.charAt(i), 16) << 4)
                    + Character.digit(hexaEncrypted.charAt(i+1), 16));
        }
        return data;
    }
    /**
     * Both branches give the same output: two uppercase hex characters per byte, as ASCII bytes,
     * so {0x1F, 0xA0} becomes "1FA0". The even branch just handles two bytes per pass.
     */
    protected static byte[] bytesToHex(byte[] bytes) {
        int s = bytes.length;
        // Ciphertext from encrypt is always a multiple of 16 bytes, so encrypt always takes this
        // branch.
        if(s%2==0){
            byte[] hexChars = new byte[s * 2];
            for ( int j = 0; j < s; j=j+2) {

                int v = bytes[j] & 0xFF;
                int v2 = bytes[j+1] & 0xFF;

                hexChars[j * 2] = (byte) hexArray[v >>> 4];
                hexChars[j * 2 + 1] = (byte) hexArray[v & 0x0F];
                hexChars[j * 2 + 2] = (byte) hexArray[v2 >>> 4];
                hexChars[j * 2 + 3] = (byte) hexArray[v2 & 0x0F];
            }
            System.gc();
            return hexChars;
        }else{
            byte[] hexChars = new byte[s * 2];
            for ( int j = 0; j < s; j++) {

                int v = bytes[j] & 0xFF;

                hexChars[j * 2] = (byte) hexArray[v >>> 4];
                hexChars[j * 2 + 1] = (byte) hexArray[v & 0x0F];
            }
            System.gc();
            return hexChars;
        }
    }
    /**
     * Decrypt with AES/CBC/PKCS5Padding method.
     * @param encrypted Hex-encoded byte[].
     * @param secretKey String
     * @param initVector String
     * @return Decrypted byte[].
     */
    public static byte[] decrypt(byte[] encrypted, String secretKey, String initVector) {
        byte[] decrypted = null;
        try {
            // new String uses the platform default charset, which reads ASCII hex digits
            // correctly.
            byte[] cryptedBbytes = hexToBytes(new String(encrypted));
            SecretKey sKey = getSecretKey(secretKey);
            IvParameterSpec iv = getIvParameterSpec(initVector);
            Cipher cipher;
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sKey, iv);
            // A wrong key usually fails the padding check and returns null. A wrong vector raises
            // no error and only garbles the first 16 decrypted bytes when there is more than one
            // block.
            decrypted = cipher.doFinal(cryptedBbytes);
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (InvalidKeyException e) {
            return null;
        } catch (NoSuchPaddingException e) {
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            return null;
        } catch (IllegalBlockSizeException e) {
            return null;
        } catch (BadPaddingException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return decrypted;
    }
    private static IvParameterSpec getIvParameterSpec(String initVector) throws UnsupportedEncodingException {
        byte[] vector =  initVector.getBytes("UTF-8");
        return new IvParameterSpec(vector);
    }
    private static SecretKey getSecretKey(String secretKey) throws UnsupportedEncodingException {
        byte[] keyBytes = secretKey.getBytes("UTF-8");
        return new SecretKeySpec(keyBytes, "AES");
    }
    /**
     * Feeds the array to SHA-256 in 1024-byte chunks and returns the 32-byte digest as a
     * 44-character Base64 string without line breaks. An empty array gives the digest of no data,
     * while a null array or any failure returns null.
     */
    public static String fileToSHA256(byte[] dataBytes){
        MessageDigest md =null;
        InputStream streamer=null;
        try {
            streamer = new ByteArrayInputStream(dataBytes);
            byte[] buffer = new byte[1024];
            md = MessageDigest.getInstance("SHA-256");
            int numRead = 0;
            while (numRead != -1) {
                numRead = streamer.read(buffer);
                if (numRead > 0)
                    md.update(buffer, 0, numRead);
            }
            byte [] encoded= md.digest();

            return Base64.encodeToString(encoded,Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }finally {
            if(streamer!=null){
                try{
                    streamer.close();
                }catch(Exception ex){}
            }
        }
    }
    /**
     * Returns the raw 32-byte digest instead of text. Any exception returns null.
     */
    public static byte[] bytesToSHA256(byte[] dataBytes){
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-256");
            sha.update(dataBytes);
            return sha.digest();
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Gives two lowercase hex digits per byte. Adding 0x100 forces three digits and substring(1)
     * drops the leading 1, so 0x0A becomes 266, then "10a", then "0a". A null array throws
     * NullPointerException.
     */
    public static String convertBytesToString(byte[] b){
        String result = "";
        for (int i=0; i < b.length; i++) {
            result +=  Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }
}
