/*
 * Hashes the text with MD5 and writes the 16 digest bytes as 32 hex digits; null input, or any
 * failure, gives null.
 */
package org.peldelin.util.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Request signature: lower-case hex MD5 of the UTF-8 text.
 */
public class SignUtils {

    public static String sign(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The & 0xF masks drop sign extension; for example, byte 0xA7 (-89) gives the
                // digits a and 7.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
