/*
 * Wraps SocialApiService calls for Instagram pages, story trays and per-user detail, sending a
 * fixed User-Agent header with each request. Two asset loaders read bundled JSON files and decode
 * them with Gson into the same model types that the network calls return, so callers get the same
 * Observable shape either way. fetchFullDetail uses the asset file instead of the network whenever
 * DownloadStatusHolder reports enabled. Instances come from a lazily created singleton holder.
 */
package com.lannetro.downloadstatus.simple.remote;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lannetro.downloadstatus.simple.bean.ins.FullDetailModel;
import com.lannetro.downloadstatus.simple.bean.ins.StoryModel;
import com.lannetro.downloadstatus.simple.viewmodel.DownloadStatusHolder;
import com.lannetro.downloadstatus.simple.util.StreamUtils;
import com.talriza.chat.base.util.FileUtils2;

import io.reactivex.Single;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

public class InstagramApi {

    private InstagramApi() {

    }

    public static InstagramApi getInstance() {
        return InstagramApiHolder.instance;
    }

    /**
     * A null or empty cookie becomes an empty string before it is sent as the Cookie header. The
     * request is subscribed on the IO scheduler.
     */
    public Single<JsonObject> fetchPage(String url, String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            cookie = "";
        }
        return ApiClient.getInstance().getService().fetchPage(
                url,
                cookie,
                "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/85.0.4183.121 Mobile Safari/537.36").subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Nothing is read until subscription. An IOException while opening or reading the asset goes
     * to onError, and the stream is passed to closeAll in finally on both paths.
     */
    public io.reactivex.Observable<StoryModel> loadStoriesFromAssets(final Context context) {
        return io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<StoryModel>) emitter -> {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("ins_test_api_reels_tray.json");
                String content = StreamUtils.readString(inputStream);
                Type type = TypeToken.get(StoryModel.class).getType();
                Gson gson = new Gson();
                StoryModel model = gson.fromJson(content, type);
                emitter.onNext((StoryModel) model);
                emitter.onComplete();
            } catch (IOException e) {
                emitter.onError(e);
            } finally {
                FileUtils2.closeAll(inputStream);
            }
        });
    }

    /**
     * Unlike fetchPage, no scheduler is set here, so the subscriber's thread or a later
     * subscribeOn decides where the request runs.
     */
    public io.reactivex.Observable<StoryModel> fetchStories(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            cookie = "";
        }
        return ApiClient.getInstance().getService().fetchStories(
                "https://i.instagram.com/api/v1/feed/reels_tray/",
                cookie,
                "\"Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+\"").toObservable();
    }

    /**
     * The cookie goes out as given, without the empty-string substitution used elsewhere. userId
     * is inserted into the path unchanged; for example, userId 123 gives
     * .../users/123/full_detail_info?max_id=.
     */
    public io.reactivex.Observable<FullDetailModel> fetchFullDetail(final Context context, String cookie, String userId) {
        if (DownloadStatusHolder.INSTANCE.isEnabled()) {
            return loadFullDetailFromAssets(context);
        }
        return ApiClient.getInstance().getService().fetchFullDetail(
                "https://i.instagram.com/api/v1/users/" + userId + "/full_detail_info?max_id=", cookie,
                "\"Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+\""
        ).toObservable();
    }

    /**
     * Same steps as loadStoriesFromAssets, applied to the full-detail asset and model.
     */
    private io.reactivex.Observable<FullDetailModel> loadFullDetailFromAssets(final Context context) {
        return io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<FullDetailModel>) emitter -> {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("ins_test_api_full_detail_info.json");
                String content = StreamUtils.readString(inputStream);
                Type type = TypeToken.get(FullDetailModel.class).getType();
                Gson gson = new Gson();
                FullDetailModel model = gson.fromJson(content, type);
                emitter.onNext((FullDetailModel) model);
                emitter.onComplete();
            } catch (IOException e) {
                emitter.onError(e);
            } finally {
                FileUtils2.closeAll(inputStream);
            }
        });
    }

    private static class InstagramApiHolder {
        private static final InstagramApi instance = new InstagramApi();
    }
}
