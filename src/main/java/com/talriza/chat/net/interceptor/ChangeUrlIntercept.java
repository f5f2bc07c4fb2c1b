/*
 * Rewrites the host of each outgoing request to the one HttpUtils.getFreeHost returns for a URL
 * type, keeping the scheme, port, path and query. The type comes from the constructor, but an
 * API-typed interceptor refines it per request: the upgrade host switches to the upgrade type, and
 * config requests switch to the no-change type. When getFreeHost returns null or an empty string,
 * the request keeps its original host.
 */
package com.talriza.chat.net.interceptor;

import android.text.TextUtils;

import com.talriza.chat.net.HttpUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ChangeUrlIntercept implements Interceptor {

    public static int URL_TYPE_API = 0;
    public static int URL_TYPE_UPLOAD = 1;
    public static int URL_TYPE_UPGRADE = 2;
    public static int URL_TYPE_SOURCE_IMG = 3;
    public static int URL_TYPE_SOURCE_VIDEO = 4;
    public static int URL_TYPE_NO_CHANGE = 5;//This type does not need to be modified

    private int mUrlType = URL_TYPE_API;

    public ChangeUrlIntercept(int urlType) {
        mUrlType = urlType;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();
        //1.get original settings
        HttpUrl oldUrl = originalRequest.url();
        String originalHost = oldUrl.host();
        int exactType = mUrlType;
        // Only the API type is refined; any other constructor type goes to getFreeHost unchanged.
        // Example: an API interceptor sending to the upgrade host asks getFreeHost for
        // URL_TYPE_UPGRADE instead of URL_TYPE_API.
        if (mUrlType == URL_TYPE_API) {
            if (originalHost.equals("upgrade.service.example")) {
                exactType = URL_TYPE_UPGRADE;
            }else {
                String urlString = oldUrl.url().toString();
                // config requests keep their original host
                if (!TextUtils.isEmpty(urlString) && urlString.contains("service/common/config")) {
                    exactType = URL_TYPE_NO_CHANGE;
                }
            }
        }
        String hostUrl = HttpUtils.getInstance().getFreeHost(exactType);
        // be sure to reset url Host
        HttpUrl newUrl = oldUrl.newBuilder()
                .host(TextUtils.isEmpty(hostUrl) ? originalHost : hostUrl)
                .build();
        //3. builder another request
        Request request = builder.url(newUrl).build();
        return chain.proceed(request);
    }
}
