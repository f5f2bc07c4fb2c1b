/*
 * ARouter provider contract that pairs remote loads, which emit an Integer through an Observable,
 * with local getters that return an int synchronously, plus an Observable of FriendEntity lists.
 */
package com.melvirex.sdk.api;

import androidx.annotation.Keep;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lannetro.downloadstatus.simple.dao.FriendEntity;

import io.reactivex.Observable;

import kotlin.Metadata;

import java.util.List;

@Keep
@Metadata
public interface IPushStatusService extends IProvider {

    Observable<List<FriendEntity>> loadRandom5FriendsWithStatus();

    int getWhatsappScannedCountLocal();

    Observable<Integer> loadMvTemplateRemote();

    Observable<Integer> scanWhatsappDirsRemote();

    int getMvTemplateCountLocal();
}
