/*
 * Provides the single shared source of ExoPlayer data-source factories for media playback. Plain
 * URLs that do not start with "http" get a local DefaultDataSourceFactory. Everything else gets an
 * OkHttpDataSourceFactory built on one OkHttpClient, which is configured once in the constructor.
 * Both kinds of factory share one lazily created TransferListener. That listener starts bandwidth
 * sampling when a transfer starts, stops it when the transfer ends, and clears the remembered
 * download URL when a network transfer finishes. The bandwidth meter and the user agent are also
 * built on first use and reused afterwards.
 */
package com.talriza.chat.player;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.netease.mam.agent.http.okhttp3.MamMuliEventListener;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.data.cdnstats.NetworkConfig;
import com.talriza.chat.net.dns.dns.DnsImpl;
import com.talriza.chat.net.interceptor.ChangeUrlIntercept;
import com.talriza.chat.net.interceptor.TimeOutRemoteInterceptor;

import java.net.Proxy;

import okhttp3.CacheControl;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class MediaDownloadManager {

    private static MediaDownloadManager instance;

    private String userAgent;
    private DefaultBandwidthMeter bandwidthMeter;
    private TransferListener transferListener;
    private String downloadUrl;
    private OkHttpClient okHttpClient;
    private PriorityTaskManager bufferPool = new PriorityTaskManager();
    private CacheControl cacheControl;

    /**
     * Double-checked locking on the class object, so concurrent first callers still construct only
     * one manager.
     */
    public static MediaDownloadManager getInstance() {
        if (instance == null) {
            synchronized (MediaDownloadManager.class) {
                if (instance == null) {
                    instance = new MediaDownloadManager();
                }
            }
        }
        return instance;
    }

    private MediaDownloadManager() {
        // The client and the empty CacheControl must both exist before createHttpFactory runs,
        // because every HTTP factory captures these two objects.
        buildHttpClient();
        cacheControl = new CacheControl.Builder().build();
    }

    private void buildHttpClient() {
        // Requests bypass any system proxy and pass through the three interceptors in the order
        // they are added. Responses use the media cache from VideoDownConnectionPool, and host
        // lookups go through DnsImpl.
        okHttpClient = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .connectionPool(new ConnectionPool())
                .addInterceptor(new TimeOutRemoteInterceptor())
                .addInterceptor(new ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_SOURCE_VIDEO))
                .addInterceptor(com.talriza.chat.net.BackendSetting.interceptor())
                .cache(VideoDownConnectionPool.INSTANCE.getMediaCache())
                .dns(DnsImpl.getInstance())
                .eventListenerFactory(MamMuliEventListener.createMamEventListener(NetworkConfig.instance))
                .build();
    }

    DefaultBandwidthMeter getBandwidthMeter() {
        if (bandwidthMeter == null) {
            // Built once from the application context rather than a caller's context, then reused
            // by every later call.
            bandwidthMeter = new DefaultBandwidthMeter.Builder(VshowApplication.getInstance()).build();
        }
        return bandwidthMeter;
    }

    long getBandwidthKbps() {
        // getBitrateEstimate returns bits per second, and this divides by 1024 and then by 8. For
        // example, 8,192,000 becomes 8000 and then 1000.
        return getBandwidthMeter().getBitrateEstimate() / 1024 / 8;
    }

    public String getUserAgent(Context context) {
        // Only the first caller's context is used to build the string; later calls return the
        // cached value whatever context they pass.
        if (userAgent == null) {
            String applicationName;
            applicationName = context.getString(R.string.app_name);
            userAgent = Util.getUserAgent(context, applicationName);
        }
        return userAgent;
    }

    DataSource.Factory createHttpFactory(Context context) {
        OkHttpDataSourceFactory factory = new OkHttpDataSourceFactory(okHttpClient,
                getUserAgent(context), createTransferListener(), cacheControl);
        // These default request properties reach every data source the factory creates. Asking for
        // identity encoding keeps the response body uncompressed, so the byte offsets and lengths
        // the player requests match the bytes it receives.
        factory.getDefaultRequestProperties().set("Accept-Encoding", "identity");
        return factory;
    }

    public DataSource.Factory createDataSourceFactory(Context context, String url) {
        // 非 http(s) 地址走本地数据源
        if (url != null && !url.startsWith("http") && !url.startsWith("https")) {
            // Non-HTTP addresses such as file or content URIs are read locally. A null url fails
            // this test and goes to the HTTP factory.
            return new DefaultDataSourceFactory(context, getUserAgent(context), createTransferListener());
        } else {
            return createHttpFactory(context);
        }
    }

    /**
     * url 与当前下载地址相同时清除下载标记
     */
    public void clearDownloadUrl(String url) {
        // TextUtils.equals also returns true when both values are null.
        if (TextUtils.equals(url, downloadUrl)) {
            downloadUrl = null;
            LannetroLog.logVerbose("VsMediaDownloadManager", "clear download condition");
        }
    }

    public PriorityTaskManager getBufferPool(){
        return bufferPool==null? new PriorityTaskManager():bufferPool;
    }

    private TransferListener createTransferListener() {
        // One listener instance is shared by every factory this manager creates, so its sampling
        // start and stop calls come from all concurrent transfers.
        if (transferListener == null) {
            transferListener = new TransferListener() {
                @Override
                public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                    if (source.getUri() == null) {
                        LannetroLog.logInfoWithTag("VsMediaDownloadManager", "uri is null");
                        return;
                    }

                }

                @Override
                public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                    // Sampling starts before the null-uri check, so it runs even for sources
                    // without a URI; onTransferEnd stops it on every path.
                    com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance().startSampling();

                    if (source.getUri() == null) {
                        LannetroLog.logInfoWithTag("VsMediaDownloadManager", "uri is null");
                        return;
                    }
                }

                @Override
                public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
                    if (source.getUri() == null) {
                        LannetroLog.logInfoWithTag("VsMediaDownloadManager", "uri is null");
                        return;
                    }
                }

                @Override
                public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                    // Only network transfers with a known URI clear the download URL; cache or
                    // local reads leave it untouched.
                    if (isNetwork && dataSpec.uri != null) {
                        LannetroLog.logVerbose("VsMediaDownloadManager", dataSpec.uri + " transfer end ");
                        MediaDownloadManager.this.clearDownloadUrl(dataSpec.uri.toString());
                    }
                    com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance().stopSampling();
                }
            };
        }
        return transferListener;
    }
}
