/*
 * Turns a possibly relative URL into an absolute one, resolved against a base URL.
 */
package com.lannetro.downloadstatus.simple.widget.linkpreviewedittext;

import android.webkit.URLUtil;

import java.net.URI;
import java.net.URISyntaxException;

class UrlResolver {
    static String resolveUrl(String baseUrl, String url) {
        if (URLUtil.isValidUrl(url)) {
            return url;
        }
        URI baseUri = null;
        try {
            baseUri = new URI(baseUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (baseUri == null) {
            // When the base cannot be parsed, the base itself is returned instead of the relative
            // url.
            return baseUrl;
        }
        return baseUri.resolve(url).toString();
    }
}
