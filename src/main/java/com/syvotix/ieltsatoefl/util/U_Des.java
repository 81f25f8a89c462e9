/*
 * Encrypts a string with DES using either the class key or a given key and returns the ciphertext
 * as hex. All three public methods feed the same encipher routine. Any crypto failure is logged
 * and yields an empty string.
 */
package com.syvotix.ieltsatoefl.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding，密钥取key的UTF-8字节截断或补0到8字节，输出大写十六进制（可直接拼进URL）
 */
public class U_Des {
    public static final String KEY = "YOUR_DES_KEY";

    public static String enciphertime(String secs) {
        return encipher(secs, KEY);
    }

    public static String encipherPhone(String phone) {
        return encipher(phone, KEY);
    }

    public static String encipherPhone(String phone, String key) {
        return encipher(phone, key);
    }

    private static String encipher(String text, String key) {
        try {
            byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
            // PKCS5 always pads, so the output is a whole number of 8-byte blocks, e.g. an 11-byte
            // phone number becomes 16 bytes and 32 hex characters.
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            U_Log.e(e);
            return "";
        }
    }
}
