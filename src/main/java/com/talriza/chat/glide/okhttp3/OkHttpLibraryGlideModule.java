package com.talriza.chat.glide.okhttp3;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.LibraryGlideModule;

import java.io.InputStream;

/**
 * Registers an OkHttp based loader for {@link GlideUrl} models.
 */
public final class OkHttpLibraryGlideModule extends LibraryGlideModule implements com.bumptech.glide.module.GlideModule {
    // Registered through the manifest meta-data (value "GlideModule"), as no annotation processor runs.
    @Override public void applyOptions(Context context, GlideBuilder builder) {
    }

    /**
     * Makes every GlideUrl load go through OkHttpUrlLoader with an InputStream result.
     */
    @Override public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory());
    }
}
