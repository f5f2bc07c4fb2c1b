/*
 * Wraps an Apache request entity so the body is written through a counting stream. Once the
 * wrapped entity has written everything, the total is recorded as bytes sent on the current
 * thread's transaction. A write failure instead closes that transaction as failed.
 */
package com.netease.mam.agent.http.apache;

import com.netease.mam.agent.tracer.Tracer;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Request body of a traced Apache call: counts the bytes written and records them as sent.
 */
public class HttpRequestEntityImpl extends HttpEntityWrapper {

    public HttpRequestEntityImpl(HttpEntity entity) {
        super(entity);
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A one-element array lets the anonymous stream increment a count that the method reads
        // afterwards.
        final long[] count = new long[1];
        OutputStream counting = new FilterOutputStream(outstream) {
            @Override
            public void write(int b) throws IOException {
                out.write(b);
                count[0]++;
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Array writes go straight to the target stream and add len once; for example,
                // write(b, 0, 512) adds 512.
                out.write(b, off, len);
                count[0] += len;
            }
        };
        try {
            super.writeTo(counting);
            counting.flush();
        } catch (IOException e) {
            Tracer.exception(e);
            throw e;
        }
        // Reached only after a successful write, so a failed body reports the exception, not a
        // byte count.
        Tracer.bytesSent(count[0]);
    }
}
