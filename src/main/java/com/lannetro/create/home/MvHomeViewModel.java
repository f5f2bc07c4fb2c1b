/*
 * Loads Mv tabs, paged Mv lists, a fallback default list and single Mv details, and publishes each
 * result through its own LiveData. Each network call is built on the Retrofit-created api, runs on
 * the io scheduler and is delivered on the main thread, where its callback posts into a LiveData
 * field. Only the paged list keeps its subscription in disposable, so a new page request cancels
 * the one before it. When the first page of category 0 fails, loadDefaultMvList takes over and
 * posts into defaultMvListLiveData rather than mvListLiveData, so a screen that shows the list
 * must watch both.
 */
package com.lannetro.create.home;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import com.lannetro.create.CreateRetrofitServiceManager;
import com.lannetro.create.home.bean.MvModel;
import com.lannetro.create.home.bean.MvTab;
import com.lannetro.create.home.remote.MvApiService;
import com.lannetro.create.home.stats.MvListTimingObserver;
import com.lannetro.create.mv.DefaultMvRepository;
import com.lannetro.net.ApiCallback;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.base.util.StatusUtil;
import com.talriza.chat.base.viewmodel.BaseAndroidViewModel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import java.util.Comparator;
import java.util.List;

@Metadata
public final class MvHomeViewModel extends BaseAndroidViewModel {

    /**
     * Created once in the constructor from the shared Retrofit instance and used by every network
     * load here.
     */
    private final MvApiService api;

    /**
     * Subscription of the latest loadMvList request; set in onSubscribe and disposed when the next
     * list request starts, while the other loads never touch it.
     */
    private io.reactivex.disposables.Disposable disposable;

    private final MutableLiveData<List<MvTab>> tabsLiveData = new MutableLiveData<>();

    /**
     * Receives each list reply as it came; null means a failed request other than the first page
     * of category 0.
     */
    private final MutableLiveData<BaseResponse<List<MvModel>>> mvListLiveData = new MutableLiveData<>();

    /**
     * Filled only by loadDefaultMvList, with a locally built response instead of a server reply.
     */
    private final MutableLiveData<BaseResponse<List<MvModel>>> defaultMvListLiveData = new MutableLiveData<>();

    private final MutableLiveData<BaseResponse<MvModel>> detailLiveData = new MutableLiveData<>();

    public MvHomeViewModel(Application application) {
        super(application);
        Intrinsics.checkParameterIsNotNull(application, "application");
        Object service = CreateRetrofitServiceManager.Companion.getInstance().getRetrofit().create(MvApiService.class);
        Intrinsics.checkExpressionValueIsNotNull(service, "CreateRetrofitServiceMan\u2026reateHomeApi::class.java)");
        this.api = (MvApiService) service;
    }

    public final MutableLiveData<List<MvTab>> getTabsLiveData() {
        return this.tabsLiveData;
    }

    public final MutableLiveData<BaseResponse<List<MvModel>>> getMvListLiveData() {
        return this.mvListLiveData;
    }

    public final MutableLiveData<BaseResponse<List<MvModel>>> getDefaultMvListLiveData() {
        return this.defaultMvListLiveData;
    }

    /**
     * Exposed as read-only LiveData, so only this class can post detail results.
     */
    public final LiveData<BaseResponse<MvModel>> getDetailLiveData() {
        return (LiveData) this.detailLiveData;
    }

    /**
     * Requests the tab categories; a reply that is not isSuccess posts null instead of leaving old
     * tabs in place.
     */
    public final void loadTabs() {
        this.api.getMvCategories().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Observer) new MvListTimingObserver() {
            @Override
            protected void onSuccess(BaseResponse baseResponse) {
                Intrinsics.checkParameterIsNotNull(baseResponse, "data");
                if (baseResponse.isSuccess()) {
                    MvHomeViewModel.this.getTabsLiveData().postValue((List) baseResponse.getData());
                } else {
                    MvHomeViewModel.this.getTabsLiveData().postValue(null);
                }
            }

            @Override
            protected void onFail(BaseResponse baseResponse) {
                Intrinsics.checkParameterIsNotNull(baseResponse, "data");
                // A failed tab request posts null to both tabs and list, so observers of either
                // one see the failure.
                MvHomeViewModel.this.getTabsLiveData().postValue(null);
                MvHomeViewModel.this.getMvListLiveData().postValue(null);
            }
        });
    }

    public final void loadMvList(final int page, final int categoryId) {
        // Cancelling the previous request keeps a slow reply for an older page or category from
        // posting after a newer one.
        io.reactivex.disposables.Disposable disposable = this.disposable;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Page size is fixed at 10 items.
        this.api.getMvList(page, 10, categoryId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Observer) new ApiCallback<List<MvModel>>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                Intrinsics.checkParameterIsNotNull(disposable, "d");
                super.onSubscribe(disposable);
                // Kept so the next loadMvList call can dispose this request.
                MvHomeViewModel.this.disposable = disposable;
            }

            @Override
            protected void onSuccess(BaseResponse<List<MvModel>> baseResponse) {
                Intrinsics.checkParameterIsNotNull(baseResponse, "data");
                MvHomeViewModel.this.getMvListLiveData().postValue(baseResponse);
            }

            @Override
            protected void onFail(BaseResponse<List<MvModel>> baseResponse) {
                Intrinsics.checkParameterIsNotNull(baseResponse, "data");
                // Only the very first page of category 0 falls back to the default list:
                // loadMvList(1, 0) failing calls loadDefaultMvList, while loadMvList(2, 0) failing
                // posts null.
                if (page == 1 && categoryId == 0) {
                    MvHomeViewModel.this.loadDefaultMvList(StatusUtil.Companion.getStatus());
                } else {
                    MvHomeViewModel.this.getMvListLiveData().postValue(null);
                }
            }
        });
    }

    public final void loadDefaultMvList(final int remain) {
        Observable loadDefaultMvs = DefaultMvRepository.instance.loadDefaultMvs();
        // With remain 2 the emitted list is split into items, sorted by MvPlaceholderComparator
        // and gathered back into one list, so [A without local path, B with one] becomes [B, A];
        // other values pass the repository list through unsorted.
        if (remain == 2) {
            loadDefaultMvs = loadDefaultMvs.flatMap((io.reactivex.functions.Function) MvListFlattener.INSTANCE).sorted((Comparator) MvPlaceholderComparator.INSTANCE).toList().toObservable();
            Intrinsics.checkExpressionValueIsNotNull(loadDefaultMvs, "defaultMv.flatMap { Obse\u2026          .toObservable()");
        }
        loadDefaultMvs.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Observer) new io.reactivex.Observer() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                Intrinsics.checkParameterIsNotNull(disposable, "d");
            }

            @Override
            public void onNext(Object obj) {
                // Each emitted list is wrapped and posted as one response.
                publishDefaultList((List) obj);
            }

            public void publishDefaultList(List<MvModel> list) {
                Intrinsics.checkParameterIsNotNull(list, "t");
                BaseResponse<List<MvModel>> baseResponse = new BaseResponse<>();
                // Code 0 is set by hand because this response never came from the server.
                baseResponse.setCode(0);
                baseResponse.setData(list);
                MvHomeViewModel.this.getDefaultMvListLiveData().postValue(baseResponse);
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors are dropped, so a failed default load posts nothing and observers keep
                // their last value.
                Intrinsics.checkParameterIsNotNull(throwable, "e");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public final void loadMvDetail(String mvId) {
        Intrinsics.checkParameterIsNotNull(mvId, "mvId");
        // Success and failure both post the response itself, so observers must check its code to
        // tell them apart.
        this.api.getMvDetail(mvId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Observer) new ApiCallback<MvModel>() {
            @Override
            protected void onSuccess(BaseResponse<MvModel> baseResponse) {
                Intrinsics.checkParameterIsNotNull(baseResponse, "data");
                MvHomeViewModel.this.dispatchDetail(baseResponse, MvHomeViewModel.this.detailLiveData);
            }

            @Override
            protected void onFail(BaseResponse<MvModel> baseResponse) {
                Intrinsics.checkParameterIsNotNull(baseResponse, "data");
                MvHomeViewModel.this.dispatchDetail(baseResponse, MvHomeViewModel.this.detailLiveData);
            }
        });
    }

    /**
     * Hands a detail reply, success or failure alike, to its observers.
     */
    private void dispatchDetail(BaseResponse<MvModel> response, MutableLiveData<BaseResponse<MvModel>> liveData) {
        liveData.postValue(response);
    }

    /**
     * Stateless function for flatMap that turns one List into an Observable emitting its items in
     * list order; the single INSTANCE is shared.
     */
    static final class MvListFlattener<T, R> implements io.reactivex.functions.Function {
        public static final MvListFlattener INSTANCE = new MvListFlattener();

        MvListFlattener() {
        }

        public final Observable<MvModel> flatten(List<MvModel> list) {
            Intrinsics.checkParameterIsNotNull(list, "it");
            return Observable.fromIterable((Iterable) list);
        }

        @Override
        public Object apply(Object obj) {
            return flatten((List) obj);
        }
    }

    static final class MvPlaceholderComparator<T> implements Comparator<MvModel> {
        public static final MvPlaceholderComparator INSTANCE = new MvPlaceholderComparator();

        MvPlaceholderComparator() {
        }

        @Override
        public int compare(MvModel first, MvModel second) {
            return compareByLocalPath(first, second);
        }

        // models without a local resource go after those that have one
        public final int compareByLocalPath(MvModel first, MvModel second) {
            // Null and empty paths both count as missing. Trace: first missing and second present
            // gives 1, the reverse gives -1, and both missing or both present gives 0.
            boolean firstMissing = true;
            CharSequence firstPath = first.getResourceLocalPath();
            if (firstPath != null && firstPath.length() != 0) {
                firstMissing = false;
            }
            boolean secondMissing = true;
            CharSequence secondPath = second.getResourceLocalPath();
            if (secondPath != null && secondPath.length() != 0) {
                secondMissing = false;
            }
            if (firstMissing != secondMissing) {
                return firstMissing && !secondMissing ? 1 : -1;
            }
            return 0;
        }
    }
}
