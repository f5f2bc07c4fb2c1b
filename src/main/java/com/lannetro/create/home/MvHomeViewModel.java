package com.lannetro.create.home;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.v;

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

import d.a.g_2;

import f.f.b.k;
import f.n;

import java.util.Comparator;
import java.util.List;

@n
public final class MvHomeViewModel extends BaseAndroidViewModel {

    private final MvApiService api;

    private d.a.b.b_2 disposable;

    private final v<List<MvTab>> tabsLiveData = new v<>();

    private final v<BaseResponse<List<MvModel>>> mvListLiveData = new v<>();

    private final v<BaseResponse<List<MvModel>>> defaultMvListLiveData = new v<>();

    private final v<BaseResponse<MvModel>> detailLiveData = new v<>();

    public MvHomeViewModel(Application application) {
        super(application);
        k.c(application, "application");
        Object service = CreateRetrofitServiceManager.Companion.getLazyInstance().getRetrofit().a(MvApiService.class);
        k.a(service, "CreateRetrofitServiceMan\u2026reateHomeApi::class.java)");
        this.api = (MvApiService) service;
    }

    public final v<List<MvTab>> getTabsLiveData() {
        return this.tabsLiveData;
    }

    public final v<BaseResponse<List<MvModel>>> getMvListLiveData() {
        return this.mvListLiveData;
    }

    public final v<BaseResponse<List<MvModel>>> getDefaultMvListLiveData() {
        return this.defaultMvListLiveData;
    }

    public final LiveData<BaseResponse<MvModel>> getDetailLiveData() {
        return (LiveData) this.detailLiveData;
    }

    public final void loadTabs() {
        // Network work runs on a background scheduler and results are delivered on the Android
        // main thread, where posting to LiveData is allowed.
        this.api.getMvCategories().b(d.a.i.a_2.b()).a(d.a.a.b.a_2.a()).a((d.a.k) new MvListTimingObserver() {
            @Override
            protected void onSuccess(BaseResponse baseResponse) {
                k.c(baseResponse, "data");
                if (baseResponse.isSuccess()) {
                    MvHomeViewModel.this.getTabsLiveData().b((List) baseResponse.getData());
                } else {
                    // A response that is not a success publishes null, so observers must treat
                    // null as "no tabs".
                    MvHomeViewModel.this.getTabsLiveData().b((List<MvTab>) null);
                }
            }

            @Override
            protected void onFail(BaseResponse baseResponse) {
                k.c(baseResponse, "data");
                MvHomeViewModel.this.getTabsLiveData().b((List<MvTab>) null);
                // On failure the MV list is also cleared, since it cannot be shown without its
                // tabs.
                MvHomeViewModel.this.getMvListLiveData().b((BaseResponse) null);
            }
        });
    }

    public final void loadMvList(final int page, final int categoryId) {
        // Only one list request is kept alive: an unfinished earlier request is disposed so a slow
        // older page cannot overwrite a newer one.
        d.a.b.b_2 disposable = this.disposable;
        if (disposable != null && !disposable.b()) {
            disposable.a();
        }
        // Page size is fixed at 10.
        this.api.getMvList(page, 10, categoryId).b(d.a.i.a_2.b()).a(d.a.a.b.a_2.a()).a((d.a.k) new ApiCallback<List<MvModel>>() {
            @Override
            public void onSubscribe(d.a.b.b_2 disposable) {
                k.c(disposable, "d");
                super.onSubscribe(disposable);
                // Stores the new subscription so the next loadMvList call can cancel it.
                MvHomeViewModel.this.disposable = disposable;
            }

            @Override
            protected void onSuccess(BaseResponse<List<MvModel>> baseResponse) {
                k.c(baseResponse, "data");
                MvHomeViewModel.this.getMvListLiveData().b(baseResponse);
            }

            @Override
            protected void onFail(BaseResponse<List<MvModel>> baseResponse) {
                k.c(baseResponse, "data");
                // Only a failure on the first page of category 0 falls back to the locally bundled
                // default MVs; any other failure publishes null.
                if (page == 1 && categoryId == 0) {
                    MvHomeViewModel.this.loadDefaultMvList(StatusUtil.Companion.getStatus());
                } else {
                    MvHomeViewModel.this.getMvListLiveData().b((BaseResponse) null);
                }
            }
        });
    }

    public final void loadDefaultMvList(final int remain) {
        g_2 loadDefaultMvs = DefaultMvRepository.instance.loadDefaultMvs();
        // With status 2 the default list is flattened, sorted so entries with a local resource
        // come first, and collected back into one list.
        if (remain == 2) {
            loadDefaultMvs = loadDefaultMvs.a((d.a.d.f_2) MvListFlattener.INSTANCE).a((Comparator) MvPlaceholderComparator.INSTANCE).g().bh_();
            k.a(loadDefaultMvs, "defaultMv.flatMap { Obse\u2026          .toObservable()");
        }
        loadDefaultMvs.b(d.a.i.a_2.b()).a(d.a.a.b.a_2.a()).a((d.a.k) new d.a.k() {
            @Override
            public void onSubscribe(d.a.b.b_2 disposable) {
                k.c(disposable, "d");
            }

            @Override
            public void onNext(Object obj) {
                publishDefaultList((List) obj);
            }

            public void publishDefaultList(List<MvModel> list) {
                k.c(list, "t");
                BaseResponse<List<MvModel>> baseResponse = new BaseResponse<>();
                // Code 0 is set so the locally built response has the same shape as a server
                // reply.
                baseResponse.setCode(0);
                baseResponse.setData(list);
                MvHomeViewModel.this.getDefaultMvListLiveData().b(baseResponse);
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors from the default repository are ignored, so the default list LiveData
                // simply receives nothing.
                k.c(throwable, "e");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public final void loadMvDetail(String str) {
        k.c(str, "mvId");
        this.api.getMvDetail(str).b(d.a.i.a_2.b()).a(d.a.a.b.a_2.a()).a((d.a.k) new ApiCallback<MvModel>() {
            @Override
            protected void onSuccess(BaseResponse<MvModel> baseResponse) {
                k.c(baseResponse, "data");
                // Success and failure both go through dispatchDetail, so it alone decides what
                // observers see.
                MvHomeViewModel.this.dispatchDetail(baseResponse, MvHomeViewModel.this.detailLiveData);
            }

            @Override
            protected void onFail(BaseResponse<MvModel> baseResponse) {
                k.c(baseResponse, "data");
                MvHomeViewModel.this.dispatchDetail(baseResponse, MvHomeViewModel.this.detailLiveData);
            }
        });
    }

    static final class MvListFlattener<T, R> implements d.a.d.f_2 {
        public static final MvListFlattener INSTANCE = new MvListFlattener();

        MvListFlattener() {
        }

        public final g_2<MvModel> flatten(List<MvModel> list) {
            k.c(list, "it");
            // Emits each model of the list as its own item so they can be sorted individually.
            return g_2.a((Iterable) list);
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
        public int compare(MvModel mvModel, MvModel mvModel2) {
            return compareByLocalPath(mvModel, mvModel2);
        }

        // models without a local resource go after those that have one
        public final int compareByLocalPath(MvModel mvModel, MvModel mvModel2) {
            // A null or empty local path counts as missing.
            boolean firstMissing = true;
            CharSequence resourceLocalPath = mvModel.getResourceLocalPath();
            if (resourceLocalPath != null && resourceLocalPath.length() != 0) {
                firstMissing = false;
            }
            boolean secondMissing = true;
            CharSequence resourceLocalPath2 = mvModel2.getResourceLocalPath();
            if (resourceLocalPath2 != null && resourceLocalPath2.length() != 0) {
                secondMissing = false;
            }
            // Returns 1 when only the first is missing, -1 when only the second is, else 0; ties
            // keep their order in a stable sort. Example: (missing, present) gives 1, placing the
            // present one first.
            if (firstMissing != secondMissing) {
                return firstMissing && !secondMissing ? 1 : -1;
            }
            return 0;
        }
    }
}
