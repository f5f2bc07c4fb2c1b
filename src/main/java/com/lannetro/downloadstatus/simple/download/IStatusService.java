/*
 * Contract for a routable provider that records opened, used and doudi shown or clicked events per
 * user id and reads them back either one at a time by order or as whole lists, and that also
 * supplies a fake avatar id and five fake friends. @Keep stops code shrinking from stripping or
 * renaming the interface, so the router can still look it up.
 */
package com.lannetro.downloadstatus.simple.download;

import androidx.annotation.Keep;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lannetro.downloadstatus.simple.dao.FriendEntity;
import com.lannetro.downloadstatus.simple.dao.StatusDoudi;
import com.lannetro.downloadstatus.simple.dao.StatusOpened;
import com.lannetro.downloadstatus.simple.dao.StatusUsed;

import io.reactivex.Observable;
import java.util.List;

@Keep
public interface IStatusService extends IProvider {
    int getFakeAvatarId();

    Observable<List<FriendEntity>> loadFake5FriendsWithStatus();

    void recordOpened(int userId);

    void recordUsed(int userId);

    StatusOpened getOpenedByOrder(int order);

    boolean hasOpened(int order);

    StatusDoudi getDoudiNotifyByType(int type);

    StatusUsed getUsedByOrder(int order);

    boolean hasUsed(int order);

    List<StatusUsed> getUsedListByOrder();

    List<Integer> getUsedList();

    void recordDoudiShown(int userId);

    void recordDoudiClicked(int userId);

    StatusDoudi getDoudiNotifyByOrder(int order);

    void deleteDoudi(int order);

    List<StatusDoudi> getDoudiNotifyListByOrder();

    boolean hasLoginIns();
}
