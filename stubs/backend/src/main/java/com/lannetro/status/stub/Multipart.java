// Stand-in for the app's backend: the multipart/form-data reader of its upload endpoints.
package com.lannetro.status.stub;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A small multipart/form-data reader: text fields and file parts. */
final class Multipart {
    static final class Part {
        final String name;
        final String fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();

    static Multipart parse(String contentType, byte[] body) {
        Multipart mp = new Multipart();
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return mp;
        String boundary = contentType.substring(bi + 9);
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        boundary = boundary.replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            // skip CRLF after the boundary
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int next = indexOf(body, delim, dataStart);
            if (next < 0) break;
            int dataEnd = next - 2; // CRLF before the next boundary
            if (dataEnd < dataStart) dataEnd = dataStart;
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    mp.files.put(name, new Part(name, fileName, data));
                } else {
                    mp.fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        return mp;
    }

    private static String attr(String headers, String key) {
        String lower = headers.toLowerCase();
        int from = 0;
        while (true) {
            int i = lower.indexOf(key + "=\"", from);
            if (i < 0) return null;
            // make sure "name=" is not the tail of "filename="
            if (i > 0 && Character.isLetter(lower.charAt(i - 1))) {
                from = i + 1;
                continue;
            }
            int s = i + key.length() + 2;
            int e = headers.indexOf('"', s);
            return e < 0 ? null : headers.substring(s, e);
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
