package com.talriza.chat.discover.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.greenrobot.event.EventBus;

import com.talriza.chat.base.util.DeviceUtils;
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
import com.talriza.chat.discover.common.bean.PageState;
import com.talriza.chat.discover.common.bean.UserVideoBundle;
import com.talriza.chat.discover.common.protocal.BannerModel;
import com.talriza.chat.discover.common.protocal.impl.BannerModelImpl;
import com.talriza.chat.recommend.popular.viewmodel2.PopularItem;
import com.talriza.chat.request.RequestParams;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.me.common.bean.AfMeDuetInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.util2.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the discover screen's LiveData streams and receives banner and follow callbacks from
 * BannerModelImpl, which it creates itself.
 */
public class DiscoverViewModel extends BaseViewModel
        implements BannerModel.BannerModelCallback {

    private MutableLiveData<PageState> pageState= new MutableLiveData<>();
    private MutableLiveData<List<AfExploreHotInfo>> exploreHotList = new MutableLiveData<>();//热门话题探索
    private MutableLiveData<List<AfCollectInfo>> collectList = new MutableLiveData<>();//热门合集列表
    private MutableLiveData<List<AfBannerInfo>> bannerList = new MutableLiveData<>();//热门圈子Banner列表
    private MutableLiveData<UserVideoBundle> likeResult = new MutableLiveData<>();
    private MutableLiveData<UserVideoBundle> followResult = new MutableLiveData<>();
    private MutableLiveData<Integer> retryCount = new MutableLiveData<>();
    private MutableLiveData<AfRankUserinfo> rankUser=new MutableLiveData<>();
    private MutableLiveData<Catagorydata> categoryData=new MutableLiveData<>();
    private MutableLiveData<List<AfBoardInfo>> boardList = new MutableLiveData<>();//热门话题探索
    private MutableLiveData<AfRankInfo> rankInfo = new MutableLiveData<>();//排行榜首页信息
    private MutableLiveData<AfRankInfo> topRankInfo = new MutableLiveData<>();//排行榜
    private MutableLiveData<PopularItem> popularResult = new MutableLiveData<>();
    private BannerModelImpl protocolImpl;
    private UseOkHttp http;
    private final java.util.Set<Integer> activeCategories = new java.util.HashSet<>();

    /**
     * protocolImpl is always null at this point, so the model is created exactly once per view
     * model.
     */
    public DiscoverViewModel(){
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
    public LiveData<Integer> getExpandedIndexLiveData(){return retryCount;}
    public LiveData<AfRankUserinfo> getExpandedUserLiveData(){return rankUser;}

    public void setExpandedIndex(int pageSize){
        setValues(pageSize,retryCount);
    }
    public void setExpandedUser(AfRankUserinfo rankUser1){
        setValues(rankUser1,rankUser);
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
     * Wraps one page event into a fresh PageState and publishes it through pageState; observers
     * get a new object each time.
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
        // A zero request type marks the bundle as done; any other type leaves done false.
        if (requestParams.isZeroReqType()){
            bundle.done = true;
        }else {
            bundle.done = false;
        }
        setValues(bundle,followResult);
    }

    public void onEmpty() {

    }

    /**
     * Network-level errors while the device is online trigger a loop retry with kind 42 instead of
     * an error page.
     */
    @Override
    public void onError(int code, String msg) {
        if(CommonUtils.isErrorCode(code) && DeviceUtils.isNetworkAvailable()){
            setValues(new LoopRetryBean(42, true), loopRetryLiveData);
            return;
        }
        // Other failures reach the page as kind 42 with position -2 and empty viewMore and detail.
        postPageState(42, code, msg, "", -2, "");
    }

    public void onPageEvent(int type, int position, String json, boolean isEmpty) {

    }

    public void onShareResult(String param) {
    }

    public void onDeleteResult(String param) {

    }

    public void onCommentResult(String param) {
    }

    /**
     * Publishes a new PopularItem carrying only the position and its selected state.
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
     * No ranking endpoint is known to this app build, so the request fails at once with page
     * state 92 and the page shows its network error view.
     */
    public void loadRank(String rankType) {
        postPageState(92, -1, "", "", -2, rankType);
    }

    /**
     * No board endpoint is known to this app build; the request fails at once with page state 90.
     */
    public void loadBoards() {
        postPageState(90, -1, "", "", -2, "");
    }

    /**
     * No category endpoint is known to this app build; the request fails at once with page
     * state 91 (the request is kept for a retry).
     */
    public void loadCategoryContent(String cursor, int categoryId, int page, boolean background) {
        postPageState(91, -1, "", cursor, categoryId, "");
    }

    /**
     * Category tabs shown (enabled) or left: the first time a tab is shown its content is asked
     * for.
     */
    public void setCategoryActive(int index, boolean enabled) {
        if (enabled && activeCategories.add(index)) {
            loadCategoryContent("", index, 1, false);
        }
    }

    private UseOkHttp http() {
        if (http == null) {
            http = new UseOkHttp();
        }
        return http;
    }
}
