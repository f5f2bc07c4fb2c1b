package com.talriza.chat.discover.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import b.a.a.c_2;

import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.viewmodel.BaseViewModel;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.discover.common.bean.AfBannerInfo;
import com.talriza.chat.discover.common.bean.AfBoardInfo;
import com.talriza.chat.discover.common.bean.AfCollectInfo;
import com.talriza.chat.discover.common.bean.AfExploreHotInfo;
import com.talriza.chat.discover.common.bean.AfRankInfo;
import com.talriza.chat.discover.common.bean.AfRankUserinfo;
import com.talriza.chat.discover.common.bean.Catagorydata;
import com.talriza.chat.discover.common.bean.PageState;
import com.talriza.chat.discover.common.bean.UserVideoBundle;
import com.talriza.chat.discover.common.protocal.BannerModel;
import com.talriza.chat.discover.common.protocal.impl.BannerModelImpl;
import com.talriza.chat.recommend.popular.viewmodel2.PopularItem;
import com.talriza.chat.request.RequestParams;
import com.talriza.chat.util2.CommonUtils;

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

    /**
     * protocolImpl is always null at this point, so the model is created exactly once per view
     * model.
     */
    public DiscoverViewModel(){
        if(protocolImpl == null){
            protocolImpl = new BannerModelImpl(this);
        }
    }

    public LiveData<List<AfBannerInfo>> getBannerList(){
        return bannerList;
    }
    public LiveData<List<AfBoardInfo>> getBoardList(){
        return boardList;
    }
    public LiveData<Catagorydata> getCategoryData(){return categoryData;}
    public LiveData<Integer> getRetryCount(){return retryCount;}
    public LiveData<AfRankUserinfo> getRankUser(){return rankUser;}

    public void setRetryCount(int pageSize){
        setValues(pageSize,retryCount);
    }
    public void setRankUser(AfRankUserinfo rankUser1){
        setValues(rankUser1,rankUser);
    }
    public LiveData<PopularItem> getPopularResult() {
        return popularResult;
    }

    public LiveData<AfRankInfo> getRankInfo(){
        return rankInfo;
    }
    public LiveData<AfRankInfo> getTopRankInfo(){return topRankInfo;}
    public LiveData<UserVideoBundle> getLikeResult() {
        return likeResult;
    }
    public MutableLiveData<PageState> getPageState(){
        return pageState;
    }

    public MutableLiveData<UserVideoBundle> getFollowResult(){return followResult;}


    public void load(){
        protocolImpl.loadBanners();
    }

    public void requestFollow(String userId, boolean follow) {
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
     * Parses the follow request echoed back, posts it to the bus returned by c_2.a(), then reports
     * the result for that user.
     */
    @Override
    public void onFollowSuccess(String param) {
        RequestParams requestParams = RequestParams.fromJson(param);
        c_2.a().d(requestParams);
        UserVideoBundle bundle = new UserVideoBundle();
        bundle.userId = requestParams.getName();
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
        popularItem.selectedState = state;
        setValues(popularItem, popularResult);
    }
}
