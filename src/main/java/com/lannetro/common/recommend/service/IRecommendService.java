/*
 * Declares an ARouter provider interface with calls taking an AfVideoInfo or a PhotoProfile, a
 * cache-clearing call and an int size query.
 */
package com.lannetro.common.recommend.service;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.beans.ProfileInfo;

import kotlin.Metadata;
@Metadata
public interface IRecommendService extends IProvider {

    void viewVideo(AfVideoInfo item);

    void viewPhoto(ProfileInfo.PhotoProfile item);

    void clearCache();

    int getSaveSize();
}
