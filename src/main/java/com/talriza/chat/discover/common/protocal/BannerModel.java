package com.talriza.chat.discover.common.protocal;

import com.talriza.chat.discover.common.bean.AfBannerInfo;

import java.util.List;

public interface BannerModel {
    interface BannerModelCallback{
        /**
         * Only banners with a bannerType above zero are delivered, possibly as an empty list.
         */
        void onBannersLoaded(List<AfBannerInfo> bannerInfoList);
        void onFollowSuccess(String userId);
        void onError(int errCode,String msg);
    }
}
