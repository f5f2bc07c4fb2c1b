/*
 * Requests the common configuration on each loadConfig call and spreads the response over app-wide
 * state. A data array of typed switches and many optional top-level sections are written into
 * preferences, static application flags and singleton managers. Parsing yields only a default-tab
 * pair, which dispatchPair forwards to onIntResult; a request error goes through dispatchString to
 * onStringResult instead. Either outcome ends by calling LeoricStarter.start, and parsing may also
 * schedule a deferred-link fetch on a named handler proxy.
 */
package com.talriza.chat.main.tab.protocol.impl;

import android.content.SharedPreferences;

import com.network.callback.DataCallback2;
import com.network.callback.ErrorCallback;
import com.drarivio.leoric.LeoricManager;
import com.drarivio.leoric.LeoricStarter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import androidx.core.util.Pair;
import com.lannetro.home.prefs.HomePrefs;
import com.lannetro.home.prefs.StatusPrefs;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.score.internal.ScoreManager;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.camera.project.HandlerManager2;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.main.tab.protocol.TabProtocol;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.dns.bean.DomainBean;
import com.talriza.chat.net.dns.internal.IpPool;
import com.talriza.chat.recommend.quality.service.QualityManagerImpl;
import com.talriza.chat.ui.activity.home.bean.AliveInfo;
import com.talriza.chat.util2.UserPreferences;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取通用配置等
 */
public class TabConfigLoader implements TabProtocol {
    private UseOkHttp http;

    public TabConfigLoader() {
        if (http == null) {
            http = new UseOkHttp();
        }
    }

    /**
     * The lambdas route HttpCallback's data and error outcomes to the static dispatchers;
     * parseResponse turns the raw body into the pair they receive.
     */
    public void loadConfig(final TabCallback callback){
        DataCallback2<Pair<Integer, Integer>> dataCallback = result -> dispatchPair(callback, result);
        ErrorCallback errorCallback = (type, error) -> dispatchString(callback,  type, error);
        HttpUtils.HttpCallback<Pair<Integer, Integer>> httpCallback = new HttpUtils.HttpCallback<Pair<Integer, Integer>>(dataCallback, errorCallback) {
            @Override
            public Pair<Integer, Integer> parseResponse(String data) {
                return parseConfig(data);
            }

            public Pair<Integer, Integer> parseConfig(String data) {
                // 解析Data字段里面的数据
                Pair<Integer, Integer> firstPopupInfo = null;
                // One try covers every section, so the first exception stops all later sections.
                // Examples are a missing data array, a non-numeric field or a failed cast. The
                // exception is logged and whatever pair was found so far is returned.
                try {
                    JsonObject jsonObject = JsonUtils.parseJson(data);
                    //登录挂件是否开启
                    JsonArray jsonElements = jsonObject.getAsJsonArray("data");
                    Iterator<JsonElement> iterator = jsonElements.iterator();
                    /*
                    * 通用配置的type含义：
                    * 1.登录插件总开关
                    * 2.默认页面id
                    * 3.本地重复类型文件上传开关
                    * 4.调用google mlkit算法
                    * */
                    while (iterator.hasNext()) {
                        JsonElement next = iterator.next();
                        // Each entry is re-parsed with org.json, whose getInt throws when type or
                        // status is missing or not numeric, ending the whole parse.
                        JSONObject innerObject = new JSONObject(next.toString());
                        int typeId = innerObject.getInt("type");
                        int status = innerObject.getInt("status");
                        if (typeId == 1) {
                            UserPreferences.getInstance().setLoginDialogSwitch(status);
                        }else if (typeId == 2){
                            // The default tab id arrives as a string:
                            // {"type":2,"status":1,"data":"3"} yields Pair(2, 3). A later type-2
                            // entry replaces an earlier one, and a non-numeric string throws.
                            if (status == 1 && innerObject.has("data")){
                                int defaultTabId = Integer.parseInt(innerObject.getString("data"));
                                firstPopupInfo = new Pair<>(typeId, defaultTabId);
                            }
                        }else if (typeId == 3) {
                            if (status == 1) {
                                // These flags are only ever raised here; a status other than 1
                                // leaves the current value untouched.
                                VshowApplication.enableLocalFilter = true;
                            }
                        }else if (typeId == 4) {
                            if (status == 1) {
                                VshowApplication.enableDetectFaceWithMLKit = true;
                            }
                        }
                    }

                    // Called before the remaining sections, so the deferred link is scheduled even
                    // if a later section throws.
                    scheduleDeferredLink(jsonObject);

                    JsonElement keepAliveConfig = jsonObject.get("keepAliveConfig");
                    if (keepAliveConfig != null) {
                        AliveInfo aliveInfo = JsonUtils.fromJson(keepAliveConfig, AliveInfo.class);
                        LeoricManager.getInstance().updateAliveInfo(aliveInfo);
                    }

                    JsonElement googleScorePopupType = jsonObject.get("googleScorePopupType");
                    if (googleScorePopupType != null) {
                        // Only the exact value 1 enables scoring; any other number disables it.
                        ScoreManager.getInstance().setEnabled(googleScorePopupType.getAsInt() == 1);
                    }

                    JsonElement cornerMarkerConfig = jsonObject.get("cornerMarkerConfig");
                    if (null != cornerMarkerConfig) {
                        // A nested try keeps a malformed corner-marker entry from stopping the
                        // remaining sections.
                        try {
                            boolean enableDisplay = new JSONObject(cornerMarkerConfig.toString()).getBoolean("enableDisplay");
                            UserPreferences.getInstance().setCornerMarkerTester(enableDisplay);
                        } catch (Exception ignored) {
                        }
                    }

                    /**   "visitorModeConfig":{
                             "enableVisitorMode":false,
                             "curDeviceRegistered":false
                         },**/
                    JsonObject visitorModeConfig = (JsonObject) jsonObject.get("visitorModeConfig");
                    if (null != visitorModeConfig) {
                        JsonElement enableVisitorMode = visitorModeConfig.get("enableVisitorMode");
                        if (null != enableVisitorMode) {
                            // Mode 0 is Context.MODE_PRIVATE; apply writes asynchronously.
                            SharedPreferences sp = VshowApplication.getInstance().getSharedPreferences("vstatus", 0);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("enable_visitor_mode", enableVisitorMode.getAsBoolean());
                            editor.apply();
                        }

                        JsonElement curDeviceRegistered = visitorModeConfig.get("curDeviceRegistered");
                        if (null != curDeviceRegistered) {
                            UserPreferences.getInstance().setCurDeviceRegistered(curDeviceRegistered.getAsBoolean());
                        }
                    }

                    JsonElement httpDNSList = jsonObject.get("httpDNSList");
                    if (httpDNSList != null) {
                        // A TypeToken keeps the list's element type, which erasure would otherwise
                        // lose during deserialization.
                        Type type = new TypeToken<List<DomainBean.Domain>>(){}.getType();
                        List<DomainBean.Domain> download = JsonUtils.fromJsonType(httpDNSList, type);
                        if (download != null) {
                            IpPool.INSTANCE.refreshDomainMap(DomainBean.Companion.buildDomainData(download));
                        }
                    }

                    JsonElement cdnList = jsonObject.get("videoQualityConfig");
                    // Called even when the key is absent, passing null; the error path makes the
                    // same null call.
                    QualityManagerImpl.getInstance().loadConfig(cdnList);

                    JsonElement phoneGrade = jsonObject.get("phone_grade");
                    if (null != phoneGrade) {
                        // Read with getAsInt, so a non-numeric grade ends the parse.
                        int phoneLevel = phoneGrade.getAsInt();
                        UserPreferences.getInstance().setPhoneGrade(phoneLevel);
                    }

                    //首页start H5链接配置
                    JsonElement h5Link = jsonObject.get("vstatus_home_page_h5_link");
                    if (null != h5Link) {
                        // Wrapped so that a non-string link is skipped without stopping later
                        // sections.
                        try {
                            HomePrefs.INSTANCE.setH5Link(h5Link.getAsString());
                        } catch (Exception ignored) {
                        }
                    }

                    // the status saver's source mode (ChatConfig.sourceMode)
                    JsonElement sourceMode = jsonObject.get("status_source_mode");
                    if (null != sourceMode) {
                        UserPreferences.getInstance().setVshowInt("status_source_mode", sourceMode.getAsInt());
                    }

                    JsonElement uploadTypeSwitch = jsonObject.get("enable_upload_status_for_analysis");
                    if (null != uploadTypeSwitch) {
                        // Same isolation as the H5 link: a bad value is skipped.
                        try {
                            StatusPrefs.INSTANCE.setWhatsappUploadEnable(uploadTypeSwitch.getAsBoolean());
                        } catch (Exception ignored) {
                        }
                    }

                    // 自定义下载弹窗上限次数与周期时长配置
                    // 与后端协议：download_push_config
                    JsonObject downloadPushConfig = (JsonObject)  jsonObject.get("download_push_config");
                    if (downloadPushConfig != null) {
                        JsonElement maxTimes = downloadPushConfig.get("max_push_times");
                        if (maxTimes != null) {
                            StatusPrefs.INSTANCE.setMaxPushTimes(maxTimes.getAsInt());
                        }
                        JsonElement minutes = downloadPushConfig.get("min_interval_minutes");
                        if (minutes != null) {
                            StatusPrefs.INSTANCE.setMinIntervalMinutes(minutes.getAsInt());
                        }
                    }
                } catch (Exception e) {
                    LannetroLog.logErrorWithPrefix("CommonConfig", e.getMessage());
                }
                // Null unless a type-2 entry with status 1 and a data field was parsed.
                return firstPopupInfo;
            }

            private void scheduleDeferredLink(JsonObject jsonObject) {
                // Scheduling happens only while isActive is true; otherwise a warning is logged
                // and nothing is posted.
                if (!UserPreferences.getInstance().isActive()) {
                    LannetroLog.logWarn("MainModel", "fetchDeferredAppLinkData skip, not the first launch");
                    return;
                }
                JsonElement ddlType = jsonObject.get("ddlType");
                int type = ddlType != null ? ddlType.getAsInt() : 0;
                // ddlType 1 posts immediately; any other value, or no key at all, delays by 3000
                // ms.
                long delay = (type == 1) ? 0L : 3000L;
                // The posted runnable releases this DDL_Loop proxy when it finishes.
                HandlerManager2.getInstance().getProxy("DDL_Loop").postDelayed(new DeferredLinkRunnable(), delay);
            }
        };
        httpCallback.setIgnoreCancelError(false);
        http.getCommonConfig(true, httpCallback);
    }

    /**
     * The listener may be null here. The quality manager is still reset with a null config and
     * LeoricStarter is still started, so the error path keeps the success path's side effects.
     */
    private static void dispatchString(TabCallback listener, int code, String errorInfo) {
        if (listener != null) {
            listener.onStringResult(code, errorInfo);
        }
        QualityManagerImpl.getInstance().loadConfig(null);
        LeoricStarter.start();
    }

    /**
     * Forwards only a pair with both parts set, so a response without an enabled default tab
     * produces no onIntResult call; LeoricStarter starts either way.
     */
    private static void dispatchPair(TabCallback listener, Pair<Integer, Integer> errorInfo) {
        if (errorInfo != null && errorInfo.first != null && errorInfo.second != null) {
            listener.onIntResult(errorInfo.first, errorInfo.second);
        }
        LeoricStarter.start();
    }

    /**
     * Static, so the queued task holds no reference to the loader; it fetches the deferred link
     * with the application instance and then releases the handler proxy.
     */
    private static class DeferredLinkRunnable implements Runnable {

        @Override
        public void run() {
            VshowApplication application = VshowApplication.getInstance();
            SyncManager.getInstance().fetchDeferredAppLink(application);
            HandlerManager2.getInstance().releaseProxy("DDL_Loop");
        }
    }
}
