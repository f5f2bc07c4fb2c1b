/*
 * Receives lists of friend entities as an RxJava observer and passes each emitted list to
 * onFriendsLoaded, whose body is empty here. Errors are logged under the "StatusViewModel" tag,
 * and subscription and completion are ignored.
 */
package com.melvirex.sdk.model;

import com.lannetro.downloadstatus.simple.dao.FriendEntity;
import com.talriza.chat.base.log.LannetroLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public final class FriendListObserver implements Observer<List<? extends FriendEntity>> {
    /**
     * Package-private, so only classes in this package can create an instance.
     */
    FriendListObserver() {
    }

    public void onFriendsLoaded(List<? extends FriendEntity> t) {
    }

    public void onSubscribe(Disposable d) {
    }

    public void onNext(List<? extends FriendEntity> t) {
        onFriendsLoaded(t);
    }

    public void onError(Throwable e) {
        LannetroLog.logErrorWithThrowable("StatusViewModel", e.getMessage(), e);
    }

    public void onComplete() {
    }
}
