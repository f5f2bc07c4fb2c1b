/*
 * Contract a presenter drives with a profile result plus its stats state, or with an error code,
 * message and source.
 */
package com.talriza.chat.me.person.like.protocol;

import com.talriza.chat.base.beans.UserProfileResponse;
import com.talriza.chat.stats.StatsState;

public interface PersonLikeView {
    void showLikeResult(UserProfileResponse response, StatsState stats);

    void showError(int code, String msg, int source);
}
