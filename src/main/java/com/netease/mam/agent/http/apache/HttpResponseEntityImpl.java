/*
 * Wraps an Apache response entity so its content is read through a counting stream. The first end
 * of stream, or the first close, reports the byte total and ends the transaction open on the
 * reading thread, and this happens only once.
 */
package com.netease.mam.agent.http.apache;

import com.netease.mam.agent.tracer.Tracer;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Response body of a traced Apache call whose length was not announced: counts the bytes read
 * and closes the transaction at the end of the body.
 */
public class HttpResponseEntityImpl extends HttpEntityWrapper {
    private InputStream content;

    public HttpResponseEntityImpl(HttpEntity entity) {
        super(entity);
    }

    @Override
    public InputStream getContent() throws IOException {
        // The counting stream is created once and returned again on later calls, so all readers
        // share one count and one finish.
        if (content == null) {
            content = new CountingStream(super.getContent());
        }
        return content;
    }

    private static final class CountingStream extends FilterInputStream {
        private long count;
        private boolean finished;

        CountingStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            // -1 marks end of stream and is not counted. For example, reads returning 100, then
            // 50, then -1 report 150 bytes.
            if (b == -1) {
                finish();
            } else {
                count++;
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int off, int len) throws IOException {
            int n = super.read(buffer, off, len);
            if (n == -1) {
                finish();
            } else {
                count += n;
            }
            return n;
        }

        @Override
        public void close() throws IOException {
            // Closing before the end still reports the bytes read so far, so a partly read body
            // also ends the transaction.
            finish();
            super.close();
        }

        private void finish() {
            // The flag stops a close after end of stream, or a second -1, from reporting again.
            if (!finished) {
                finished = true;
                Tracer.bytesReceived(count);
                Tracer.readEnd();
            }
        }
    }
}
