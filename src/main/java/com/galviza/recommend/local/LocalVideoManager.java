/*
 * Loads profile entries from a JSON asset bundled with the app and rewrites each entry's cover,
 * photo or video URL to a file path under VideoFileUtils.basePath. getAssetsVideo builds the
 * pipeline: it reads the asset into one string and then parses that string as a list of
 * ProfileInfo, with a fallback at each step. loadUnSeeVideo runs the pipeline on the io scheduler
 * and rewrites the entries on the Android main thread. It then calls loadSuccess or loadFailed on
 * the given LocalVideoObserver. The singleton INSTANCE keeps emptyJson, the text parsed when the
 * asset cannot be read.
 */
package com.galviza.recommend.local;

import android.content.res.AssetManager;

import com.galviza.recommend.utils.RecommendSharePreferencesUtil;
import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.util.VideoFileUtils;
import com.talriza.chat.base.util.JsonUtils;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

@Metadata
public final class LocalVideoManager {

    private static final String COVER = "cover";
    private static final String CONTENT = "content";
    private static final String VIDEO = "video";
    public static final LocalVideoManager INSTANCE = new LocalVideoManager();

    /**
     * Mutable and static, so setEmptyJson changes the fallback text for every later load.
     */
    private static String emptyJson = "{}";

    private LocalVideoManager() {

    }

    public final String getEmptyJson() {
        return emptyJson;
    }

    public final void setEmptyJson(String emptyJson) {
        LocalVideoManager.emptyJson = emptyJson;
    }

    private final Observable<List<ProfileInfo>> getAssetsVideo() {
        // These two calls run when getAssetsVideo is called, before any subscription. They
        // therefore run on the caller's thread and happen even if reading or parsing fails later.
        VideoFileUtils.recordSource(BaseApplication.getInstance(), VIDEO);
        RecommendSharePreferencesUtil.INSTANCE.setPreloadLocalVideo();
        // Emits the single asset path; both map steps run on the scheduler chosen by the
        // subscriber.
        return Observable.just("video/local_video.json")
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String localPath) {
                        String json = null;

                        try {
                            StringBuilder stringBuilder = new StringBuilder();
                            BaseApplication application = BaseApplication.getInstance();
                            Intrinsics.checkNotNullExpressionValue(application, "BaseApplication.getInstance()");
                            AssetManager assetManager = application.getAssets();
                            Intrinsics.checkNotNullExpressionValue(assetManager, "BaseApplication.getInstance().assets");
                            if (localPath == null) {
                                Intrinsics.throwNpe();
                            }

                            InputStream inputStream = assetManager.open(localPath);
                            Intrinsics.checkNotNullExpressionValue(inputStream, "assetManager.open(localPath!!)");
                            // readLine drops the line breaks, so the lines are joined directly;
                            // JSON never needs whitespace between tokens, so the joined text
                            // parses the same.
                            BufferedReader bufferedReader = new BufferedReader((Reader) (new InputStreamReader(inputStream)));
                            Ref.ObjectRef<String> line = new Ref.ObjectRef<>();
                            while ((line.element = bufferedReader.readLine()) != null) {
                                stringBuilder.append(line.element);
                            }
                            json = stringBuilder.toString();
                        } catch (IOException e) {
                            e.printStackTrace();
                            json = LocalVideoManager.INSTANCE.getEmptyJson();
                        }

                        return json;
                    }
                })
                .map(new Function<String, List<ProfileInfo>>() {
                    @Override
                    public List<ProfileInfo> apply(String body) {
                        List profiles;
                        try {
                            Object parsed = JsonUtils.fromJson(body, new TypeToken<List<? extends ProfileInfo>>() {
                            });
                            Intrinsics.checkNotNullExpressionValue(parsed, "LannetroJson.fromJson(body,\u2026<List<ProfileInfo>>() {})");
                            profiles = (List) parsed;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Object fallback = JsonUtils.fromJson("{}", new TypeToken<List<? extends ProfileInfo>>() {
                            });
                            Intrinsics.checkNotNullExpressionValue(fallback, "LannetroJson.fromJson(\"{}\",\u2026<List<ProfileInfo>>() {})");
                            profiles = (List) fallback;
                        }

                        return profiles;
                    }
                });
    }

    // Loads the bundled videos and points their cover and content urls at the local video folder
    public final void loadUnSeeVideo(LocalVideoObserver observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        // The list is created once per call and is the object handed to loadSuccess; each onNext
        // clears it first.
        final List list = (List) (new ArrayList());
        // Subscribing on io and observing on the main thread means the asset read happens off the
        // UI thread while the URL rewriting and callbacks happen on it.
        this.getAssetsVideo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Observer) (new Observer<List<ProfileInfo>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                Intrinsics.checkNotNullParameter(disposable, "d");
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                Intrinsics.checkNotNullParameter(e, "e");
                observer.loadFailed();
            }

            @Override
            public void onNext(List<ProfileInfo> response) {
                Intrinsics.checkNotNullParameter(response, "response");
                list.clear();
                for (ProfileInfo info : response) {
                    String coverPicUrl = info.getCoverPicUrl();
                    CharSequence videoName = null;
                    // Keeps the text after the last '/', so "a/b/c.jpg" gives "c.jpg". A URL
                    // without a slash gives lastIndexOf -1, start index 0, and the whole string is
                    // kept.
                    CharSequence coverName = coverPicUrl != null
                            ? coverPicUrl.subSequence(coverPicUrl.toString().lastIndexOf("/") + 1,
                            coverPicUrl.length()) : null;
                    // With the separator "/", the name "c.jpg" becomes basePath +
                    // "video/cover/c.jpg". A null cover URL leaves coverName null, and the
                    // concatenation then ends in "null".
                    info.setCoverPicUrl(VideoFileUtils.basePath + VIDEO + File.separator + COVER + File.separator + coverName);
                    // A creation type of 1 is handled as a photo set and only its pictures are
                    // rewritten; any other type is handled as a video.
                    if (info.getCreationType() == 1) {
                        List<ProfileInfo.PhotoProfile> picList = info.getPicList();
                        if (picList != null) {
                            for (ProfileInfo.PhotoProfile photo : picList) {
                                String picUrl;
                                if (photo != null) {
                                    picUrl = photo.getPicUrl();
                                } else {
                                    picUrl = null;
                                }
                                CharSequence picName = picUrl != null
                                        ? picUrl.subSequence(picUrl.toString().lastIndexOf("/") + 1,
                                        picUrl.length()) : null;
                                if (photo != null) {
                                    // Photos go into the same content folder as videos, so two
                                    // files with the same name map to one path.
                                    photo.setPicUrl(VideoFileUtils.basePath + VIDEO + File.separator + CONTENT + File.separator + picName);
                                }
                            }
                        }
                    } else {
                        ProfileInfo.VideoProfile video = info.getVideo();
                        String videoUrl;
                        if (video != null) {
                            videoUrl = video.getVideoUrl();
                        } else {
                            videoUrl = null;
                        }
                        if (videoUrl != null) {
                            // videoName stays null when there is no video or no URL, and the
                            // rewritten path then ends in "null".
                            videoName = videoUrl.subSequence(videoUrl.toString().lastIndexOf("/") + 1,
                                    videoUrl.length());
                        }
                        if (video != null) {
                            // The name comes from getVideoUrl, but the new path is written through
                            // setUrl.
                            video.setUrl(VideoFileUtils.basePath + VIDEO + File.separator + CONTENT + File.separator + videoName);
                        }
                    }

                    // Every entry is added, including those whose URLs were null.
                    list.add(info);
                }

                // Delivered on the main thread; Observable.just emits once, so loadSuccess is
                // called at most once per load.
                observer.loadSuccess(list);
            }
        }));
    }
}
