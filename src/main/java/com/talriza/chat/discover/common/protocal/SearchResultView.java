package com.talriza.chat.discover.common.protocal;

import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

import java.util.List;

public interface SearchResultView {
    /**
     * Lists may be partly filled or empty when parsing stopped early; object echoes the request.
     */
    void onSearchResult(List<AfUserInfo> userList, List<AfInvestInfo> hashList, List<AfMusicColletInfo> musicList, List<AfDuetInfo> duetList,Object object);
    void onSearchError(int requestType,int errCode,String msg,Object object);
}
