/*
 * Wraps an upgrade-check payload as a POST request. The constructor stores the URL, the payload
 * and the callback, and buildRequest turns the payload into a JSON body with Gson and returns an
 * HttpRequest that reports to the stored callback.
 */
package org.peldelin.version;

import com.google.gson.Gson;

import org.peldelin.http.HttpRequest;
import org.peldelin.http.ResponseCallback;
import org.peldelin.http.BaseRequest;

public class CheckUpgradeRequest extends BaseRequest {

    private VersionReq request;
    private ResponseCallback callback;
    private String url;

    public CheckUpgradeRequest(String url, VersionReq request, ResponseCallback callback) {
        super("checkUpGrade");
        this.request = request;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public HttpRequest buildRequest() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setCallback(callback);
        httpRequest.setMethod(HttpRequest.METHOD_POST);
        httpRequest.setBody(toJson(request));
        httpRequest.setUrl(url);
        return httpRequest;

    }

    //将对象转换成json
    private String toJson(VersionReq req) {
        // A new Gson is made for each call; by default it writes the fields under their Java
        // names, so renaming a VersionReq field changes the JSON that is sent.
        Gson gson = new Gson();
        return gson.toJson(req);
    }
}
