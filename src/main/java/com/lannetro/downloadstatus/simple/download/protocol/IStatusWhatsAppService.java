/*
 * Contract for the WhatsApp status scanner. It counts and scans status directories either as
 * Observables or through SingleObserver callbacks, copies the chosen files and reports their ids.
 * It also exposes a BehaviorSubject that StatusDataServiceImpl both reads as the status-count
 * stream and feeds with new counts.
 */
package com.lannetro.downloadstatus.simple.download.protocol;

import androidx.annotation.Keep;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.SingleObserver;
import java.util.List;

@Keep
public interface IStatusWhatsAppService extends IProvider {
    Observable<Integer> scanFileCountObservable();

    int fetchFileCount();

    Observable<List<ImageSelectInfo>> scanDirsObservable();

    void scanDirs(SingleObserver<List<ImageSelectInfo>> observer);

    void copyFiles(List<? extends ImageSelectInfo> selected, SingleObserver<List<Long>> observer);

    BehaviorSubject<Integer> newWhatsAppStatusCountBehaviorSubject();
}
