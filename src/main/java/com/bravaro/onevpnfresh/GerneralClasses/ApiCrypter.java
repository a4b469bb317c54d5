package com.bravaro.onevpnfresh.GerneralClasses;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher of the web-service protocol: requests are encrypted and sent as hex, answers come
 * back as hex and are decrypted. The key and IV are placeholders for the service's own.
 */
public class ApiCrypter {

    private String iv = "YOUR_16_BYTE_IV_";
    private String secretKey = "YOUR_16_BYTE_KEY";
    private IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
    private SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");

    /**
     * A new Cipher is made per call because Cipher objects keep state and are not thread-safe.
     */
    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    /**
     * Input that is not a whole number of 16-byte blocks, or that has bad padding, makes doFinal
     * throw.
     */
    public byte[] decrypt(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(hexToBytes(hex));
    }

    /**
     * Each byte becomes two lowercase hex digits. The & 0xff maps it to 0..255, so (byte) -1 gives
     * "ff".
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * "0aff" gives {10, -1}. With odd-length input the last digit is dropped, and a non-hex pair
     * throws a NumberFormatException.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
