/*
 * Sends the link download's calls to the social hosts to another server when a system property
 * names one, through one shared OkHttp interceptor. The interceptor asks BackendSetting for the
 * base address on every request, so setting or clearing the property affects the next call without
 * rebuilding the client.
 */
package com.lannetro.downloadstatus.simple.remote;

import com.talriza.chat.net.BackendSetting;

import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The setting for the social hosts the link download calls (Instagram, Facebook, Twitter and the
 * Twitter download site): when the system property lannetro.social holds a base address, requests
 * to those hosts go to that scheme, host and port instead, path and query kept, the original host
 * in X-Backend-Host (as BackendSetting does for the backend hosts). Without the property nothing
 * changes.
 */
public final class SocialHostSetting {
    public static final String PROPERTY = "lannetro.social";
    /**
     * Each entry matches itself or any subdomain, so "m.facebook.com" matches but
     * "notfacebook.com" does not.
     */
    private static final String[] DOMAINS = {"instagram.com", "cdninstagram.com", "facebook.com", "fbcdn.net",
            "twitter.com", "twimg.com", "twittervideodownloaderpro.com"};

    private static final Interceptor INTERCEPTOR = chain -> {
        Request request = chain.request();
        HttpUrl base = BackendSetting.baseAddress(PROPERTY);
        if (base == null || !isSocialHost(request.url().host())) {
            return chain.proceed(request);
        }
        return chain.proceed(BackendSetting.redirect(request, BackendSetting.pointAt(request.url(), base)));
    };

    private SocialHostSetting() {
    }

    static boolean isSocialHost(String host) {
        String name = host.toLowerCase(Locale.US);
        for (String domain : DOMAINS) {
            if (name.equals(domain) || name.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /** Interceptor for the social API client. */
    public static Interceptor interceptor() {
        return INTERCEPTOR;
    }
}
