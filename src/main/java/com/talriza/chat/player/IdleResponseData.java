/*
 * Value holder that groups a Call, an OkHttpClient, a Response and a Request, with equality and
 * hashing over all four fields. Only the call and the response are exposed.
 */
package com.talriza.chat.player;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class IdleResponseData {
    private final Call call;
    private final OkHttpClient httpClient;
    private final Response response;
    private final Request request;

    public IdleResponseData(Call call, OkHttpClient httpClient, Response response, Request request) {
        this.call = call;
        this.httpClient = httpClient;
        this.response = response;
        this.request = request;
    }

    public final Call getCall() {
        return call;
    }

    public final Response getResponse() {
        return response;
    }

    @Override public boolean equals(Object other) {
        // Identical references are equal without comparing fields.
        if (this != other) {
            if (other instanceof IdleResponseData) {
                IdleResponseData data = (IdleResponseData)other;
                // Intrinsics.areEqual treats two nulls as equal and otherwise uses equals.
                if (Intrinsics.areEqual(this.call, data.call)
                        && Intrinsics.areEqual(this.httpClient, data.httpClient)
                        && Intrinsics.areEqual(this.response, data.response)
                        && Intrinsics.areEqual(this.request, data.request)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        int result = 0;
        Call callTmp = this.call;
        // Each field folds in with a factor of 31 and a null adds 0, so equal objects always hash
        // alike.
        result = 31 * result + (callTmp != null ? callTmp.hashCode() : 0);
        OkHttpClient httpClientTmp = this.httpClient;
        result = 31 * result + (httpClientTmp != null ? httpClientTmp.hashCode() : 0);
        Response responseTmp = this.response;
        result = 31 * result + (responseTmp != null ? responseTmp.hashCode() : 0);
        Request requestTmp = this.request;
        result = 31 * result + (requestTmp != null ? requestTmp.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        // The request is printed under the label "it".
        return "IdleResponseData(call=" + this.call + ", httpClient=" + this.httpClient + ", response=" + this.response + ", it=" + this.request + ")";
    }
}
