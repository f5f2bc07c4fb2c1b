/*
 * ExoPlayer HttpDataSource that serves media bytes from a local cache file instead of sending HTTP
 * requests. open asks PreloadController for the cache file that matches the DataSpec and opens a
 * CacheFileSource on it at the requested position and length. It reports the readable length as
 * the cached length minus the start position. read and close forward to that CacheFileSource, so
 * open must come first. The call factory, user agent, cache control and default properties given
 * to the constructor are not kept.
 */
package com.talriza.chat.player;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.talriza.chat.cache.CacheFileSource;
import com.talriza.chat.cache.CacheManager;
import com.talriza.chat.cache.PreloadController;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;

public class CachedDataSource extends BaseDataSource implements HttpDataSource {

    static {
        ExoPlayerLibraryInfo.registerModule("goog.exo.okhttp");
    }

    private final HttpDataSource.RequestProperties requestProperties;

    /**
     * Passed to getCacheFile before open assigns it, so the first open passes 0 and each later
     * open passes the value left by the previous one.
     */
    private volatile long bytesRemaining = 0;

    private DataSpec dataSpec;

    private volatile Uri uri;
    private CacheFileSource cacheWriter;

    public CachedDataSource(Call.Factory callFactory,
                            String userAgent,
                            CacheControl cacheControl,
                            HttpDataSource.RequestProperties defaultRequestProperties) {
        // true marks this source as a network source for transfer listeners.
        super(true);
        // Request properties start empty and are only stored, since open and read never consult
        // them.
        this.requestProperties = new HttpDataSource.RequestProperties();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.set(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }

    /** No HTTP response is read here, so the code is unknown. */
    @Override
    public int getResponseCode() {
        return -1;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // Headers come from PreloadController's shared map rather than from a response.
        return PreloadController.getInstance().getUrlMap();
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        uri = dataSpec.uri;
        long bytesToRead;
        try {
            // The file is resolved before the source opens, so a failure here leaves cacheWriter
            // from any earlier open untouched.
            File cacheFile = PreloadController.getInstance().getCacheFile(dataSpec, bytesRemaining);
            cacheWriter = new CacheFileSource();
            cacheWriter.open(dataSpec.uri, cacheFile, dataSpec.position, dataSpec.length);
            // For example, 500000 cached bytes read from position 200000 gives 300000.
            bytesToRead = CacheManager.getInstance().getCachedLength(dataSpec) - dataSpec.position;
            bytesRemaining = bytesToRead;
        } catch (IOException e) {
            // Every IOException from the cache lookup or file open surfaces to ExoPlayer as an
            // open failure.
            throw new HttpDataSourceException(dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        return bytesToRead;
    }


    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        int end;
        try {
            // The count is returned exactly as CacheFileSource gives it, so its end-of-input value
            // passes straight to the player.
            end = cacheWriter.read(buffer, offset, readLength);
        } catch (IOException e) {
            throw new HttpDataSourceException(dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        return end;
    }

    @Override
    public void close() throws HttpDataSourceException {
        try {
            // The null check lets close run safely when open failed before a source was created.
            if (cacheWriter != null) {
                cacheWriter.close();
            }
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_CLOSE);
        }
    }
}
