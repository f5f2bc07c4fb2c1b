/*
 * Keeps a running total, saveSize, that grows by a fixed amount each time a video or photo is seen
 * with an http-prefixed URL that is not already in its 50-entry LRU cache. getSaveSize reads the
 * total, and clearCache empties both caches and sets the total back to zero.
 */
package com.galviza.recommend.service;

import android.content.Context;

import androidx.collection.LruCache;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.recommend.service.IRecommendService;
import com.talriza.chat.base.beans.ProfileInfo;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

@Route(path = "/recommend/service")
@Metadata
public final class RecommendService implements IRecommendService {

    private static final int videoSize = 500;
    private static final int photoSize = 200;
    public static final Companion Companion = new Companion();
    private int saveSize;
    private static final String httpPreFix = "http";

    /**
     * Entries evicted by the 50-entry limit do not lower saveSize, so a video pushed out and then
     * viewed again is counted twice.
     */
    private final LruCache<String, String> videoLruCache = new LruCache<>(50);
    private final LruCache<String, String> photoLruCache = new LruCache<>(50);

    @Override
    public void viewVideo(AfVideoInfo afVideoInfo) {
        Intrinsics.checkNotNullParameter(afVideoInfo, "afVideoInfo");
        // Keyed by vid, so a video counts once per vid even if its URL changes; e.g. two views of
        // an http video add 500 and then nothing.
        String cachedUrl = videoLruCache.get(afVideoInfo.vid);
        if (cachedUrl == null) {
            String url = afVideoInfo.getUrl();
            boolean urlEmpty = true;
            if (url != null) {
                String url2 = afVideoInfo.getUrl();
                Intrinsics.checkNotNullExpressionValue(url2, "afVideoInfo.url");
                CharSequence charSequence = url2;
                if (!(charSequence.length() == 0)) {
                    urlEmpty = false;
                }
            }
            if (!urlEmpty) {
                String url3 = afVideoInfo.getUrl();
                Intrinsics.checkNotNullExpressionValue(url3, "afVideoInfo.url");
                // The prefix test is case-sensitive, so both http and https URLs count but an
                // upper-case "HTTP" prefix does not.
                if (StringsKt.startsWith(url3, httpPreFix, false)) {
                    saveSize += videoSize;
                    videoLruCache.put(afVideoInfo.vid, afVideoInfo.getUrl());
                    return;
                }
            }
        }
    }

    @Override
    public void viewPhoto(ProfileInfo.PhotoProfile picListBean) {
        Intrinsics.checkNotNullParameter(picListBean, "picListBean");
        String url = picListBean.getUrl();
        if (url == null || !StringsKt.startsWith(url, httpPreFix, false)) {
            return;
        }
        // Photos are keyed by the URL itself, and a new URL adds 200; e.g. after one new video and
        // one new photo the total is 700.
        String cached = photoLruCache.get(url);
        if (cached == null) {
            saveSize += photoSize;
            photoLruCache.put(url, url);
        }
    }

    @Override
    public int getSaveSize() {
        return this.saveSize;
    }

    @Override
    public void clearCache() {
        this.videoLruCache.evictAll();
        this.photoLruCache.evictAll();
        this.saveSize = 0;
    }

    @Override
    public void init(Context context) {
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

    }
}
