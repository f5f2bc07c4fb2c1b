/*
 * Delegating RequestBody whose content type, length and writing all pass straight to the wrapped
 * body. getRequestBody hands the inner body back, so code that sees only the wrapper can still
 * inspect the original.
 */
package com.network.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** Multipart bodies are sent through this wrapper; the wrapped body stays readable for signing. */
public class RequestBodyWrapper extends RequestBody {
    private final RequestBody requestBody;

    public RequestBodyWrapper(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        // Passes through -1 when the wrapped body's length is unknown, which OkHttp then sends
        // chunked.
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each call writes the full wrapped body again into the given sink.
        requestBody.writeTo(sink);
    }
}
