/*
 * Drives the persistent status notification from a view model. refreshPermanentNotify first checks
 * that LeoricEnv is enabled, then asks the main common service for the login type and starts one
 * of two background loads. Type 1 fetches the app badge list and hands it to
 * KLPermanentIntentService as style 1. Type 2 gets the MV template count, remotely with a local
 * fallback, pairs it with the locally stored scanned count and hands both to the service as style
 * 2. Both loads subscribe on the io scheduler, deliver on the Android main thread and only log
 * their errors.
 */
package com.melvirex.sdk.model;

import android.app.Application;
import android.content.Context;

import com.drarivio.leoric.LeoricEnv;
import com.drarivio.sdk.core.service.KLPermanentIntentService;
import com.melvirex.sdk.api.IPushStatusService;
import com.melvirex.sdk.api.PushStatusServiceImpl;
import com.melvirex.sdk.bean.NotifyPermanentEntity;
import com.lannetro.common.main.service.IMainCommonService;
import com.lannetro.downloadstatus.simple.bean.notification.AppBadgeList;
import com.lannetro.downloadstatus.simple.download.protocol.IStatusDownloadService;
import com.lannetro.downloadstatus.simple.download.protocol.friends.StatusDownloadServiceImpl;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.viewmodel.BaseAndroidViewModel;
import com.talriza.chat.service2.MainCommonServiceImpl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public final class StatusViewModel extends BaseAndroidViewModel {

    /**
     * Single shared instance of the empty Companion class below; it holds no state.
     */
    public static final Companion Companion = new Companion();
    private final FriendListObserver friendObserver;
    private IPushStatusService pushStatusService;
    private IStatusDownloadService statusDownloadService;
    private IMainCommonService mainCommonService;
    /**
     * Holds the Context weakly so that a pending load does not keep it reachable. If the context
     * has been collected by the time a result arrives, the update is dropped.
     */
    private static final class PermanentCountObserver implements Observer<NotifyPermanentEntity> {
        private WeakReference<Context> contextRef;

        public void showPermanentNotify(NotifyPermanentEntity t) {
            Context context = contextRef.get();
            if(context == null)
                return;
            // Passes the entity's newest MV count and pending download count to the intent service
            // for the style 2 notification.
            KLPermanentIntentService.startServiceUpdateStyle2(context, t.getNewestMvCount(), t.getPendingDownloadCount());
        }

        public void onSubscribe(Disposable d) {
        }

        public void onNext(NotifyPermanentEntity t) {
            showPermanentNotify(t);
        }

        public void onError(Throwable e) {
            LannetroLog.logErrorWithThrowable("StatusViewModel", e.getMessage(), e);
        }

        public void onComplete() {
        }
        public PermanentCountObserver(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }
    }
    public final void refreshPermanentNotify() {
        // When LeoricEnv reports disabled for this context, nothing is loaded.
        if (!LeoricEnv.isEnabled(getContext())) {
            return;
        }
        // Needs mainCommonService, which the constructor initialises; login types other than 1 and
        // 2 load nothing.
        int type = mainCommonService.getLoginType();
        switch(type) {
            case 1:
                loadAppBadges();
                break;
            case 2:
                loadMvPermanentNotify();
                break;
            default:
                break;
        }
    }
    public static final class Companion {
        private Companion() {
        }
    }
    public final void loadAppBadges() {
        // If getBadgeList throws, Observable.create sends the exception to onError, where it is
        // logged and no notification update happens.
        Observable.create(new ObservableOnSubscribe<AppBadgeList>() {
            public final void subscribe(ObservableEmitter<AppBadgeList> emitter) {
                emitter.onNext(statusDownloadService.getBadgeList());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AppBadgeList>() {
            // Runs on the main thread because of observeOn, and uses the view model's own context
            // rather than a weakly held one.
            public void updateBadges(AppBadgeList t) {
                KLPermanentIntentService.startServiceUpdateStyle1(getContext(), t);
            }

            public void onSubscribe(Disposable d) {
            }

            public void onNext(AppBadgeList t) {
                updateBadges(t);
            }

            public void onError(Throwable e) {
                LannetroLog.logErrorWithThrowable("StatusViewModel", e.getMessage(), e);
            }

            public void onComplete() {
            }
        });
    }
    /**
     * subscribeOn(io) moves the subscription, and with it the start of the remote call, off the
     * main thread; results and errors reach PermanentCountObserver on the main thread.
     */
    public final void loadMvPermanentNotify() {
        // On a remote failure, fall back to the locally stored template count
        pushStatusService.loadMvTemplateRemote().onErrorResumeNext(new Function<Throwable, Observable<Integer>>() {
            public final Observable<Integer> apply(Throwable it) {
                // The local count is read inside create, so it is read only after the remote call
                // has failed.
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    public final void subscribe(ObservableEmitter<Integer> it) {
                        it.onNext(Integer.valueOf(pushStatusService.getMvTemplateCountLocal()));
                        it.onComplete();
                    }
                });
            }
        }).map(new Function<Integer, NotifyPermanentEntity>() {
            public final NotifyPermanentEntity apply(Integer it) {
                // The scanned count is read again for each emitted template count. For example, a
                // template count of 5 and a stored scanned count of 3 build an entity from (5, 3),
                // which the observer passes to startServiceUpdateStyle2.
                int pendingDownloadCount = pushStatusService.getWhatsappScannedCountLocal();
                return new NotifyPermanentEntity(it, pendingDownloadCount);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new PermanentCountObserver(getContext()));
    }
    /**
     * Each service is created and initialised with getContext() here; refreshPermanentNotify and
     * both load methods assume these fields are already set.
     */
    public StatusViewModel(Application application) {
        super(application);
        pushStatusService  = (IPushStatusService) new PushStatusServiceImpl();
        pushStatusService.init(getContext());
        statusDownloadService = (IStatusDownloadService) new StatusDownloadServiceImpl();
        statusDownloadService.init(getContext());
        mainCommonService = (IMainCommonService) new MainCommonServiceImpl();
        mainCommonService.init(getContext());
        // Allowed because FriendListObserver's constructor is package-private and this class is in
        // the same package.
        this.friendObserver = new FriendListObserver();
    }

}
