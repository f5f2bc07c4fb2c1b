/*
 * Reads one byte range of a local cache file through a RandomAccessFile and counts down the bytes
 * left, so reads stop at the end of the range. open seeks to the start and sets the count, read
 * serves data until the count reaches zero, and close drops the handle and resets the stored
 * range. The arguments of the last open are kept so that a failed read can reopen the same range
 * before it rethrows.
 */
package com.talriza.chat.cache;

import android.net.Uri;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicLong;

public final class CacheFileSource {
    private volatile Uri uri;
    private volatile RandomAccessFile raf;
    private volatile boolean opened;

    private volatile File cacheFile;
    private volatile long position;
    private volatile long length;

    /**
     * Bytes still allowed from the open range; read subtracts each positive result and returns -1
     * once this is zero.
     */
    private final AtomicLong remaining = new AtomicLong();

    public CacheFileSource() {
        this.position = 0;
        this.length = -1;
    }

    /**
     * Reopens at the original start and length, not where reading stopped. Nothing happens unless
     * a uri, file and positive length are stored, so a range opened with length -1 is never
     * reopened; errors are swallowed.
     */
    private void reopen() {
        if (this.uri == null || this.cacheFile == null || this.length <= 0) {
            return;
        }
        try {
            if (this.raf != null) {
                this.raf.close();
            }

            this.open(this.uri, this.cacheFile, this.position, this.length);
        } catch (Exception ignored) {

        }
    }

    public long open(Uri uri, File cacheFile, long pos, long length) throws IOException {
        try {
            this.uri = uri;
            this.cacheFile = cacheFile;
            this.position = pos;
            this.length = length;

            this.raf = new RandomAccessFile(cacheFile, "r");
            this.raf.seek(pos);

            // A length of -1 means "read to the end of the file"
            this.remaining.set(length == -1L ? this.raf.length() - pos : length);
            // Example: a 1000-byte file opened at 1200 with length -1 gives -200 remaining, so
            // EOFException is thrown and then wrapped below.
            if (this.remaining.get() < 0) {
                throw new EOFException();
            }
        } catch (IOException e) {
            throw new IOException(e);
        }

        this.opened = true;
        return this.remaining.get();
    }

    public int read(byte[] buf, int offset, int length) throws IOException {
        if (length == 0)
            return 0;
        if (this.remaining.get() == 0)
            return -1;

        int bytesRead;
        try {
            bytesRead = this.raf.read(buf, offset, (int) Math.min(this.remaining.get(), length));
        } catch (IOException e) {
            reopen();
            throw new IOException(e);
        }

        if (bytesRead > 0)
            this.remaining.set(this.remaining.get() - bytesRead);

        return bytesRead;
    }

    public void close() throws IOException {
        this.uri = null;
        this.cacheFile = null;
        this.position = 0;
        this.length = -1;

        try {
            if (this.raf != null) {
                this.raf.close();
            }
        } catch (IOException e) {
            throw new IOException(e);
        } finally {
            this.raf = null;
            if (this.opened) {
                this.opened = false;
            }
        }
    }
}
