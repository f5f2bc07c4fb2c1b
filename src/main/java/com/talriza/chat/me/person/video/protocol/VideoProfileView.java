/*
 * Callback contract a presenter uses to hand a loaded user profile, or an error code and message,
 * back to its view.
 */
package com.talriza.chat.me.person.video.protocol;

import com.talriza.chat.base.beans.UserProfileResponse;
import com.talriza.chat.stats.StatsState;

public interface VideoProfileView {

    void onProfileLoaded(UserProfileResponse response, StatsState statsState);

    void onError(int errorCode, String errorMsg, int isFb);
}
