/*
 * Single-method callback that receives a finished call's request type, result code, message,
 * response data and the caller's request data.
 */
package com.network.callback;

/**
 * Result of an HTTP call keyed by request type: code 0 is success, data holds the response body
 * and requestData whatever the caller attached to the request.
 */
public interface AfHttpResultListener {
    void AfOnResult(int requestType, int code, String msg, Object data, Object requestData);
}
