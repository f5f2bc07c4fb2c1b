/*
 * Adds one check to the shared media selection of BaseViewModel: whether the Facebook resolver's
 * single instance accepts a link.
 */
package com.lannetro.downloadstatus.simple.viewmodel;

import android.app.Application;

import com.lannetro.downloadstatus.simple.remote.FacebookHtmlResolver;

/**
 * Link download state of the Facebook tab: the media selection of BaseViewModel and which links
 * the Facebook resolver takes.
 */
public class FacebookViewModel extends BaseViewModel {

    public FacebookViewModel(Application application) {
        super(application);
    }

    public boolean isValidUrl(String url) {
        return FacebookHtmlResolver.getInstance().matchesUrl(url);
    }
}
