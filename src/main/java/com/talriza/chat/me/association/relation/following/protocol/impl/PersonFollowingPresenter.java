/*
 * Backs the page that lists whom a user follows, sitting between a FollowingView and two data
 * paths. loadFollowing fetches one page of the list through PersonNetworkDataSource, turns the
 * JSON into AfUserInfo objects and hands them to the view. updateFollowedIds and setFollowState go
 * through an InteractionRepository, whose answers come back asynchronously through the callback
 * built in the constructor. Every answer checks isViewAttached before touching the view, because
 * responses can arrive after the view has gone.
 */
package com.talriza.chat.me.association.relation.following.protocol.impl;

import androidx.fragment.app.Fragment;

import com.network.callback.AfHttpResultListener;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.interaction.InteractionApi;
import com.talriza.chat.interaction.InteractionRepository;
import com.talriza.chat.me.association.relation.following.protocol.FollowingView;
import com.talriza.chat.me.common.model.PersonDataSource;
import com.talriza.chat.me.common.model.impl.PersonNetworkDataSource;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.util2.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class PersonFollowingPresenter extends BasePresenter<FollowingView> {

    /**
     * Sends follow, unfollow and following-check requests; its results arrive only through the
     * callback object passed in the constructor.
     */
    private InteractionRepository followManager;
    /**
     * Used only for the following-list request in loadFollowing.
     */
    private PersonDataSource dataSource;

    /**
     * Builds both collaborators at once, so every public method can be called as soon as
     * construction returns.
     */
    public PersonFollowingPresenter(){
        // Only the following-check, follow and error callbacks reach the view; every other
        // interaction callback is left empty on this page.
        followManager = new InteractionRepository(new InteractionApi.InteractionCallback() {
            @Override
            public void onFollowingChecked(ArrayList<String> ids) {
                // Without this check a late response would call into a detached view; the answer
                // is simply dropped instead.
                if(isViewAttached()){
                    getView().showFollowedIds(ids);
                }
            }

            public void onDisliked(String creationId) {

            }

            public void onToast(String msg) {
                if(isViewAttached()){
                    getView().showToast(msg);
                }
            }

            @Override
            public void onFailureWithCode(int requestType, String requestMsg, int errorCode) {
                // The view receives the request type and message from the failed call.
                if(isViewAttached()){
                    getView().showError(requestType,requestMsg);
                }
            }

            @Override
            public void onEnabled() {

            }

            @Override
            public void onVideoDetail(AfVideoInfo info) {

            }

            @Override
            public void onCommentsLoaded(List<AfCommentInfo> comments) {

            }

            @Override
            public void onDisabled() {

            }

            @Override
            public void onCommentLikeChanged(String likes) {

            }

            @Override
            public void onCommentPosted(AfCommentInfo commentInfo) {

            }

            @Override
            public void onMvDetail(MvDetailInfo mvDetailInfo) {

            }

            @Override
            public void onFollowingStatus(boolean loading) {

            }

            @Override
            public void onLikeStatus(boolean loading) {

            }

            @Override
            public void onLiked(String msg) {

            }

            @Override
            public void onUnliked(String msg) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onDeleted(String msg) {

            }

            @Override
            public void onShareUrl(String shortUrl, String commonWaterUrl, String insWaterUrl, int error) {

            }

            @Override
            public void onVideoLikeChanged(String msg) {

            }

            @Override
            public void onFollowed(String userId) {
                // The id reaches the view as onFollowResult's argument, so the view can find the
                // row to update.
                if(isViewAttached()){
                    getView().onFollowResult(userId);
                }
            }

            @Override
            public void onFollowChanged(String followState) {

            }
        });

        dataSource = new PersonNetworkDataSource();
    }

    /**
     * Builds exactly the same state as the no-argument constructor.
     */
    public PersonFollowingPresenter(Fragment fragment){
        this();
    }

    /**
     * 请求某用户的关注列表
     * @param minTime minTime
     * @param userId 用户id
     */
    public void loadFollowing(long minTime , String userId){
        // minTime is the start timestamp for the page; the request runs asynchronously and this
        // method returns at once.
        dataSource.getFollowingList(minTime, userId, new AfHttpResultListener() {
            @Override
            public void AfOnResult(int reqtype, int code, String msg, Object result, Object passInfo) {
                // 15 为关注列表的请求类型
                if (reqtype == 15) {
                    // Code 0 is success; any other code goes to showError with the server's code
                    // and message.
                    if (code == 0) {
                        try {
                            // The result is a JSON string whose data.followings array becomes the
                            // list; if parsing throws, the catch below swallows it and the view
                            // gets neither a list nor an error.
                            List<AfUserInfo> infos = JsonUtils.parseList(JsonUtils.parseObject((String) result).getAsJsonObject("data").getAsJsonArray("followings"), AfUserInfo.class);
                            // When the listed user is the logged-in user, every entry is someone
                            // that user follows, so each is marked followed. For example, if the
                            // logged-in id is "a" and passInfo is "a", all rows get the flag; if
                            // passInfo is "b", the flags from the response stay as they are.
                            if (UserPreferences.getInstance().isLoggedIn()
                                    && UserPreferences.getInstance().getMyUserId().equals(passInfo)) {
                                for (AfUserInfo info : infos) {
                                    info.setFollowed();
                                }
                            }

                            if (isViewAttached()) {
                                getView().showFollowingList(infos);
                            }
                        } catch (Exception e) {
                        }
                    }else {
                        if(isViewAttached()){
                            getView().showError(code,msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * 通知更新本地的关注用户缓存
     * @param ids 用户id列表
     */
    public void updateFollowedIds(ArrayList<String> ids){followManager.checkFollowingList(ids);}

    /**
     * 设置某用户的关注状态
     * @param userId 用户id
     * @param isFollow 是否关注
     */
    public void setFollowState(String userId,boolean isFollow){
        // Only a successful follow is forwarded as a result, through onFollowed; onFollowChanged
        // is empty, so an unfollow reaches the view only as a toast or an error.
        if(isFollow){
            followManager.follow(userId);
        }else {
            followManager.unfollow(userId);
        }
    }

}
