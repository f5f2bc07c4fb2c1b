/*
 * An EditText that keeps the keyboard's action key: when an input connection is created, it
 * removes the IME_FLAG_NO_ENTER_ACTION bit that TextView may have set.
 */
package com.talriza.chat.me.edit.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class MultiEditText extends AppCompatEditText {
    public MultiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override // android.widget.TextView
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        if (target != null) {
            // Clears only bit 0x40000000 and keeps every other IME option.
            outAttrs.imeOptions &= -1073741825;
        }
        return target;
    }
}
