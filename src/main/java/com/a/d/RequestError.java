/*
 * Exception that carries a message, a cause or an OkHttp Response, with detail, code and body set
 * separately afterwards. The three string constants name the kinds of failure.
 */
package com.a.d;

import okhttp3.Response;

/** Error of a request: transport failure, cancel, or a response the listener rejected. */
public class RequestError extends Exception {
    public static final String CONNECTION_ERROR = "connectionError";
    public static final String REQUEST_CANCELLED_ERROR = "requestCancelledError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";

    private String errorBody;
    /**
     * Stays 0 until setErrorCode is called, so 0 means no code was set.
     */
    private int errorCode = 0;
    private String errorDetail;
    private Response response;

    public RequestError() {
    }

    public RequestError(String message) {
        super(message);
    }

    /**
     * No message is passed, so getMessage() returns null; the information lives in the response.
     */
    public RequestError(Response response) {
        this.response = response;
    }

    public RequestError(Throwable throwable) {
        // Copies the cause's message; a null throwable throws NullPointerException here.
        super(throwable.getMessage(), throwable);
    }

    public Response getResponse() {
        return response;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
