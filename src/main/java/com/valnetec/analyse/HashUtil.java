/*
 * MD5 of the text's UTF-8 bytes as lower-case hex.
 */
package com.valnetec.analyse;

import java.security.MessageDigest;

public final class HashUtil {

    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // The mask turns each byte into 0 to 255, so for example -1 prints as ff.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
