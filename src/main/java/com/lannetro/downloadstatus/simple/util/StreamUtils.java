/*
 * Collects a stream's bytes in memory in 8 KB reads and decodes them once at the end.
 */
package com.lannetro.downloadstatus.simple.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a whole stream as UTF-8 text; the stream is left open.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    public static String readString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Decoding only after the last read keeps a multi-byte UTF-8 character whole, even when it
        // spans two reads.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
