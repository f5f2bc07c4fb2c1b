package com.talriza.chat.discover.common.protocal;

import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

import java.util.List;

public interface SearchResultModel {
    interface SearchResultModelCallback{
        /**
         * searchType is the opaque extra object from the request, passed back so callers can match
         * results to their query.
         */
        void onSearchResult(List<AfUserInfo> userList, List<AfInvestInfo> hashList, List<AfMusicColletInfo> musicList, List<AfDuetInfo> duetList,Object searchType);
        void onSearchError(int requestType,int errCode,String msg,Object searchType);
    }
}
