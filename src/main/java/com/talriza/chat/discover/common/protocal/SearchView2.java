package com.talriza.chat.discover.common.protocal;

import com.talriza.chat.discover.common.bean.AfBannerInfo;

import java.util.List;

public interface SearchView2 {

    /**
     * The list holds only banners whose bannerType is above zero and may be empty.
     */
    void onBannersLoaded(List<AfBannerInfo> bannerInfoList);
    void onFollowSuccess(String userId);
    void onError(int errCode,String msg);

}
