/*
 * Fetches remote launch configuration and the home tab list, and writes the results into
 * preference singletons. fetchLaunchConfig runs its request on the IO scheduler and handles the
 * reply on the main thread. Present LaunchBean fields are stored and recorded as EventRecord2
 * events through StatisticsSdk, with extra conditions on the status saver and mv fields. fetchTabs
 * stores a non-empty tab list as JSON under "tabs". Neither method returns a value or exposes
 * LiveData, so callers see results only through the stored settings.
 */
package com.talriza.chat.ui.activity;

import com.google.gson.JsonObject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.galviza.recommend.api.IRecommendApi;
import com.galviza.recommend.bean.TabBean;
import com.galviza.recommend.service.RecommendRetrofitService;
import com.lannetro.home.prefs.HomePrefs;
import com.lannetro.home.prefs.StatusPrefs;
import com.lannetro.net.ApiCallback;
import com.lannetro.net.BaseResponse;
import com.lannetro.statistics.db.entity.EventRecord2;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.api.ProfileApi;
import com.talriza.chat.base.util.BaseSettings;
import com.talriza.chat.base.util.GuideSettings;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.base.viewmodel.BaseViewModel;
import com.talriza.chat.bean.LaunchBean;
import com.talriza.chat.service.LaunchRetrofitService;

import java.util.List;

/**
 * LaunchActivity and LaunchGuideActivity each obtain their own instance; each calls one of these
 * methods.
 */
public class LaunchViewModel extends BaseViewModel {
    public void fetchLaunchConfig() {
        // The request arguments are passed as given. The callback runs on the main thread, so all
        // preference writes below happen there.
        LaunchRetrofitService.getINSTANCE().createService(ProfileApi.class).getAbTestProfile(21051900, "vstatus", 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiCallback<LaunchBean>(){
            @Override
            protected void onSuccess(BaseResponse<LaunchBean> baseResponse) {
                // A reply without data changes nothing; unlike onFail, it never sets a default
                // type.
                if (baseResponse.getData() == null) return;
                LaunchBean data = baseResponse.getData();
                if (data.getStatus_saver_guide_type() != null) {
                    // server_configuration_status is recorded only while the stored type is still
                    // 0, so just the first server value is recorded. The type itself is
                    // overwritten on every reply that carries it. Example: stored 0 and server 3
                    // records "3" and stores 3; on a later reply with stored 3, nothing is
                    // recorded.
                    if (GuideSettings.INSTANCE.getStatusSaverType() == 0) {
                        EventRecord2 record = new EventRecord2();
                        record.setKey("server_configuration_status");
                        record.setValue(data.getStatus_saver_guide_type().getAction() + "");
                        StatisticsSdk.INSTANCE.add(record);
                    }
                    GuideSettings.INSTANCE.setStatusSaverType(data.getStatus_saver_guide_type().getAction());
                }

                if (data.getIns_fb_guide_type() != null) {
                    GuideSettings.INSTANCE.setInsFbGuideType(data.getIns_fb_guide_type().getAction());
                    EventRecord2 record = new EventRecord2();
                    record.setKey("ins_fb_guide_type");
                    record.setValue(data.getIns_fb_guide_type().getAction() + "");
                    StatisticsSdk.INSTANCE.add(record);
                }

                if (data.getHome_page_show_type() != null) {
                    HomePrefs.INSTANCE.setShowType(data.getHome_page_show_type().getAction());
                    EventRecord2 record = new EventRecord2();
                    record.setKey("home_page_show_type");
                    record.setValue(data.getHome_page_show_type().getAction() + "");
                    StatisticsSdk.INSTANCE.add(record);
                }

                if (data.getStatus_browser_page_type() != null) {
                    StatusPrefs.INSTANCE.setBrowserPageType(data.getStatus_browser_page_type().getAction());
                    EventRecord2 record = new EventRecord2();
                    record.setKey("status_browser_page_type");
                    record.setValue(data.getStatus_browser_page_type().getAction() + "");
                    StatisticsSdk.INSTANCE.add(record);
                }

                if (data.getStatus_download_page_type() != null) {
                    StatusPrefs.INSTANCE.setDownloadPageType(data.getStatus_download_page_type().getAction());
                    EventRecord2 record = new EventRecord2();
                    record.setKey("status_download_page_type");
                    record.setValue(data.getStatus_download_page_type().getAction() + "");
                    StatisticsSdk.INSTANCE.add(record);
                }

                if (data.getMv_show_type() != null) {
                    // Once the mv guide has been shown, a server value no longer changes the
                    // stored type. This block is last, so the early return skips nothing else.
                    if (GuideSettings.INSTANCE.isMvShowed()) return;
                    int type = data.getMv_show_type().getAction();
                    GuideSettings.INSTANCE.setMvShowType(type);
                    EventRecord2 record = new EventRecord2();
                    record.setKey("mv_show_type");
                    record.setValue(type + "");
                    StatisticsSdk.INSTANCE.add(record);
                }
            }

            @Override
            protected void onFail(BaseResponse<LaunchBean> baseResponse) {
                // Only a type still at 0 changes on failure: "0" is recorded and the type becomes
                // 2, so later failures record nothing. A type already received from the server is
                // kept.
                if (GuideSettings.INSTANCE.getStatusSaverType() == 0) {
                    EventRecord2 record = new EventRecord2();
                    record.setKey("server_configuration_status");
                    record.setValue("0");
                    StatisticsSdk.INSTANCE.add(record);
                    GuideSettings.INSTANCE.setStatusSaverType(2);
                }
            }
        });
    }

    /**
     * Keeps the previously stored tabs when the reply fails, has null data or holds an empty list.
     * Only a non-empty list replaces the "tabs" string.
     */
    public void fetchTabs() {
        RecommendRetrofitService.getInstance().createService(IRecommendApi.class)
                .getTabs(new JsonObject())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<List<TabBean>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<TabBean>> baseResponse) {
                        if (baseResponse.getData() == null) {
                            return;
                        }
                        if (baseResponse.getData().size() > 0) {
                            String tabsStr = JsonUtils.toJson(baseResponse.getData());
                            BaseSettings.getInstance().putString("tabs", tabsStr);
                        }
                    }

                    @Override
                    protected void onFail(BaseResponse<List<TabBean>> baseResponse) {

                    }
                });
    }
}
