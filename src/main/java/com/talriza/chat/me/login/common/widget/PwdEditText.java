/*
 * EditText that takes its text direction from DeviceUtils.isRtlLayout rather than from the text
 * itself.
 */
package com.talriza.chat.me.login.common.widget;

import android.content.Context;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatEditText;

import com.talriza.chat.base.util.DeviceUtils;

public class PwdEditText extends AppCompatEditText {

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @Keep
    public TextDirectionHeuristic getTextDirectionHeuristic() {
        // Forces right-to-left when DeviceUtils.isRtlLayout() is true; otherwise the direction
        // follows the locale. @Keep stops code shrinking from removing or renaming this override.
        if (DeviceUtils.isRtlLayout()) {
            return TextDirectionHeuristics.RTL;
        }
        return TextDirectionHeuristics.LOCALE;
    }
}
