/*
 * Provides an OkHttp ResponseBody with no content: zero length, no media type, and a fresh empty
 * okio Buffer on each source() call.
 */
package com.talriza.chat.net;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public final class NoneResponse extends ResponseBody {
    public NoneResponse() {
    }

    @Override
    public long contentLength() {
        return 0L;
    }

    @Override
    public MediaType contentType() {
        return null;
    }

    @Override
    public BufferedSource source() {
        return new Buffer();
    }
}
