package com.melvirex.sdk.api;

import androidx.annotation.Keep;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lannetro.downloadstatus.simple.dao.FriendEntity;

import d.a.g_2;

import f.n;

import java.util.List;

@Keep
@n
public interface IPushStatusService extends IProvider {

    g_2<List<FriendEntity>> loadRandom5FriendsWithStatus();

    int getWhatsappScannedCountLocal();

    g_2<Integer> loadMvTemplateRemote();

    g_2<Integer> scanWhatsappDirsRemote();

    int getMvTemplateCountLocal();
}
