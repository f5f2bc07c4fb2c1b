/*
 * Tracks web logins by reading the cookies the app's WebView stored, through one lazily created
 * instance. The Instagram ids are cached in fields and read again on demand, while the Facebook
 * check reads its cookie anew on every call. The Facebook prompt time lives in private
 * SharedPreferences, so it survives restarts.
 */
package com.lannetro.downloadstatus.simple.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.talriza.chat.base.app.BaseApplication;

/**
 * Web logins the link download relies on, read from the WebView cookies: Instagram (ds_user_id,
 * sessionid on instagram.com) and Facebook (c_user on facebook.com). The login time is the last
 * time the Facebook login was asked for.
 */
public final class LoginManager {
    private static final String INSTAGRAM_URL = "https://www.instagram.com";
    private static final String FACEBOOK_URL = "https://m.facebook.com";
    private static final String PREFS = "status_login";
    private static final String KEY_LOGIN_TIME = "login_time";
    /**
     * volatile, so the double-checked getInstance never hands out a partly built instance.
     */
    private static volatile LoginManager instance;

    private String userId;
    private String sessionId;

    private LoginManager() {
        // The cached ids show the cookies as they were at creation until refreshLogin runs again.
        refreshLogin();
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the Instagram session again from the cookies.
     */
    public void refreshLogin() {
        // Both ids become null when there is no cookie string or no WebView.
        String cookies = cookiesOf(INSTAGRAM_URL);
        userId = cookieValue(cookies, "ds_user_id");
        sessionId = cookieValue(cookies, "sessionid");
    }

    /**
     * Takes up the session the WebView still holds.
     */
    public void restoreLogin() {
        refreshLogin();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sessionId);
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean hasFbLogin() {
        // Not cached: each call reads the current cookies.
        return !TextUtils.isEmpty(cookieValue(cookiesOf(FACEBOOK_URL), "c_user"));
    }

    /**
     * The Instagram login page has redirected away from its login form with a session set: the
     * web login is done.
     */
    public boolean isLoginRedirect(String url) {
        // Read again first, because the login page sets its cookies in the WebView after the ids
        // were last read.
        refreshLogin();
        return url != null && url.startsWith(INSTAGRAM_URL) && !url.contains("/accounts/login") && isLoggedIn();
    }

    /**
     * The Facebook page has left its login form with a user cookie set: the web auth is done.
     */
    public boolean isAuthRedirect(String url) {
        // Any URL containing facebook.com counts, mobile or desktop, as long as "/login" appears
        // nowhere in it.
        return url != null && url.contains("facebook.com") && !url.contains("/login") && hasFbLogin();
    }

    public long getLoginTime() {
        // 0 when the login was never asked for.
        return prefs().getLong(KEY_LOGIN_TIME, 0L);
    }

    /**
     * Starts a new week before the Facebook login is asked for again.
     */
    public void resetLoginTime() {
        prefs().edit().putLong(KEY_LOGIN_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Ends the Instagram session: its cookies are expired and the cached ids cleared.
     */
    public void logout() {
        try {
            CookieManager manager = CookieManager.getInstance();
            // Max-Age=0 makes the cookie store drop each cookie, and flush writes the change to
            // storage.
            manager.setCookie(INSTAGRAM_URL, "sessionid=; Max-Age=0");
            manager.setCookie(INSTAGRAM_URL, "ds_user_id=; Max-Age=0");
            manager.flush();
        } catch (RuntimeException ignored) {
            // No WebView on this device.
        }
        // Cleared even when there is no WebView, so isLoggedIn is false afterwards.
        userId = null;
        sessionId = null;
    }

    private static SharedPreferences prefs() {
        // Opens the file through the application instance, so that instance must already exist.
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String cookiesOf(String url) {
        try {
            return CookieManager.getInstance().getCookie(url);
        } catch (RuntimeException e) {
            // No WebView on this device.
            return null;
        }
    }

    private static String cookieValue(String cookies, String name) {
        if (cookies == null) {
            return null;
        }
        for (String part : cookies.split(";")) {
            // The limit of 2 keeps any later "=" in the value, e.g. "t=a=b" gives "a=b"; the first
            // cookie with the exact name wins.
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && name.equals(pair[0].trim())) {
                return pair[1].trim();
            }
        }
        return null;
    }
}
