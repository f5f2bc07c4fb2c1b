/*
 * Loads download history through RxJava chains that subscribe on the io scheduler, deliver on the
 * main thread and publish into five LiveData fields, each of which receives null when its load
 * fails. loadGroups fills groupsLiveData, and loadPage(position) reads that value to pick a group,
 * so it requests nothing until groups have arrived. The service is resolved from
 * StatusServiceLocator at construction, while the DAO used by loadHistory is built lazily on first
 * use. Two Disposable fields let loadGroups and loadPage(position) each cancel their own earlier
 * in-flight request before starting a new one.
 */
package com.lannetro.downloadstatus.simple.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.lannetro.download.bean.DownloadSource;
import com.lannetro.downloadstatus.simple.bean.StatusHistoryGroup;
import com.lannetro.downloadstatus.simple.dao.IStatusHistoryDao;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator;
import com.lannetro.downloadstatus.simple.download.protocol.IStatusDownloadService;
import com.lannetro.downloadstatus.simple.room.AppDatabaseHolder;
import com.talriza.chat.base.viewmodel.BaseAndroidViewModel;
import com.talriza.chat.widget.ItemTypeProvider;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.List;

public final class StatusHistoryViewModel extends BaseAndroidViewModel {

    /**
     * Subscription of the most recent loadPage(position) request; it is disposed at the start of
     * the next call, so only the newest group's rows reach selectedLiveData.
     */
    private Disposable countDisposable;
    /**
     * Total from countObservable, or null after a failed count.
     */
    private final MutableLiveData<Integer> countLiveData = new MutableLiveData<>();
    /**
     * Header-plus-rows list built by loadPage(position): empty when the group has no rows, null on
     * error.
     */
    private final MutableLiveData<List<ItemTypeProvider>> selectedLiveData = new MutableLiveData<>();
    /**
     * One page of rows from historyPageByType, or null on error.
     */
    private final MutableLiveData<List<ItemTypeProvider>> downloadsLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<StatusHistoryGroup>> groupsLiveData = new MutableLiveData<>();
    /**
     * First row found for a queue id by loadHistory, or null when there is none or the query
     * fails.
     */
    private final MutableLiveData<StatusHistory> historyLiveData = new MutableLiveData<>();
    /**
     * Built on the first getDao call, so constructing the view model does not open the database.
     */
    private final Lazy<IStatusHistoryDao> daoLazy;

    /**
     * Subscription of the latest loadGroups stream, captured in onSubscribe and disposed when
     * loadGroups runs again.
     */
    private Disposable downloadDisposable;
    private IStatusDownloadService service;

    public final MutableLiveData<Integer> getCountLiveData() {
        return this.countLiveData;
    }

    public final MutableLiveData<List<ItemTypeProvider>> getSelectedLiveData() {
        return this.selectedLiveData;
    }

    public final MutableLiveData<List<ItemTypeProvider>> getDownloadsLiveData() {
        return this.downloadsLiveData;
    }

    public final MutableLiveData<List<StatusHistoryGroup>> getGroupsLiveData() {
        return this.groupsLiveData;
    }

    public final MutableLiveData<StatusHistory> getHistoryLiveData() {
        return this.historyLiveData;
    }

    public final void loadCount() {
        // No Disposable is kept for this request, so repeated calls all run and the last value
        // posted wins.
        this.service.countObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    public void onCount(int count) {
                        // postValue is used even though delivery is already on the main thread;
                        // LiveData applies the value on a later main-loop pass.
                        countLiveData.postValue(count);
                    }

                    @Override
                    public void onSuccess(Integer count) {
                        onCount(count);
                    }

                    @Override
                    public void onError(Throwable e) {
                        countLiveData.postValue(null);
                    }
                }));
    }

    public final void loadGroups() {
        // Cancels an earlier groups stream that is still running, so two streams cannot interleave
        // their posts.
        if (this.downloadDisposable != null) {
            Disposable disposable = this.downloadDisposable;
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }

        IStatusDownloadService downloadService = this.service;
        Context context = this.getContext();
        // This subscribes to an Observable rather than a Single, so onNext may post several group
        // lists before completion.
        downloadService.loadHistoryGroups(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new Observer<List<StatusHistoryGroup>>() {
                    public void onComplete() {
                    }

                    public void onSubscribe(Disposable d) {
                        downloadDisposable = d;
                    }

                    public void onGroups(List<StatusHistoryGroup> t) {
                        groupsLiveData.postValue(t);
                    }

                    public void onNext(List<StatusHistoryGroup> groups) {
                        onGroups(groups);
                    }

                    public void onError(Throwable e) {
                        groupsLiveData.postValue(null);
                    }
                }));
    }

    public final void loadPage(int position) {

        // Disposing the previous page request here means that, when positions change quickly, only
        // the last chosen group is posted.
        if (this.countDisposable != null) {
            Disposable disposable = this.countDisposable;
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }

        // Ref.ObjectRef gives the anonymous observer a mutable holder for the chosen group,
        // because captured locals must be effectively final.
        final Ref.ObjectRef<StatusHistoryGroup> groupRef = new Ref.ObjectRef<>();
        List originalRef = groupsLiveData.getValue();

        groupRef.element = null;

        // If groups have not loaded yet (null) or position is not below the list size, nothing is
        // requested and selectedLiveData keeps its previous value.
        if (originalRef != null && originalRef.size() > position) {

            groupRef.element = (StatusHistoryGroup) originalRef.get(position);

            // Rows are fetched by the group's cTime, so the group's time acts as the key for its
            // page.
            this.service.historyObservable(groupRef.element.getCTime())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<? extends StatusHistory>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            countDisposable = d;
                        }

                        public void onItems(List<? extends StatusHistory> t) {
                            List list = new ArrayList();
                            // An empty result posts an empty list with no header.
                            if (!t.isEmpty()) {

                                StatusHistory first = t.get(0);

                                if (groupRef.element == null) {
                                    groupRef.element = new StatusHistoryGroup();
                                }

                                StatusHistoryGroup group = groupRef.element;
                                // The header is rewritten from the fetched rows: cTime comes from
                                // the first row and itemCount from the row count, so three rows
                                // give itemCount 3. The object changed here is the same group
                                // instance held in groupsLiveData.
                                group.setCTime(first.getCTime());
                                group.setItemCount(t.size());

                                // Group header first, then its items
                                list.add(group);

                                list.addAll(t);
                            }

                            selectedLiveData.postValue(list);
                        }

                        public void onError(Throwable e) {
                            selectedLiveData.postValue(null);
                        }

                        public void onSuccess(List<? extends StatusHistory> items) {
                            onItems(items);
                        }
                    });
        }
    }

    public final void loadPage(int ctime, int page, int type) {
        // No Disposable is kept, so overlapping page requests may finish in any order and the last
        // one posted wins.
        this.service.historyPageByType(ctime, page, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new SingleObserver<List<? extends StatusHistory>>() {
                    public void onSubscribe(Disposable d) {
                    }

                    public void onPage(List<? extends StatusHistory> t) {

                        // A raw cast lets the row list be posted into the List<ItemTypeProvider>
                        // field without a compile-time type check.
                        downloadsLiveData.postValue((List) t);
                    }

                    public void onSuccess(List<? extends StatusHistory> items) {
                        onPage(items);
                    }

                    public void onError(Throwable e) {
                        downloadsLiveData.postValue(null);
                    }
                }));
    }

    public final void loadSource(DownloadSource downLoadSource) {
        // Passes the source's getDownloaded value to loadHistory, which treats it as the queue id.
        this.loadHistory(downLoadSource.getDownloaded());
    }

    public final void loadHistory(long queueId) {
        // Queries the DAO directly rather than the service; the first call here triggers the lazy
        // database lookup.
        this.getDao().queryASyn(queueId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((new SingleObserver<List<? extends StatusHistory>>() {
            public void onSubscribe(Disposable d) {
            }

            public void onHistory(List<? extends StatusHistory> t) {

                // The first row is used; an empty result posts null.
                historyLiveData.postValue(t.isEmpty() ? null : t.get(0));
            }

            public void onError(Throwable e) {
                historyLiveData.postValue(null);
            }

            public void onSuccess(List<? extends StatusHistory> items) {
                onHistory(items);
            }
        }));
    }
    /**
     * Reading daoLazy builds the DAO once, and later calls return the same instance.
     */
    private IStatusHistoryDao getDao() {
        Lazy<IStatusHistoryDao> lazy = this.daoLazy;
        return (IStatusHistoryDao) lazy.getValue();
    }

    public StatusHistoryViewModel(final Application application) {
        super(application);
        this.daoLazy = LazyKt.lazy(new Function0<IStatusHistoryDao>() {
            public final IStatusHistoryDao invoke() {
                // The Application serves as the Context that AppDatabaseHolder uses to open the
                // database; the resulting DAO is cached by the Lazy.
                return AppDatabaseHolder.Companion.getInstance().getDatabase((Context) application)
                        .statusHistoryDao();
            }
        });
        // Resolved once at construction; every loader except loadHistory and loadSource goes
        // through this service.
        service = StatusServiceLocator.INSTANCE.getStatusDownloadService();
    }

}
