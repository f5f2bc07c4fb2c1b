/*
 * Sets one hint on an EditText, chosen at random from string resource ids.
 */
package com.lannetro.downloadstatus.simple.util;

import android.widget.EditText;

import java.util.Random;

/**
 * Shows one of several paste hints, picked at random, in a link input.
 */
public final class EditTextHintHelper {
    private static final Random RANDOM = new Random();

    private EditTextHintHelper() {
    }

    public static void setHints(EditText editText, Integer[] hintIds) {
        // A null view or a null or empty array leaves the current hint unchanged.
        if (editText == null || hintIds == null || hintIds.length == 0) {
            return;
        }
        // nextInt(length) gives an index from 0 to length - 1, e.g. 0, 1 or 2 for three ids.
        editText.setHint(hintIds[RANDOM.nextInt(hintIds.length)]);
    }
}
