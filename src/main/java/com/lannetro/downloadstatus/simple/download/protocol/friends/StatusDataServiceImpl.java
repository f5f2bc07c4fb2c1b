/*
 * Bridges the common status data service to this module's providers, reached through
 * StatusServiceLocator. The count of saved records comes from the download service, and the live
 * count of local WhatsApp statuses comes from the WhatsApp service's BehaviorSubject. clearStatus
 * rescans the status directories, and on success publishSelectedCount pushes the new count into
 * the same subject that getStatusStream hands to observers.
 */
package com.lannetro.downloadstatus.simple.download.protocol.friends;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lannetro.common.status.service.IStatusDataService;
import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import java.util.List;

@Route(path = "/status/data_service")
public final class StatusDataServiceImpl implements IStatusDataService {

    @Override
    public Single<Integer> getStatusFlow() {
        return StatusServiceLocator.INSTANCE.getStatusDownloadService().countObservable();
    }

    /**
     * 本地状态数量
     */
    @Override
    public Observable<Integer> getStatusStream() {
        // Being a BehaviorSubject, it replays its latest count to each new subscriber before any
        // further updates.
        return StatusServiceLocator.INSTANCE.getStatusWhatsAppService().newWhatsAppStatusCountBehaviorSubject();
    }

    @Override
    public void clearStatus() {
        //触发更新
        StatusServiceLocator.INSTANCE.getStatusWhatsAppService().scanDirs(new SingleObserver<List<ImageSelectInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<ImageSelectInfo> t) {
                publishSelectedCount(t);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Counts the items whose selectDisable is false, whatever the variable name suggests, and
     * publishes that number. For example, three scanned files with one of them disabled emit 2,
     * and an empty list emits 0.
     */
    public final void publishSelectedCount(List<? extends ImageSelectInfo> t) {
        int unselectable = 0;
        for (ImageSelectInfo item : t) {
            if (!item.selectDisable) unselectable++;
        }
        StatusServiceLocator.INSTANCE.getStatusWhatsAppService().newWhatsAppStatusCountBehaviorSubject().onNext(unselectable);
    }

    @Override
    public void init(Context context) {

    }
}
