/*
 * Turns a byte array into its MD5 digest, written as 32 lowercase hex characters.
 */
package com.syvotix.ieltsatoefl.wxapi;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 小写十六进制的MD5，调用处再转大写
     */
    public static String getMessageDigest(byte[] buffer) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // Any exception here, such as the MD5 algorithm being unavailable, makes the method
            // return null.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(buffer);
            char[] str = new char[digest.length * 2];
            int k = 0;
            for (byte b : digest) {
                // The byte is widened to int with its sign. The unsigned shift and the 0xf mask
                // still pick out its high nibble: for example, 0xA7 gives 'a' and then '7'.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }
}
