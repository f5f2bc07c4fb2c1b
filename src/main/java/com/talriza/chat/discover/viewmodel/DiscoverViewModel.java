/*
 * Holds the discover screen's LiveData streams and the requests that fill them. Each load issues
 * one request, posts the parsed result to its own stream on success, and on failure posts a
 * PageState whose kind tells the requests apart: 90 boards, 91 category page, 92 ranking, 93 user
 * videos, 94 user duets, 42 onError. Banners and follows go through BannerModelImpl, which reports
 * back to this object through the callback methods. User videos and duets use a UseOkHttp made on
 * first use; the other loads use HttpUtils.getInstance(). Expanded-row and active-category state
 * arrive through setters and are posted without any request.
 */
package com.talriza.chat.discover.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.greenrobot.event.EventBus;

import com.google.gson.JsonObject;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.base.viewmodel.BaseViewModel;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.discover.common.bean.AfBannerInfo;
import com.talriza.chat.discover.common.bean.AfBoardInfo;
import com.talriza.chat.discover.common.bean.AfCollectInfo;
import com.talriza.chat.discover.common.bean.AfExploreHotInfo;
import com.talriza.chat.discover.common.bean.AfJoinDuetInfo;
import com.talriza.chat.discover.common.bean.AfRankInfo;
import com.talriza.chat.discover.common.bean.AfRankUserinfo;
import com.talriza.chat.discover.common.bean.Catagorydata;
import com.talriza.chat.discover.common.bean.CatagroyBean;
import com.talriza.chat.discover.common.bean.AfCataGroyInfo;
import com.talriza.chat.discover.common.bean.PageState;
import com.talriza.chat.discover.common.bean.UserVideoBundle;
import com.talriza.chat.discover.common.protocal.BannerModel;
import com.talriza.chat.discover.common.protocal.impl.BannerModelImpl;
import com.talriza.chat.recommend.popular.viewmodel2.PopularItem;
import com.talriza.chat.request.RequestParams;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.me.common.bean.AfMeDuetInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.util2.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverViewModel extends BaseViewModel
        implements BannerModel.BannerModelCallback {

    /**
     * Shared by every failure, so observers must read kind (and detail, position and viewMore) to
     * know which request failed and how to repeat it.
     */
    private MutableLiveData<PageState> pageState= new MutableLiveData<>();
    private MutableLiveData<List<AfExploreHotInfo>> exploreHotList = new MutableLiveData<>();//热门话题探索
    private MutableLiveData<List<AfCollectInfo>> collectList = new MutableLiveData<>();//热门合集列表
    private MutableLiveData<List<AfBannerInfo>> bannerList = new MutableLiveData<>();//热门圈子Banner列表
    /**
     * Served by getExpandResultLiveData and carries both the video and the duet bundles; a video
     * bundle has duets null, and a duet bundle has videos null.
     */
    private MutableLiveData<UserVideoBundle> likeResult = new MutableLiveData<>();
    private MutableLiveData<UserVideoBundle> followResult = new MutableLiveData<>();
    /**
     * Set only through setExpandedIndex and setExpandedUser; no request here posts to these two
     * streams.
     */
    private MutableLiveData<Integer> expandedIndex = new MutableLiveData<>();
    private MutableLiveData<AfRankUserinfo> expandedUser=new MutableLiveData<>();
    private MutableLiveData<Catagorydata> categoryData=new MutableLiveData<>();
    private MutableLiveData<List<AfBoardInfo>> boardList = new MutableLiveData<>();//热门话题探索
    private MutableLiveData<AfRankInfo> rankInfo = new MutableLiveData<>();//排行榜首页信息
    private MutableLiveData<AfRankInfo> topRankInfo = new MutableLiveData<>();//排行榜
    private MutableLiveData<PopularItem> popularResult = new MutableLiveData<>();
    private BannerModelImpl protocolImpl;
    private UseOkHttp http;

    public DiscoverViewModel(){
        // protocolImpl has no initializer, so this check always passes and each view model gets
        // its own BannerModelImpl, with itself as the callback.
        if(protocolImpl == null){
            protocolImpl = new BannerModelImpl(this);
        }
    }

    public LiveData<List<AfBannerInfo>> getBannerLiveData(){
        return bannerList;
    }
    public LiveData<List<AfBoardInfo>> getBoardLiveData(){
        return boardList;
    }
    public LiveData<Catagorydata> getCategoryData(){return categoryData;}
    public LiveData<Integer> getExpandedIndexLiveData(){return expandedIndex;}
    public LiveData<AfRankUserinfo> getExpandedUserLiveData(){return expandedUser;}

    public void setExpandedIndex(int index){
        setValues(index,expandedIndex);
    }
    public void setExpandedUser(AfRankUserinfo user){
        setValues(user,expandedUser);
    }
    public LiveData<PopularItem> getPopularResult() {
        return popularResult;
    }

    public LiveData<AfRankInfo> getDuetLeaderRankLiveData(){
        return rankInfo;
    }
    public LiveData<AfRankInfo> getTopCreatorRankLiveData(){return topRankInfo;}
    public LiveData<UserVideoBundle> getExpandResultLiveData() {
        return likeResult;
    }
    public MutableLiveData<PageState> getPageState(){
        return pageState;
    }

    public MutableLiveData<UserVideoBundle> getFollowResultLiveData(){return followResult;}


    public void loadBanners(){
        protocolImpl.loadBanners();
    }

    public void follow(String userId, boolean follow) {
        protocolImpl.followUser(userId,follow);
    }

    /**
     * Builds a new PageState for each report, taking type as kind. Every caller passes position -2
     * except the category load, which passes its category id.
     */
    private void postPageState(int type, int code, String message, String viewMore, int position, String detail){
        PageState pageState = new PageState();
        pageState.kind=type;
        pageState.code = code;
        pageState.message = message;
        pageState.viewMore = viewMore;
        pageState.position = position;
        pageState.detail=detail;
        setValues(pageState,this.pageState);
    }

    @Override
    public void onBannersLoaded(List<AfBannerInfo> bannerlist) {
        setValues(bannerlist,bannerList);
    }

    /**
     * Parses the follow request echoed back, posts it to the bus returned by EventBus.getDefault(), then reports
     * the result for that user.
     */
    @Override
    public void onFollowSuccess(String param) {
        RequestParams requestParams = RequestParams.fromJson(param);
        EventBus.getDefault().post(requestParams);
        UserVideoBundle bundle = new UserVideoBundle();
        bundle.userId = requestParams.getUserId();
        // done is true exactly when isZeroReqType() is; userId names the user the request was for.
        if (requestParams.isZeroReqType()){
            bundle.done = true;
        }else {
            bundle.done = false;
        }
        setValues(bundle,followResult);
    }

    /**
     * This callback and the share, delete and comment ones below have empty bodies, so those
     * events change no stream.
     */
    public void onEmpty() {

    }

    @Override
    public void onError(int code, String msg) {
        // A code that CommonUtils.isErrorCode accepts while the network is up asks for a loop
        // retry numbered 42 instead of a page state. Otherwise, including any code while offline,
        // the failure is reported as kind 42 with position -2.
        if(CommonUtils.isErrorCode(code) && DeviceUtils.isNetworkAvailable()){
            setValues(new LoopRetryBean(42, true), loopRetryLiveData);
            return;
        }
        postPageState(42, code, msg, "", -2, "");
    }

    /**
     * Passes isEmpty on as the background flag and an empty cursor, so a failure from here reports
     * viewMore "" and json as detail.
     */
    public void onPageEvent(int type, int position, String json, boolean isEmpty) {
        // a category page asks for its page (type) of category (position) named json
        loadCategory(type, position, json, isEmpty, "");
    }

    public void onShareResult(String param) {
    }

    public void onDeleteResult(String param) {

    }

    public void onCommentResult(String param) {
    }

    /**
     * Also reached through setCategoryActive; the item carries only the position and the flag.
     */
    public void setPopularState(int position, boolean state){
        PopularItem popularItem = new PopularItem();
        popularItem.position = position;
        popularItem.enabled = state;
        setValues(popularItem, popularResult);
    }

    /**
     * The creator's videos for an expanded ranking row, posted as a bundle on the expand stream;
     * a failure posts page state 93.
     */
    public void loadUserVideos(String userId) {
        http().getUserProfileVideos(0, userId, response -> {
            UserVideoBundle bundle = new UserVideoBundle();
            bundle.userId = userId;
            bundle.videos = new ArrayList<>();
            // A null response or null data still posts a bundle, with an empty videos list.
            if (response != null && response.getData() != null) {
                for (ProfileInfo profile : response.getData()) {
                    bundle.videos.add(AfVideoInfo.getAfVideoInfo(profile));
                }
            }
            setValues(bundle, likeResult);
        }, (code, msg) -> postPageState(93, code, msg, "", -2, ""));
    }

    /**
     * The user's duets for an expanded ranking row, posted as a bundle on the expand stream; a
     * failure posts page state 94.
     */
    public void loadUserDuets(String userId) {
        // Each AfMeDuetInfo is copied field by field into an AfJoinDuetInfo; as with videos, null
        // data posts an empty duets list.
        http().getDuetListByUser(userId, 1, response -> {
            UserVideoBundle bundle = new UserVideoBundle();
            bundle.userId = userId;
            bundle.duets = new ArrayList<>();
            if (response != null && response.getData() != null) {
                for (AfMeDuetInfo duet : response.getData()) {
                    AfJoinDuetInfo info = new AfJoinDuetInfo();
                    info.duet_video_id = duet.getDuetVideoId();
                    info.duet_picture_url = duet.getDuetPictureUrl();
                    info.duet_video_num = duet.getDuetVideoNum();
                    info.duet_video_catagory = duet.getDuetVideoCategory();
                    bundle.duets.add(info);
                }
            }
            setValues(bundle, likeResult);
        }, (code, msg) -> postPageState(94, code, msg, "", -2, ""));
    }

    /**
     * The ranking of a board (GET vms/discover/board/get, our backend's path: the app's own was not in the
     * tree), posted on the top-creator or duet-leader stream by its code; a failure posts page state 92.
     */
    public void loadRank(String rankType) {
        // rankType is appended to the query as it is, so it must already be query-safe. 92 is
        // passed both to get and as the failure kind, and the failure's detail carries rankType to
        // show which board failed. Only the exact string compared below routes to rankInfo; any
        // other code goes to topRankInfo, null included, since equals is called on the literal.
        HttpUtils.getInstance().get(UseOkHttp.HOST + "vms/discover/board/get?board_code=" + rankType, 92,
                new HttpUtils.DataCallback<AfRankInfo>(AfRankInfo.class,
                        info -> setValues(info, "lannetro_board_dl".equals(rankType) ? rankInfo : topRankInfo),
                        (code, msg) -> postPageState(92, code, msg, "", -2, rankType)));
    }

    /**
     * The discover page's boards (GET vms/discover/board/list, our backend's path); a failure posts page
     * state 90.
     */
    public void loadBoards() {
        // Success posts the whole parsed list to boardList; the element type comes from the
        // AfBoardInfo class given to ListDataCallback.
        HttpUtils.getInstance().get(UseOkHttp.HOST + "vms/discover/board/list", 90,
                new HttpUtils.ListDataCallback<AfBoardInfo>(AfBoardInfo.class, boards -> setValues(boards, boardList),
                        (code, msg) -> postPageState(90, code, msg, "", -2, "")));
    }

    /**
     * One page of a category (GET vms/discover/category/list-content, our backend's path); the hot
     * category (-1) also brings the category list. A failure posts page state 91 (kept for a retry).
     */
    public void loadCategoryContent(String cursor, int categoryId, int page, boolean background) {
        // Argument order differs: page moves first and the category type is empty. Example:
        // loadCategoryContent("c1", 5, 2, false) fetches category_id=5&page=2. Success posts
        // catagoryid 5, _page 2 and isBackground false; failure posts kind 91, viewMore "c1",
        // position 5 and detail "".
        loadCategory(page, categoryId, "", background, cursor);
    }

    private void loadCategory(int page, int categoryId, String categoryType, boolean background, String cursor) {
        // The cursor is not sent and only reaches the failure state, while the category type and
        // background flag come back on the success data.
        String url = UseOkHttp.HOST + "vms/discover/category/list-content?category_id=" + categoryId + "&page=" + page;
        HttpUtils.getInstance().get(url, 91, new HttpUtils.HttpCallback<Catagorydata>(
                data -> setValues(data, categoryData),
                (code, msg) -> postPageState(91, code, msg, cursor, categoryId, categoryType)) {
            @Override
            protected Catagorydata parseResponse(String body) {
                // Everything is read from under the response's data object; the request's own
                // values are copied in from the arguments, not read from the body.
                JsonObject d = JsonUtils.parseJsonObject(body).getAsJsonObject("data");
                Catagorydata data = new Catagorydata();
                data.catagoryid = categoryId;
                data.catagorytype = categoryType;
                data.isBackground = background;
                data._page = page;
                // has_next and both list keys must be present; a missing one makes get return
                // null, and the call throws inside parseResponse.
                data.hasNext = d.get("has_next").getAsBoolean();
                // Each list is turned back into text and parsed again by JsonUtils.fromJsonList
                // into its bean type.
                data.CatagoryList = JsonUtils.fromJsonList(d.get("category_list").toString(), CatagroyBean.class);
                data.CatagoryDataList = JsonUtils.fromJsonList(d.get("content_list").toString(), AfCataGroyInfo.class);
                return data;
            }
        });
    }

    /**
     * The category page at this index is shown (enabled) or left: its page hears it through the popular
     * stream (exposure and its first load).
     */
    public void setCategoryActive(int index, boolean enabled) {
        // Only forwards to setPopularState; no request is made here.
        setPopularState(index, enabled);
    }

    /**
     * Created on the first call and then reused by loadUserVideos and loadUserDuets; the other
     * loads use HttpUtils.getInstance() instead.
     */
    private UseOkHttp http() {
        if (http == null) {
            http = new UseOkHttp();
        }
        return http;
    }
}
