/*
 * Display side of the investor screen: the presenter calls these to render detail, duet, share
 * link, message, follow state, galas info or an error.
 */
package com.talriza.chat.collect.common.protocal;

import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

public interface InvestView {
    /**
     * InvestPresenter passes -1 as businessCode for a plain failure.
     */
    void showError(int requestCode, String message, int businessCode);

    void showInvest(AfInvestInfo info);

    void showDuet(AfDuetInfo info);

    void showShareUrl(String url, int shareType);

    void showMessage(String message);

    void showFollowStatus(boolean followStatus);

    void showGalas(GalasInfo info);
}
