/*
 * Keeps one lazily created manager that owns a shared in-memory list of AfVideoInfo and fetches
 * pages from one of four remote sources, chosen by the source in a RequestBean. Each fetch
 * converts ProfileInfo items to AfVideoInfo inside the returned Observable and appends them to the
 * list as each response passes through. As a result, the list only grows once a caller subscribes.
 * onRefresh clears the list and records the source before building the request; onLoadMore keeps
 * the list unless the source changed. The lookup, update and remove methods find entries by vid.
 */
package com.galviza.recommend.manager;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.galviza.recommend.api.IRecommendApi;
import com.galviza.recommend.bean.RequestBean;
import com.galviza.recommend.service.RecommendRetrofitService;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.base.beans.ProfileInfo;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class ProfileInfoManager {

    /**
     * Holds the instance accessor, which reads the lazy value and so builds the manager on the
     * first call.
     */
    public static final class Companion {
        private Companion() {
        }

        public final ProfileInfoManager getInstance() {
            return instanceLazy.getValue();
        }
    }

    public final static Companion Companion = new Companion();

    //单例对象，线程安全的延迟加载
    private static final Lazy<ProfileInfoManager> instanceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<ProfileInfoManager>() {
        @Override
        public ProfileInfoManager invoke() {
            // The SYNCHRONIZED lazy mode runs this initializer at most once, under a lock, so
            // concurrent first callers get the same manager.
            return new ProfileInfoManager();
        }
    });

    /**
     * Shared state for every method: each fetch appends to it, while init, initVideoInfoList,
     * onRefresh and a source change in onLoadMore empty it.
     */
    private final List<AfVideoInfo> mProfileInfoList = new ArrayList<>();
    /**
     * Built once per manager from the shared Retrofit service factory and reused by all four
     * fetches.
     */
    private final IRecommendApi service =
            RecommendRetrofitService.Companion.getInstance().createService(IRecommendApi.class);

    /**
     * Starts as RECOMMEND, so a first onLoadMore with a RECOMMEND request does not clear the list.
     */
    private VideoSourceEnum mSource = VideoSourceEnum.RECOMMEND;

    /**
     * Set to true by onRefresh and to false by onLoadMore.
     */
    private boolean isRefresh;

    /**
     * Replaces the whole list with converted copies in input order; an empty input leaves the list
     * empty.
     */
    public final void init(List<ProfileInfo> profileInfoList) {
        mProfileInfoList.clear();
        Iterator<ProfileInfo> iterator = profileInfoList.iterator();
        while (iterator.hasNext()) {
            ProfileInfo profile = iterator.next();
            mProfileInfoList.add(AfVideoInfo.getAfVideoInfo(profile));
        }
    }

    /**
     * Replaces the list contents with the given elements themselves, without conversion.
     */
    public final void initVideoInfoList(List<? extends AfVideoInfo> videoInfoList) {
        mProfileInfoList.clear();
        mProfileInfoList.addAll(videoInfoList);
    }

    /**
     * Sends page, tab and sink as a JSON body; for example, page 2, tab 5 and sink 0 become
     * {"page":2,"tab_id":5,"sink":0}.
     */
    private Observable<Response<BaseResponse<List<AfVideoInfo>>>> getRecommendList(
            int page, final int tabId, int sink
    ) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("page", page);
        jsonObject.addProperty("tab_id", tabId);
        jsonObject.addProperty("sink", sink);
        RequestBody requestBody = createRequestBody(jsonObject.toString());

        return service.getRecommendList(requestBody)
                .map(new Function<Response<BaseResponse<List<ProfileInfo>>>, Response<BaseResponse<List<AfVideoInfo>>>>() {
                    @Override
                    public Response<BaseResponse<List<AfVideoInfo>>> apply(Response<BaseResponse<List<ProfileInfo>>> t) {
                        // A missing body yields code -4096 with a null message and data. Because
                        // the result is always wrapped by Response.success, an HTTP failure with
                        // no body reaches subscribers as a success carrying that code.
                        BaseResponse<List<AfVideoInfo>> afBaseResponse = new BaseResponse<>(t.body() != null ?
                                t.body().getCode() : -4096, t.body() != null ?
                                t.body().getMsg() : null);
                        List<ProfileInfo> body = t.body() != null ? t.body().getData() : null;
                        if (body != null) {
                            List<AfVideoInfo> list = new ArrayList<>();
                            Iterator<ProfileInfo> iterator = body.iterator();
                            while (iterator.hasNext()) {
                                ProfileInfo profileInfo = iterator.next();
                                // Only the recommend fetch stamps the requesting tab id, and it
                                // does so on the ProfileInfo before conversion.
                                profileInfo.setLogTabId(tabId);
                                AfVideoInfo info = AfVideoInfo.getAfVideoInfo(profileInfo);
                                list.add(info);
                            }
                            afBaseResponse.setData(list);
                        } else {
                            afBaseResponse.setData(null);
                        }

                        return Response.success(afBaseResponse);
                    }
                })
                .doOnNext(new Consumer<Response<BaseResponse<List<AfVideoInfo>>>>() {
                    @Override
                    public void accept(Response<BaseResponse<List<AfVideoInfo>>> t) {
                        // Runs for each emission, only after subscription. Items are appended
                        // without checking for an existing vid, so a repeated page adds
                        // duplicates.
                        BaseResponse<List<AfVideoInfo>> response = t.body();
                        List<AfVideoInfo> data = response != null ? response.getData() : null;
                        if (data != null) {
                            mProfileInfoList.addAll(data);
                        }
                    }
                });
    }

    /**
     * Sends timestamp and user_id as a JSON body, then uses the same conversion and append steps
     * as the recommend fetch, without tab stamping.
     */
    private Observable<Response<BaseResponse<List<AfVideoInfo>>>> getUserProfiles(long timestamp, final String userId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("timestamp", timestamp);
        jsonObject.addProperty("user_id", userId);
        RequestBody requestBody = createRequestBody(jsonObject.toString());

        return service.getUserProfiles(requestBody)
                .map(new Function<Response<BaseResponse<List<ProfileInfo>>>, Response<BaseResponse<List<AfVideoInfo>>>>() {
                    @Override
                    public Response<BaseResponse<List<AfVideoInfo>>> apply(Response<BaseResponse<List<ProfileInfo>>> t) {
                        BaseResponse<List<AfVideoInfo>> afBaseResponse = new BaseResponse<>(t.body() != null ?
                                t.body().getCode() : -4096, t.body() != null ?
                                t.body().getMsg() : null);
                        List<ProfileInfo> body = t.body() != null ? t.body().getData() : null;
                        if (body != null) {
                            List<AfVideoInfo> list = new ArrayList<>();
                            Iterator<ProfileInfo> iterator = body.iterator();
                            while (iterator.hasNext()) {
                                ProfileInfo profileInfo = iterator.next();
                                AfVideoInfo info = AfVideoInfo.getAfVideoInfo(profileInfo);
                                list.add(info);
                            }
                            afBaseResponse.setData(list);
                        } else {
                            afBaseResponse.setData(null);
                        }

                        return Response.success(afBaseResponse);
                    }
                })
                .doOnNext(new Consumer<Response<BaseResponse<List<AfVideoInfo>>>>() {
                    @Override
                    public void accept(Response<BaseResponse<List<AfVideoInfo>>> t) {
                        BaseResponse<List<AfVideoInfo>> response = t.body();
                        List<AfVideoInfo> data = response != null ? response.getData() : null;
                        if (data != null) {
                            mProfileInfoList.addAll(data);
                        }
                    }
                });
    }

    /**
     * Sends the same timestamp and user_id fields, but passes the JsonObject itself to the service
     * instead of a RequestBody from createRequestBody.
     */
    private Observable<Response<BaseResponse<List<AfVideoInfo>>>> getUserLikeVideo(long timestamp, final String userId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("timestamp", timestamp);
        jsonObject.addProperty("user_id", userId);

        return service.getUserLikeVideo(jsonObject)
                .map(new Function<Response<BaseResponse<List<ProfileInfo>>>, Response<BaseResponse<List<AfVideoInfo>>>>() {
                    @Override
                    public Response<BaseResponse<List<AfVideoInfo>>> apply(Response<BaseResponse<List<ProfileInfo>>> t) {
                        BaseResponse<List<AfVideoInfo>> afBaseResponse = new BaseResponse<>(t.body() != null ?
                                t.body().getCode() : -4096, t.body() != null ?
                                t.body().getMsg() : null);
                        List<ProfileInfo> body = t.body() != null ? t.body().getData() : null;
                        if (body != null) {
                            List<AfVideoInfo> list = new ArrayList<>();
                            Iterator<ProfileInfo> iterator = body.iterator();
                            while (iterator.hasNext()) {
                                ProfileInfo profileInfo = iterator.next();
                                AfVideoInfo info = AfVideoInfo.getAfVideoInfo(profileInfo);
                                list.add(info);
                            }
                            afBaseResponse.setData(list);
                        } else {
                            afBaseResponse.setData(null);
                        }

                        return Response.success(afBaseResponse);
                    }
                })
                .doOnNext(new Consumer<Response<BaseResponse<List<AfVideoInfo>>>>() {
                    @Override
                    public void accept(Response<BaseResponse<List<AfVideoInfo>>> t) {
                        BaseResponse<List<AfVideoInfo>> response = t.body();
                        List<AfVideoInfo> data = response != null ? response.getData() : null;

                        if (data != null) {
                            mProfileInfoList.addAll(data);
                        }
                    }
                });
    }

    /**
     * 按 investId 分页获取视频列表
     */
    private Observable<Response<BaseResponse<List<AfVideoInfo>>>> getInvestVideoList(
            String investId, int page, int orderType
    ) {
        // Passes the id, page and order type as separate call arguments rather than a JSON body;
        // the conversion and append steps match the other fetches.
        return service.getInvestVideoList(investId, page, orderType)
                .map(new Function<Response<BaseResponse<List<ProfileInfo>>>, Response<BaseResponse<List<AfVideoInfo>>>>() {
                    @Override
                    public Response<BaseResponse<List<AfVideoInfo>>> apply(Response<BaseResponse<List<ProfileInfo>>> t) {
                        BaseResponse<List<AfVideoInfo>> afBaseResponse = new BaseResponse<>(t.body() != null ?
                                t.body().getCode() : -4096, t.body() != null ?
                                t.body().getMsg() : null);
                        List<ProfileInfo> body = t.body() != null ? t.body().getData() : null;
                        if (body != null) {
                            List<AfVideoInfo> list = new ArrayList<>();
                            Iterator<ProfileInfo> iterator = body.iterator();
                            while (iterator.hasNext()) {
                                ProfileInfo profileInfo = iterator.next();
                                AfVideoInfo info = AfVideoInfo.getAfVideoInfo(profileInfo);
                                list.add(info);
                            }
                            afBaseResponse.setData(list);
                        } else {
                            afBaseResponse.setData(null);
                        }

                        return Response.success(afBaseResponse);
                    }
                })
                .doOnNext(new Consumer<Response<BaseResponse<List<AfVideoInfo>>>>() {
                    @Override
                    public void accept(Response<BaseResponse<List<AfVideoInfo>>> t) {
                        BaseResponse<List<AfVideoInfo>> response = t.body();
                        List<AfVideoInfo> data = response != null ? response.getData() : null;

                        if (data != null) {
                            mProfileInfoList.addAll(data);
                        }
                    }
                });
    }

    /**
     * Linear search returning the first entry whose vid equals the argument, or null if none
     * matches. A null entry is compared as a null vid, so a null argument can return it.
     */
    public final AfVideoInfo getProfileDetail(String vid) {
        Iterator<AfVideoInfo> iterator = mProfileInfoList.iterator();
        while (iterator.hasNext()) {
            AfVideoInfo info = iterator.next();
            if (TextUtils.equals(info != null ? info.vid : null, vid)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the most recently appended entry, or null for an empty list.
     */
    public final AfVideoInfo getLastProfileInfo() {
        return mProfileInfoList.size() >= 1 ? mProfileInfoList.get(mProfileInfoList.size() - 1) : null;
    }

    /**
     * Replaces every entry with a matching vid, not just the first, and never changes the list
     * size. An unmatched vid does nothing.
     */
    public final void updateProfileInfo(AfVideoInfo videoInfo) {
        int size = mProfileInfoList.size();
        for (int index = 0; index < size; index++) {
            AfVideoInfo info = mProfileInfoList.get(index);
            if (info != null && TextUtils.equals(info.vid, videoInfo.vid)) {
                mProfileInfoList.set(index, videoInfo);
            }
        }
    }

    /**
     * Upserts each incoming item: it replaces the first entry with the same vid, or appends the
     * item if no entry matches. For example, list [a, b] with incoming [b2, c] becomes [a, b2, c].
     */
    public final void updateProfileInfoList(List<? extends AfVideoInfo> videoInfoList) {
        Iterator<? extends AfVideoInfo> iterator = videoInfoList.iterator();
        boolean isFound = false;
        while (iterator.hasNext()) {
            AfVideoInfo videoInfo = iterator.next();
            // The size is re-read for each incoming item, so an item appended earlier in this call
            // can be matched later. Incoming [c, c2] first appends c, and then c2 replaces it.
            int size = mProfileInfoList.size();
            for (int index = 0; index < size; index++) {
                AfVideoInfo info = mProfileInfoList.get(index);
                if (info != null && TextUtils.equals(info.vid, videoInfo.vid)) {
                    mProfileInfoList.set(index, videoInfo);
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                mProfileInfoList.add(videoInfo);
            } else {
                // Resetting the flag is needed; otherwise one match would block appends for every
                // later unmatched item.
                isFound = false;
            }
        }
    }

    /**
     * A null or empty id returns at once. Only the first entry with that vid is removed.
     */
    public final void removeProfileInfo(String creationId) {
        if (TextUtils.isEmpty(creationId)) {
            return;
        }

        Iterator<AfVideoInfo> iterator = mProfileInfoList.iterator();
        while (iterator.hasNext()) {
            AfVideoInfo info = iterator.next();
            if (TextUtils.equals(info.vid, creationId)) {
                mProfileInfoList.remove(info);
                // Leaving the loop right after list.remove is required, because the next
                // iterator.next() would throw ConcurrentModificationException after the list was
                // changed behind the iterator.
                break;
            }
        }
    }

    /**
     * The source and the clearing take effect when this method is called, not on subscription, so
     * the list is already empty even if the request later fails or is never subscribed.
     */
    public final Observable<Response<BaseResponse<List<AfVideoInfo>>>> onRefresh(RequestBean requestBean) {
        mSource = requestBean.getSource();
        isRefresh = true;
        mProfileInfoList.clear();

        // Each of the four handled sources returns its fetch. Any other enum value reaches the
        // throw below, and a null source makes the switch itself throw NullPointerException.
        switch (mSource) {
            case RECOMMEND:
                return getRecommendList(
                        requestBean.getPage(),
                        requestBean.getTabId(),
                        requestBean.getSink()
                );
            case PROFILE_MY:
                return getUserProfiles(requestBean.getTimestamp(), requestBean.getUserId());
            case PROFILE_LIKE:
                return getUserLikeVideo(requestBean.getTimestamp(), requestBean.getUserId());
            case COLLECT:
                return getInvestVideoList(
                        requestBean.getInvestId(),
                        requestBean.getPage(),
                        requestBean.getOrderType()
                );
        }

        throw new NoWhenBranchMatchedException();
    }

    /**
     * Keeps earlier pages so new results append after them. The list is cleared only when the
     * source differs from the last request; for example, RECOMMEND followed by COLLECT starts from
     * an empty list.
     */
    public final Observable<Response<BaseResponse<List<AfVideoInfo>>>> onLoadMore(RequestBean requestBean) {
        isRefresh = false;
        if (mSource != requestBean.getSource()) {
            mProfileInfoList.clear();
        }
        // Recorded after the comparison so that the next call compares against this request's
        // source.
        mSource = requestBean.getSource();

        // Same source-to-fetch mapping as onRefresh, including the throw for unhandled sources.
        switch (mSource) {
            case RECOMMEND:
                return getRecommendList(
                        requestBean.getPage(),
                        requestBean.getTabId(),
                        requestBean.getSink()
                );
            case PROFILE_MY:
                return getUserProfiles(requestBean.getTimestamp(), requestBean.getUserId());
            case PROFILE_LIKE:
                return getUserLikeVideo(requestBean.getTimestamp(), requestBean.getUserId());
            case COLLECT:
                return getInvestVideoList(
                        requestBean.getInvestId(),
                        requestBean.getPage(),
                        requestBean.getOrderType()
                );
        }

        throw new NoWhenBranchMatchedException();
    }

    /**
     * Returns the live list rather than a copy, so caller changes alter the manager's state, and
     * later fetches change what the caller holds.
     */
    public final List<AfVideoInfo> getProfileInfoList() {
        return mProfileInfoList;
    }

    /**
     * Marks every JSON body built here as UTF-8 application/json.
     */
    private RequestBody createRequestBody(String content) {
        RequestBody create = RequestBody.create(MediaType.get("application/json;charset=UTF-8"), content);
        return create;
    }

    /**
     * Static shortcut to the same lazily created instance as Companion.getInstance().
     */
    public static final ProfileInfoManager getInstance() {
        return Companion.getInstance();
    }
}
