/*
 * Loads status history for the player screens and deletes single entries. History groups and paged
 * history lists are fetched from the download service on an IO thread, observed on the main thread
 * and published through LiveData, with null posted when a load fails. deleteHistory removes the
 * local file, then the database row, and announces the removed history on the EventBus. The DAO
 * and the service are both obtained in the constructor.
 */
package com.lannetro.downloadstatus.player.control;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lannetro.downloadstatus.simple.bean.StatusHistoryGroup;
import com.lannetro.downloadstatus.simple.dao.IStatusHistoryDao;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator;
import com.lannetro.downloadstatus.simple.download.protocol.IStatusDownloadService;
import com.lannetro.downloadstatus.simple.room.AppDatabaseHolder;
import com.talriza.chat.base.viewmodel.BaseAndroidViewModel;

import io.reactivex.Observable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

public final class StatusHistoryViewModel extends BaseAndroidViewModel {
    /**
     * Holds the latest groups from loadGroups, or null after a failed load, so observers must
     * allow null.
     */
    private final MutableLiveData<List<StatusHistoryGroup>> groupsLiveData = new MutableLiveData();
    private IStatusHistoryDao statusDao;
    private IStatusDownloadService downloadService;
    private final MutableLiveData<List<StatusHistory>> historiesLiveData;

    public final LiveData<List<StatusHistoryGroup>> getGroups() {
        return groupsLiveData;
    }

    public final LiveData<List<StatusHistory>> getHistories() {
        return historiesLiveData;
    }

    public final void loadGroups() {
        downloadService.loadHistoryGroups(getContext()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<StatusHistoryGroup>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<StatusHistoryGroup> statusHistoryGroups) {
                // Each emission replaces the whole list rather than appending to it.
                groupsLiveData.postValue(statusHistoryGroups);
            }

            @Override
            public void onError(Throwable e) {
                groupsLiveData.postValue(null);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * mediaType 0 reads the page from historyObservable, and any other value is passed with the
     * page to historyPage; either result lands in historiesLiveData.
     */
    public final void loadHistories(int mediaType,int page) {
        (mediaType == 0 ?
                downloadService.historyObservable(page) : downloadService.historyPage(mediaType, page))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<StatusHistory>>() {
            @Override
            public void onSuccess(List<StatusHistory> statusHistories) {
                historiesLiveData.postValue(statusHistories);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
                // A failed page posts null, which observers get in place of a list.
                historiesLiveData.postValue(null);
            }
        });
    }

    public final void deleteHistory(StatusHistory statusHistory) {
        // The file and row deletion run inside map so that they happen on the IO scheduler set
        // below, off the main thread.
        Observable.just(statusHistory).map(new Function<StatusHistory, Boolean>() {
            @Override
            public Boolean apply(final StatusHistory history) {
                String localPath = history.getLocalPath();
                // A null local path gives no file, which counts as nothing to delete on disk.
                File file = localPath != null ? new File(localPath) : null;
                {
                    // the record is removed only once its file is gone
                    if (file == null || !file.exists() || file.delete()) {
                        // Runs when there was no file, the file was already missing, or delete()
                        // succeeded; if the file could not be deleted, the row stays and no event
                        // is posted.
                        statusDao.delete(history).subscribe(new CompletableObserver() {
                            @Override
                            public void onComplete() {
                                // On success the history is flagged with setPlayerDelete(true)
                                // before it is posted, so EventBus subscribers can tell it was
                                // deleted; a failed row delete posts nothing.
                                history.setPlayerDelete(true);
                                EventBus.getDefault().post(history);
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        });
                    }
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    public StatusHistoryViewModel(Application application) {
        super(application);
        // The DAO comes from the database holder and the service from StatusServiceLocator, both
        // fetched once here and reused by every load and delete.
        statusDao = AppDatabaseHolder.Companion.getInstance().getDatabase(application).statusHistoryDao();
        historiesLiveData = new MutableLiveData();

        downloadService = StatusServiceLocator.INSTANCE.getStatusDownloadService();
    }
}
