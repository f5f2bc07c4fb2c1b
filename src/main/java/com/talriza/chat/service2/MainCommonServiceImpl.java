/*
 * ARouter-registered implementation of IMainCommonService. It forwards calls to the status
 * service, notifications, FCM token sync, two creation-id network requests and startup analytics.
 * init must run before release, because release reads the stored context for Firebase and
 * AppsFlyer. The Retrofit service is created on the first network call and cached. getLoginType
 * reads a stored count, and refreshLoginState and clearCache each act on one value of it.
 */
package com.talriza.chat.service2;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.melvirex.sdk.model.PushSharePreferences;
import com.melvirex.sdk.notification.DoudiNotificationHelper;
import com.lannetro.common.main.service.IMainCommonService;
import com.lannetro.downloadstatus.simple.download.IStatusService;
import com.lannetro.net.BaseResponse;
import com.lannetro.statistics.db.entity.EventRecord2;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.StartupTasks;
import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.http.retrofit.ApiService;
import com.talriza.chat.http.retrofit.RetrofitProvider;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.DateUtil;

import io.reactivex.Observable;

import retrofit2.Response;

@Route(path = "/main/common_service")
public class MainCommonServiceImpl implements IMainCommonService {

    private Context context;
    private ApiService apiService;

    @Override
    public void setLoginState(int state) {
        // Looks up the status service by route on each call; if the route yields nothing or
        // another type, the call does nothing.
        Object objService = ARouter.getInstance().build("/status/status_service").navigation();
        if (objService instanceof IStatusService){
            IStatusService StatusService = (IStatusService)objService;
            StatusService.recordDoudiClicked(state);
        }
    }

    @Override
    public void setLoginStateWithMessage(int styleType, String message) {
        DoudiNotificationHelper.showCmsNotification(styleType, message);
    }

    @Override
    public void refreshLoginState() {
        // Only type 1 triggers an FCM token sync; any other value, including -1, returns early.
        boolean isLogin = getLoginType() == 1 ? true : false;
        if (!isLogin){
            return;
        }
        SyncManager.getInstance().syncFcmToken();
    }

    @Override
    public void clearCache() {
        // Only type 2 restores the FCM token; other values are ignored.
        boolean isNoLogin = getLoginType() == 2 ? true : false;
        if (!isNoLogin){
            return;
        }
        SyncManager.getInstance().restoreFcmToken();
    }

    @Override
    public int getLoginType() {
        return PushSharePreferences.getInstance().getStyleCount(-1);
    }

    @Override
    public Observable<Response<BaseResponse<ProfileInfo>>> fetchProfile(String crationUid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("creation_id", crationUid);
        // If the service cannot be created, an empty Observable is returned instead of a network call, so
        // callers get no response rather than null.
        if (getApiService() != null)
            return getApiService().getCreationProfile(jsonObject);
        else
            return Observable.empty();
    }

    @Override
    public Observable<Response<BaseResponse<Object>>> fetchUserInfo(String crationUid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("creation_id", crationUid);
        // Unlike fetchProfile, this body also carries a fixed channel value of "1".
        jsonObject.addProperty("channel", "1");
        if (getApiService() != null)
            return getApiService().downloadCreation(jsonObject);
        else
            return Observable.empty();
    }

    @Override
    public void release() {
        // Starts deferred startup work with the application instance. The AppsFlyer id is then
        // recorded directly, while the Firebase id is recorded later from a completion callback.
        StartupTasks.startDelayedTasks(BaseApplication.getInstance());
        FirebaseAnalytics.getInstance(context).getAppInstanceId()
                .addOnCompleteListener(MainCommonServiceImpl::logFirebaseId);
        EventRecord2 record = new EventRecord2();
        record.setKey("appsflyer_id");
        // Concatenating with an empty string turns a null id into the text "null" rather than
        // failing.
        record.setValue(AppsFlyerLib.getInstance().getAppsFlyerUID(context) + "");
        StatisticsSdk.INSTANCE.add(record);
    }

    /**
     * The Firebase id is recorded only when the task succeeded; otherwise nothing is logged.
     */
    private static void logFirebaseId(Task<String> task) {
        if (task.isSuccessful()) {
            EventRecord2 record = new EventRecord2();
            record.setKey("firebase_id");
            record.setValue(task.getResult() + "");
            StatisticsSdk.INSTANCE.add(record);
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    private ApiService getApiService() {
        // Caches the created service; if creation returns null, the next call tries again.
        if (apiService == null)
            apiService = RetrofitProvider.INSTANCE.createService(ApiService.class);
        return apiService;
    }

    @Override
    public void initCommon(Context context) {
        CommonUtils.openSystemSettings(context);
    }

    @Override
    public boolean isFollowing(long activityId) {
        // The result is simply DateUtil.isToday applied to the given id.
        if (DateUtil.isToday(activityId)) {
            return true;
        }
        return false;
    }
}
