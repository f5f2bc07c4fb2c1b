/*
 * Declares the requests an investor screen's model offers (investor and duet detail, share link,
 * follow, follow check) and the callback that receives their results. Each request returns
 * nothing, so results arrive only through InvestCallback.
 */
package com.talriza.chat.collect.common.protocal;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.interaction.ResultListener;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

import java.util.List;

public interface InvestContract {
    void loadInvestDetail(String userId);

    void loadDuetDetail(String id);

    void getShareUrl(String id, int shareType, int createType);

    void follow(String userId);

    void checkFollow(String userId);

    /**
     * Failure methods come from ResultListener, not from this interface.
     */
    interface InvestCallback extends ResultListener {
        void onInvestInfo(AfInvestInfo info);

        void onDuetInfo(AfDuetInfo info);

        void onShareUrl(String url, int shareType);

        void onMessage(String message);

        void onFollowStatus(boolean followStatus);

        void onVideoList(List<AfVideoInfo> list, boolean isFinish);

        void onGalasInfo(GalasInfo info);
    }
}
