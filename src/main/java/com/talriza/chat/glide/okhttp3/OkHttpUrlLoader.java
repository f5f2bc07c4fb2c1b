/*
 * Glide model loader that fetches GlideUrl models as InputStreams through OkHttp by wrapping each
 * request in an OkHttpStreamFetcher. Its Factory builds loaders that all share one Call.Factory.
 * That client is either supplied to the constructor or created lazily, once per process, by
 * HttpClientFactory from Configuration.interceptorList. Interceptors must be in that list before
 * the first no-argument Factory is built, because the list is passed along only at that moment.
 */
package com.talriza.chat.glide.okhttp3;

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.talriza.chat.base.net.HttpClientFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Interceptor;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final Call.Factory client;

    public OkHttpUrlLoader(Call.Factory client) {
        this.client = client;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        // A new fetcher is made for every load, and the model also serves as the load's cache key.
        return new ModelLoader.LoadData<InputStream>(model, new OkHttpStreamFetcher(client, model));
    }

    @Override public boolean handles(GlideUrl url) {
        // Accepts every GlideUrl, so no model falls through to another registered loader.
        return true;
    }

    /**
     * The default factory for {@link OkHttpUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Volatile and lazily created under the class lock, so concurrent first calls build only
         * one client.
         */
        private static volatile Call.Factory internalClient;
        private final Call.Factory client;

        private static Call.Factory getInternalClient() {
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = HttpClientFactory.createClient(Configuration.interceptorList);
                    }
                }
            }
            return internalClient;
        }

        /**
         * Constructor for a new Factory that runs requests using a static OkHttpClient.
         */
        public Factory() {
            this(getInternalClient());
        }

        /**
         * Constructor for a new Factory that runs requests using given OkHttpClient.
         *
         * @param client the OkHttp client
         */
        public Factory(Call.Factory client) {
            this.client = client;
        }

        @Override public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Every loader built by one factory reuses that factory's client.
            return new OkHttpUrlLoader(client);
        }

        @Override public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }

    public static class Configuration {
        /**
         * Read only when the shared client is first created, so later additions do not reach an
         * existing client.
         */
        public static List<Interceptor> interceptorList = new ArrayList<>();
    }
}
