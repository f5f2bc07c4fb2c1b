/*
 * Exposes a single check: isDownloaded returns true when the parser singleton's matchesUrl accepts
 * the given text, and nothing is stored or queried.
 */
package com.lannetro.downloadstatus.simple.viewmodel;

import android.app.Application;

import com.lannetro.downloadstatus.simple.remote.TwitterParser;
import com.talriza.chat.base.viewmodel.BaseAndroidViewModel;

public class SourceCheckViewModel extends BaseAndroidViewModel {
    public SourceCheckViewModel(Application application) {
        super(application);
    }

    public boolean isDownloaded(String content) {
        return TwitterParser.getInstance().matchesUrl(content);
    }

}
