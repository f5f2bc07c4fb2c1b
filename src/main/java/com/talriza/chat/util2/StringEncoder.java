/*
 * Produces form-style UTF-8 encoding, so a space becomes "+" and other reserved or non-ASCII bytes
 * become %XX. A null input gives "".
 */
package com.talriza.chat.util2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes (UTF-8) a string before it is hashed for a request signature.
 */
public class StringEncoder {

    private StringEncoder() {
    }

    public static String encode(String input) {
        if (input == null) {
            return "";
        }
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so in practice this fallback to the raw input is not
            // reached.
            return input;
        }
    }
}
