/*
 * Connects two data sources to a VideoListCallback view: a loader for refreshed or appended video
 * lists, and a person data source for one user's videos fetched by cursor. The constructor builds
 * the loader with a callback that forwards refresh results to showVideos, further pages to
 * appendVideos, and failures to onRequestFailed. Each result is checked against isViewAttached
 * when it arrives, so an answer that comes after the view detaches is dropped.
 */
package com.talriza.chat.presenter;

import com.common.callback.DataCallback;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.discover.common.protocal.VideoListContract;
import com.talriza.chat.discover.common.protocal.impl.VideoListModelImpl;
import com.talriza.chat.me.common.model.PersonDataSource;
import com.talriza.chat.me.common.model.impl.PersonNetworkDataSource;
import com.talriza.chat.net.response.VideosResponse;
import com.talriza.chat.stats.StatsState;
import com.talriza.chat.ui.video.VideoListCallback;

import java.util.List;

public class HottestLatestPresenter extends BasePresenter<VideoListCallback> {

    /**
     * Serves only loadVideos. It is built in the constructor as the network-backed implementation.
     */
    private PersonDataSource videoRepository;
    private VideoListModelImpl videoListLoader;
    public HottestLatestPresenter() {
        videoRepository = new PersonNetworkDataSource();
        videoListLoader = new VideoListModelImpl(
                new VideoListContract.VideoListCallback() {
                    @Override
                    public void onRefreshVideos(List<AfVideoInfo> list, boolean hasMore) {
                        // Checked again on delivery because the view may detach while the request
                        // is still in flight.
                        if (isViewAttached()) {
                            getView().showVideos(list, hasMore);
                        }
                    }

                    @Override
                    public void onMoreVideos(List<AfVideoInfo> list, boolean hasMore) {
                        if (isViewAttached()) {
                            getView().appendVideos(list, hasMore);
                        }
                    }

                    @Override
                    public void onFailure(int reqId, String errMsg) {
                        if (isViewAttached()) {
                            // Failures without a code reach the view with -1, so the view handles
                            // coded and uncoded errors through one method.
                            getView().onRequestFailed(reqId, errMsg, -1);
                        }
                    }

                    @Override
                    public void onFailureWithCode(int reqId, String errMsg, int code) {
                        if (isViewAttached()) {
                            getView().onRequestFailed(reqId, errMsg, code);
                        }
                    }
                });
    }

    public void loadHottest(String type, String lastTime, int firstIndex, int uploadLimit, boolean isHome){
        // No request starts while detached. This uses the loader's refresh fetch, whose results
        // the constructor's callback hands to showVideos.
        if (isViewAttached()){
            videoListLoader.fetchRefreshVideos(type, lastTime, firstIndex, uploadLimit, isHome);
        }
    }

    public void loadLatest(String type,String lastTime,int firstIndex,int uploadLimit,boolean isHome){
        if (isViewAttached()){
            // Same guard as loadHottest, but uses the loader's fetch for more videos. The
            // constructor's callback appends those results instead of replacing the list.
            videoListLoader.fetchMoreVideos(type,lastTime,firstIndex,uploadLimit,isHome);
        }
    }

    /**
     * Unlike the two loaders above, this starts the request without checking the view. The check
     * happens only when the answer arrives, and statsState is handed back to the view unchanged
     * alongside the data.
     */
    public void loadVideos(long userId, String cursor, final StatsState statsState) {
        videoRepository.getPersonVideoList(userId, cursor, statsState, new DataCallback() {
            @Override
            public void onDone(Object response) {
                handleResponse((VideosResponse) response);
            }

            public void handleResponse(VideosResponse response) {
                if (isViewAttached()){
                    // A null response still reaches the view, as null data, rather than being
                    // dropped.
                    getView().loadVideos(response != null ? response.getData() : null, statsState);
                }
            }

            @Override
            public void onFailureWithCode(int reqId, String errMsg, int errorCode) {
                super.onFailureWithCode(reqId, errMsg, errorCode);
                if (isViewAttached()) {
                    getView().onRequestFailed(reqId, errMsg, errorCode);
                }
            }
        });
    }
}
