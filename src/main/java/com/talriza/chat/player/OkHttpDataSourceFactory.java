/*
 * Supplies ExoPlayer with HTTP data sources that all share one OkHttp call factory, user agent,
 * CacheControl and optional TransferListener. HttpDataSource.BaseFactory calls
 * createDataSourceInternal with its default request properties, and each call builds a fresh
 * CachedDataSource from the stored values.
 */
package com.talriza.chat.player;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.CacheControl;
import okhttp3.Call;

/**
 * A {@link HttpDataSource.BaseFactory} that produces {@link CachedDataSource} instances.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener transferListener;
    private final CacheControl cacheControl;

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties dataSpec) {
        // The argument is the base factory's default request properties, so headers set later
        // through getDefaultRequestProperties (such as Accept-Encoding in MediaDownloadManager)
        // reach every source.
        return newDataSource(dataSpec);
    }

    /**
     * @param callFactory A {@link Call.Factory} used to make the requests.
     * @param userAgent   The User-Agent string that should be used.
     */
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener transferListener, CacheControl cacheControl) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.transferListener = transferListener;
        this.cacheControl = cacheControl;
    }

    protected CachedDataSource newDataSource(HttpDataSource.RequestProperties dataSpec) {
        CachedDataSource dataSource = new CachedDataSource(callFactory, userAgent, cacheControl, dataSpec);
        // A null listener is allowed; the source is then returned with no listener attached.
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        return dataSource;
    }

}
