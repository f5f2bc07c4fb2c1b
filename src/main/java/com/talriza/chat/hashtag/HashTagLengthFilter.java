/*
 * Caps typed text at a maximum length and also stops a single hashtag from growing past its own
 * cap, toasting whichever limit was hit. Each edit goes first through the standard length filter,
 * then through HashTagProcessor.trimTagToLimit, which returns null when the tag still fits or a
 * replacement for the inserted text.
 */
package com.talriza.chat.hashtag;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.ToastHelper;

public class HashTagLengthFilter extends InputFilter.LengthFilter {

    private int maxLength;
    private HashTagProcessor hashTagProcessor;

    public HashTagLengthFilter(HashTagProcessor hashTagProcessor, int max) {
        super(max);
        maxLength = max;
        this.hashTagProcessor = hashTagProcessor;
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // An insertion equal to the string "\n" is dropped by returning an empty replacement.
        if (source.equals("\n")) {
            return "";
        }
        // The standard filter returns null when the whole insertion fits, otherwise the part that
        // fits (possibly empty).
        CharSequence lengthFilterValue = super.filter(source, start, end, dest, dstart, dend);
        if (lengthFilterValue != null) {
            // A truncated insertion that starts with '#' and would pass 100 chars past dend is
            // rejected by putting back the replaced range of dest unchanged.
            if (lengthFilterValue.length() >= 1
                    && lengthFilterValue.charAt(0) == '#'
                    && lengthFilterValue.length() + dend > 100) {
                showLimitToast(R.string.video_title_max_letters, maxLength);
                return dest.subSequence(dstart, dend);
            }

            CharSequence finalValue = filterHashTag(lengthFilterValue, dest, dstart, dend);
            if (finalValue == null) {
                showLimitToast(R.string.video_title_max_letters, maxLength);
                return lengthFilterValue;
            } else {
                showLimitToast(R.string.hash_tag_max_letters, 30);
                // An empty trimmed result becomes one space rather than an empty replacement.
                if (TextUtils.isEmpty(finalValue)) {
                    return " ";
                } else {
                    return finalValue;
                }
            }
        } else {
            // The insertion fits the overall limit, so only the tag cap is checked; null accepts
            // it as typed.
            CharSequence finalValue = filterHashTag(source.subSequence(start, end), dest, dstart, dend);
            if (finalValue != null) {
                showLimitToast(R.string.hash_tag_max_letters, 30);
                if (TextUtils.isEmpty(finalValue)) {
                    return " ";
                } else {
                    return finalValue;
                }

            } else {
                return null;
            }
        }
    }

    /**
     * Empty input needs no tag check; otherwise the processor sees the plain text of dest and the
     * replaced range.
     */
    private CharSequence filterHashTag(CharSequence charSequence, Spanned dest, int dstart, int dend) {
        if (TextUtils.isEmpty(charSequence)) {
            return null;
        }
        return hashTagProcessor.trimTagToLimit(charSequence, dest.toString(), dstart, dend);
    }

    private void showLimitToast(int stringId, int maxLength) {
        Context ctx = VshowApplication.getInstance();
        String text = ctx.getString(stringId, maxLength);
        ToastHelper.getInstance().showToast(ctx, text);
    }
}
