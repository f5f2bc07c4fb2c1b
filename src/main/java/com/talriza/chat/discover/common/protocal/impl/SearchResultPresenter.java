package com.talriza.chat.discover.common.protocal.impl;

import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.discover.common.protocal.SearchResultModel;
import com.talriza.chat.discover.common.protocal.SearchResultView;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

import java.util.List;

public class SearchResultPresenter extends BasePresenter<SearchResultView> {
    private SearchResultModelImpl resultModel;
    /**
     * Guards against overlapping searches; cleared by either model callback.
     */
    private boolean searching = false;
    public SearchResultPresenter(){
        resultModel= new SearchResultModelImpl(new SearchResultModel.SearchResultModelCallback() {
            @Override
            public void onSearchResult(List<AfUserInfo> userList, List<AfInvestInfo> hashList, List<AfMusicColletInfo> musicList, List<AfDuetInfo> duetList,Object object) {
                searching = false;
                if(isViewAttached()){
                    getView().onSearchResult(userList, hashList, musicList, duetList, object);
                }
            }

            @Override
            public void onSearchError(int requestType,int errCode, String msg,Object object) {
                searching = false;
                if(isViewAttached()){
                    getView().onSearchError(requestType, errCode, msg,object);
                }
            }
        });
    }

    /**
     * A call made while a search is in flight is ignored, not queued.
     */
    public void search(String searchContent,int searchType, int pageSize,long page){
        if(searching){
            //请求中 不重复请求
            return;
        }
        // The flag is set only when a request is sent, so a call with no view attached blocks
        // no later search.
        if(isViewAttached()){
            searching = true;
            resultModel.search(searchContent,searchType,pageSize,page);
        }
    }
}
