/*
 * Receives the outcome of a video upload. onUploadResult only checks that a non-empty code parses
 * as an integer and logs the exception when it does not, throwing the parsed value away;
 * onUploadCancelled does nothing. For example, a code of "abc" is logged, while null or "" skips
 * the check.
 */
package com.talriza.chat.camera.publish;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.lannetro.common.video.AfUploadVideoInfo;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.log.LannetroLog;

public class UploadListenerAdapter {
    public void onUploadResult(FragmentActivity activity,
                               String taskJson,
                               AfUploadVideoInfo videoInfo,
                               String code,
                               EntryFrom from) {
        if (!TextUtils.isEmpty(code)) {
            try {
                Integer.parseInt(code);
            } catch (NumberFormatException e) {
                LannetroLog.logException(e);
            }
        }
    }

    public void onUploadCancelled(FragmentActivity activity,
                                  String taskJson,
                                  AfUploadVideoInfo videoInfo,
                                  EntryFrom from) {

    }
}
