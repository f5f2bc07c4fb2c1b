/*
 * Turns a name into a sort key: NFD splits each accented letter into a base letter plus combining
 * marks, the marks are stripped, then the result is trimmed and upper-cased.
 */
package com.talriza.chat.util2;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Sort key of a name: accents dropped, upper case, trimmed.
 */
public class DefaultStringProcessor extends StringProcessor {
    private static final long serialVersionUID = 1L;

    @Override
    public String process(String input) {
        if (input == null) {
            return "";
        }
        String plain = Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        // Locale.ROOT keeps the upper-casing the same whatever the device language is.
        return plain.trim().toUpperCase(Locale.ROOT);
    }
}
