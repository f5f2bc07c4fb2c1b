// Stand-in for the Transsion cache SDK (com.transsion.cache.CacheFactory); only the builder calls the app makes.
package com.transsion.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.transsion.image.callback.ImageLoadCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads one image over HTTP on a background thread; useCache and debug are accepted and ignored. */
public class CacheFactory {
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private String url;

    private CacheFactory() {
    }

    public static CacheFactory create(Context context) {
        return new CacheFactory();
    }

    public CacheFactory useCache(boolean useCache) {
        return this;
    }

    public CacheFactory debug(boolean debug) {
        return this;
    }

    public CacheFactory connectTimeout(int millis) {
        connectTimeout = millis;
        return this;
    }

    public CacheFactory readTimeout(int millis) {
        readTimeout = millis;
        return this;
    }

    public CacheFactory url(String url) {
        this.url = url;
        return this;
    }

    public CacheFactory build() {
        return this;
    }

    public void fetch(final ImageLoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    con.setConnectTimeout(connectTimeout);
                    con.setReadTimeout(readTimeout);
                    InputStream in = con.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap == null) {
                        callback.onFailure(-1, null, new IllegalStateException("not an image"));
                    } else {
                        callback.onSuccess(0, bitmap);
                    }
                } catch (Exception e) {
                    callback.onFailure(-1, null, e);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }, "push-image").start();
    }
}
