/*
 * Reads network timeouts and a video host from Firebase Remote Config, and fixes this device's A/B
 * groups for the home layout, publishing and preset video. fetch() configures Remote Config
 * lazily, then on fetchAndActivate completion records whether it succeeded and uses that flag to
 * pick the publish and preset-video groups. Each group is chosen once and persisted in
 * UserPreferences, and matching text labels are pushed into VshowApplication.deviceInfo;
 * fetchImsi() replays those labels from the stored values. The home group is cached in mLocalType
 * and, when nothing is stored, derived from the device id.
 */
package com.talriza.chat.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.util2.UserPreferences;

import java.util.Random;

public class HttpTimeOutConfig {
    private static final String TAG = "HttpTimeOutConfig";


    /**
     * Prefixes joined with the upper-cased network type to form Remote Config keys.
     */
    private static final String CONNECT_TIMEOUT = "connectTimeout_";
    private static final String READ_WRITE_TIMEOUT = "readWriteTimeout_";
    private static final String AB_TEST_CONFIG_KEY = "key_ab_test_config";
    private static final String POPULAR_TYPE_DOUBLE = "popularTypeDouble";
    private static final String PUBLISH_TYPE = "publishType";
    private static final String USE_PRESET_VIDEO_TYPE = "usepresetvideoType";
    private static final String VIDEO_HOST = "videoHost";

    /**
     * Home-layout group codes stored under POPULAR_TYPE_DOUBLE; -1 means no group is known, and
     * the *_RANDOM codes mark groups set without a remote result.
     */
    public static final int LOCAL_POPULAR_TYPE_FAILED = -1;
    public static final int LOCAL_POPULAR_TYPE_SINGLE = 1;
    public static final int LOCAL_POPULAR_TYPE_DOUBLE = 2;
    private static final int LOCAL_POPULAR_TYPE_SINGLE_RANDOM = 3;
    private static final int LOCAL_POPULAR_TYPE_DOUBLE_RANDOM = 4;
    public static final int LOCAL_POPULAR_TYPE_C = 5;
    public static final int LOCAL_POPULAR_TYPE_D = 6;


    /**
     * Publish group codes persisted under PUBLISH_TYPE; the _R variants record that the choice was
     * random because the fetch did not succeed.
     */
    private static final int LOCAL_PUBLISH_TYPE_A = 1;
    private static final int LOCAL_PUBLISH_TYPE_B = 2;
    private static final int LOCAL_PUBLISH_TYPE_A_R = 3;
    private static final int LOCAL_PUBLISH_TYPE_B_R = 4;

    /**
     * Preset-video codes persisted under USE_PRESET_VIDEO_TYPE: A and B come from a successful
     * fetch, DEFAULT_A from a failed one.
     */
    private static final int LOCAL_USE_PRESET_VIDEO_A = 1;
    private static final int LOCAL_USE_PRESET_VIDEO_B = 2;
    private static final int LOCAL_USE_PRESET_VIDEO_DEFAULT_A = 3;


    /**
     * Null until initFetch runs; every getter calls fetch() first while it is still null.
     */
    private FirebaseRemoteConfig mRemoteConfig;

    /**
     * In-memory copy of the stored home group, -1 until loaded or assigned; isDoubleType and
     * isHasPopularType read only this field.
     */
    private int mLocalType = -1;
    private int mLocalPublishType = -1;
    private int mLocalUsePresetVideoType = -1;

    private static final Object LOCK = new Object();
    private static HttpTimeOutConfig mInstance;

    /**
     * Only touched by stopTimeout, which releases both and clears them.
     */
    private Handler handler;
    private HandlerThread handlerThread;

    private HttpTimeOutConfig() {
    }

    public static HttpTimeOutConfig getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                mInstance = new HttpTimeOutConfig();
            }
        }
        return mInstance;
    }

    /**
     * 拉取firebase remoteconfig
     */
    public void fetch() {
        // Remote Config must be configured before fetchAndActivate is called below.
        if (mRemoteConfig == null) {
            initFetch();
        }

        // Logs the messaging token, or the text "null" when the task yields none; any exception
        // from getResult is caught so it cannot escape the listener.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener((OnCompleteListener<String>) task -> {
            try {
                String token = "null";
                if (task.getResult() != null) {
                    token = task.getResult();
                }
                Log.e(TAG, token);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        mRemoteConfig.fetchAndActivate()
                .addOnCompleteListener((OnCompleteListener<Boolean>) task -> {
                    // The success flag must be stored first: savePublishResult and
                    // callbackUsePresetVideoResult read it back to choose between the remote value
                    // and a fallback.
                    UserPreferences.getInstance().setVshowBoolean(AB_TEST_CONFIG_KEY, task.isSuccessful());

                    savePublishResult();

                    callbackUsePresetVideoResult();

                    Log.e(TAG, "cls:" + HttpTimeOutConfig.this.getClass().getSimpleName() + ", threadId:" + Thread.currentThread().getId() + ", method:fetchAndActivate:" + task.isSuccessful() + ", msg:" + (task.getException() == null ? "null" : task.getException().getLocalizedMessage()));
                });
    }

    private void initFetch() {
        if (mRemoteConfig == null) {
            mRemoteConfig = FirebaseRemoteConfig.getInstance();

            // Fetches are served from cache for up to an hour and give up after ten seconds; the
            // XML defaults are what getLong and getString return before any fetch has been
            // activated.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600L)
                    .setFetchTimeoutInSeconds(10L).build();
            mRemoteConfig.setConfigSettingsAsync(configSettings);

            mRemoteConfig.setDefaultsAsync(R.xml.timeout_remote_config);
        }
    }

    /**
     * 获取连接超时  单位；ms
     */
    public int getConnectTimeout() {
        if (mRemoteConfig == null)
            fetch();
        // A "none" or "mobile" type falls back to the 3G key, so a type of "wifi" would read
        // connectTimeout_WIFI while no network reads connectTimeout_3G.
        String netStatus = NetworkUtils.getNetworkType(VshowApplication.getInstance());
        if (TextUtils.equals(netStatus, "none") || TextUtils.equals(netStatus, "mobile")) {
            netStatus = "3G";
        }
        long netTimeout = mRemoteConfig.getLong(CONNECT_TIMEOUT + netStatus.toUpperCase());
        // The remote value is a long in milliseconds; anything above the int range is capped at
        // Integer.MAX_VALUE before the narrowing cast.
        if (netTimeout > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) netTimeout;
    }

    /**
     * 上传，下载超时时间  单位：ms
     */
    public int getReadWriteTimeout() {
        if (mRemoteConfig == null)
            fetch();
        // Same key scheme as getConnectTimeout, using the readWriteTimeout_ prefix.
        String netStatus = NetworkUtils.getNetworkType(VshowApplication.getInstance());
        if (TextUtils.equals(netStatus, "none") || TextUtils.equals(netStatus, "mobile")) {
            netStatus = "3G";
        }
        long netTimeout = mRemoteConfig.getLong(READ_WRITE_TIMEOUT + netStatus.toUpperCase());
        if (netTimeout > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) netTimeout;
    }

    /**
     * 获取远程配置的视频地址
     */
    public String remoteVideoHost() {
        if (mRemoteConfig == null)
            fetch();
        // Returns whatever string is active under videoHost, from a fetch or from the XML
        // defaults.
        String videoHost = mRemoteConfig.getString(VIDEO_HOST);
        return videoHost;
    }

    //AB 保存发布方案：需要AbTest时取远程配置结果，否则随机取值
    private synchronized void savePublishResult() {
        // The publish group is sticky: once any value is stored, later fetches never change it.
        if (getLocalPublishType() != -1) {
            return;
        }
        boolean firebaseAbTest = UserPreferences.getInstance().getVshowBoolean(AB_TEST_CONFIG_KEY, false);
        boolean firebaseRemoteResult = mRemoteConfig.getBoolean(PUBLISH_TYPE);
        boolean abTestByImsi = false;
        boolean localPublishResultIsA = false;
        // When the last fetch failed, a coin flip picks A or B, and the random flag makes
        // savePublishTypeToLocal store 3 or 4 instead of 1 or 2.
        if (!firebaseAbTest) {
            //不需要AbTest，取随机
            localPublishResultIsA = new Random().nextBoolean();
            abTestByImsi = true;
            if (localPublishResultIsA) {
                VshowApplication.deviceInfo.setAbPost("random_A");
            } else {
                VshowApplication.deviceInfo.setAbPost("random_B");
            }
        } else {
            // After a successful fetch the remote publishType boolean decides: true maps to A (1),
            // false to B (2).
            localPublishResultIsA = firebaseRemoteResult;
            if (localPublishResultIsA) {
                VshowApplication.deviceInfo.setAbPost("post or save");
            } else {
                VshowApplication.deviceInfo.setAbPost("post & save");
            }
        }
        savePublishTypeToLocal(localPublishResultIsA, abTestByImsi);
    }

    private synchronized void callbackPopularResult() {
        stopTimeout();
    }

    private synchronized void callbackUsePresetVideoResult() {
        // Also sticky: a stored value other than -1 ends the method before the labels are
        // refreshed.
        if (getLocaluseprestVideoType() != -1) {
            return;
        }

        boolean isAbTest = UserPreferences.getInstance().getVshowBoolean(AB_TEST_CONFIG_KEY, false);
        boolean usePrestVideo = mRemoteConfig.getBoolean(USE_PRESET_VIDEO_TYPE);

        // Successful fetch: remote true gives A (1), false gives B (2); a failed fetch stores
        // DEFAULT_A (3).
        if (isAbTest) {
            mLocalUsePresetVideoType = usePrestVideo ? LOCAL_USE_PRESET_VIDEO_A : LOCAL_USE_PRESET_VIDEO_B;
        } else {//不需要AbTest，默认方案A.
            mLocalUsePresetVideoType = LOCAL_USE_PRESET_VIDEO_DEFAULT_A;
        }

        // The value is persisted before fetchNetAbImei, which reads it back from preferences
        // rather than from the field.
        saveUseprestVideoTolocal();
        fetchNetAbImei();
    }

    private void fetchNetAbImei(){
        // Maps the stored preset-video code to a label; -1 or any other code leaves the label
        // untouched.
        int useprestVideoResult = getLocaluseprestVideoType();
        if (LOCAL_USE_PRESET_VIDEO_A == useprestVideoResult){
            VshowApplication.deviceInfo.setAbPostNet("new_no_network");
        }else if (LOCAL_USE_PRESET_VIDEO_B == useprestVideoResult){
            VshowApplication.deviceInfo.setAbPostNet("old_no_network");
        }else if (LOCAL_USE_PRESET_VIDEO_DEFAULT_A == useprestVideoResult){
            VshowApplication.deviceInfo.setAbPostNet("default");
        }
    }

    private void stopTimeout() {
        // Quits the thread and drops pending messages, then nulls both fields so a second call
        // does nothing.
        if (handler != null) {
            handlerThread.quit();
            handler.removeCallbacksAndMessages(null);
            handler = null;
            handlerThread = null;
        }
    }

    /**
     * 将本地保存的首页与发布 AB 方案同步到设备信息
     */
    public void fetchImsi() {
        // getLocalPopularType also loads mLocalType from preferences here, which fetchHomeRandomAb
        // relies on; codes without a case, including -1, leave the label as it was.
        switch (getLocalPopularType()) {
            case LOCAL_POPULAR_TYPE_SINGLE:
                VshowApplication.deviceInfo.setPauseStartConfig("single");
                break;
            case LOCAL_POPULAR_TYPE_DOUBLE:
                VshowApplication.deviceInfo.setPauseStartConfig("double");
                break;
            case LOCAL_POPULAR_TYPE_SINGLE_RANDOM:
                VshowApplication.deviceInfo.setPauseStartConfig("random_single");
                break;
            case LOCAL_POPULAR_TYPE_DOUBLE_RANDOM:
                VshowApplication.deviceInfo.setPauseStartConfig("random_double");
                break;
            case LOCAL_POPULAR_TYPE_C:
                VshowApplication.deviceInfo.setPauseStartConfig("C");
                break;
            case LOCAL_POPULAR_TYPE_D:
                VshowApplication.deviceInfo.setPauseStartConfig("D");
                break;
        }
        switch (getLocalPublishType()) {
            case LOCAL_PUBLISH_TYPE_A:
                VshowApplication.deviceInfo.setAbPost("post or save");
                break;
            case LOCAL_PUBLISH_TYPE_B:
                VshowApplication.deviceInfo.setAbPost("post & save");
                break;
            case LOCAL_PUBLISH_TYPE_A_R:
                VshowApplication.deviceInfo.setAbPost("random_A");
                break;
            case LOCAL_PUBLISH_TYPE_B_R:
                VshowApplication.deviceInfo.setAbPost("random_B");
                break;
        }
        fetchNetAbImei();
    }

    /**
     * 获得当前首页 ab 方案
     */
    public int getLocalPopularType() {
        // -1 is not cached as an answer, so preferences are read again on every call until a group
        // is stored.
        if (mLocalType == -1) {
            mLocalType = UserPreferences.getInstance().getVshowInt(POPULAR_TYPE_DOUBLE, -1);
        }
        return mLocalType;
    }

    /**
     * 保存首页ab 方案
     *
     * @param trueRandom true：随机
     */
    private void saveToLocal(boolean doubleHome, boolean trueRandom) {
        String useType = "";
        // Four outcomes: random double gives 4, random single 3, double 2, single 1; the field,
        // label and stored value are updated together.
        if (trueRandom) {
            if (doubleHome) {
                useType = "random_double";
                mLocalType = LOCAL_POPULAR_TYPE_DOUBLE_RANDOM;
            } else {
                useType = "random_single";
                mLocalType = LOCAL_POPULAR_TYPE_SINGLE_RANDOM;
            }
        } else {
            if (doubleHome) {
                useType = "double";
                mLocalType = LOCAL_POPULAR_TYPE_DOUBLE;
            } else {
                useType = "single";
                mLocalType = LOCAL_POPULAR_TYPE_SINGLE;
            }
        }

        VshowApplication.deviceInfo.setPauseStartConfig(useType);
        UserPreferences.getInstance().setVshowInt(POPULAR_TYPE_DOUBLE, mLocalType);
    }

    public void savePopularAbToLocal(boolean bDoubleHome, boolean doubleError) {
        String useType = "";
        // An error stores -1 with the label "failed", which leaves the home group unassigned so
        // fetchHomeRandomAb can later pick one.
        if (doubleError) {
            useType = "failed";
            mLocalType = -1;
        } else {
            if (bDoubleHome) {
                useType = "double";
                mLocalType = LOCAL_POPULAR_TYPE_DOUBLE;
            } else {
                useType = "single";
                mLocalType = LOCAL_POPULAR_TYPE_SINGLE;
            }
        }
        VshowApplication.deviceInfo.setPauseStartConfig(useType);
        UserPreferences.getInstance().setVshowInt(POPULAR_TYPE_DOUBLE, mLocalType);
    }

    //失败保存结果为 "failed"
    public void saveFailedPopularAbToLocal(boolean bDoubleHome) {
        // Unlike savePopularAbToLocal, the label says "failed" but the real single or double code
        // is still stored, so the group counts as assigned.
        String useType = "failed";
        mLocalType = bDoubleHome ? LOCAL_POPULAR_TYPE_DOUBLE : LOCAL_POPULAR_TYPE_SINGLE;
        VshowApplication.deviceInfo.setPauseStartConfig(useType);
        UserPreferences.getInstance().setVshowInt(POPULAR_TYPE_DOUBLE, mLocalType);
    }

    /**
     * 获得本地保存的预置视频方案
     */
    private int getLocaluseprestVideoType() {
        // Read from preferences on every call; -1 means no preset-video group has been chosen yet.
        return UserPreferences.getInstance().getVshowInt(USE_PRESET_VIDEO_TYPE, -1);
    }

    private void saveUseprestVideoTolocal() {
        UserPreferences.getInstance().setVshowInt(USE_PRESET_VIDEO_TYPE, mLocalUsePresetVideoType);
    }

    /**
     * 获得当前ab 发布结果策略
     */
    private int getLocalPublishType() {
        return UserPreferences.getInstance().getVshowInt(PUBLISH_TYPE, -1);
    }

    private void savePublishTypeToLocal(boolean localPublishResultIsA, boolean bRandom) {
        if (bRandom) {
            mLocalPublishType = localPublishResultIsA ? LOCAL_PUBLISH_TYPE_A_R : LOCAL_PUBLISH_TYPE_B_R;
        } else {
            mLocalPublishType = localPublishResultIsA ? LOCAL_PUBLISH_TYPE_A : LOCAL_PUBLISH_TYPE_B;
        }

        // mLocalPublishType is only written here; readers go through getLocalPublishType, which
        // reads preferences.
        UserPreferences.getInstance().setVshowInt(PUBLISH_TYPE, mLocalPublishType);
    }

    private void saveHomeAb(int type, String abType) {
        // Also called with -1, in which case the label becomes "failed" and the stored value stays
        // unassigned.
        this.mLocalType = type;
        VshowApplication.deviceInfo.setPauseStartConfig(abType);
        UserPreferences.getInstance().setVshowInt(POPULAR_TYPE_DOUBLE, mLocalType);
    }

    public boolean isDoubleType() {
        // Counts both the remote and random double codes; reads the cached field only, so it is
        // false until mLocalType has been loaded or set.
        return mLocalType == LOCAL_POPULAR_TYPE_DOUBLE || mLocalType == LOCAL_POPULAR_TYPE_DOUBLE_RANDOM;
    }

    public boolean isHasPopularType() {
        return mLocalType != -1;
    }

    public boolean isPublishTypeA() {
        return false;
    }

    public boolean isUsePresetVideoType() {
        int localUseType = getLocaluseprestVideoType();
        // With nothing stored yet the device is treated as DEFAULT_A, so the result is false only
        // when B (2) is stored.
        if (localUseType == -1){
            localUseType = LOCAL_USE_PRESET_VIDEO_DEFAULT_A;
        }
        return localUseType == LOCAL_USE_PRESET_VIDEO_A ||
                localUseType == LOCAL_USE_PRESET_VIDEO_DEFAULT_A;
    }

    //本地没有首页方案时，按设备id的hashCode % 4 分组
    public void fetchHomeRandomAb() {
        // fetchImsi loads the stored group into mLocalType; if one exists, nothing is recomputed.
        if (mLocalType == -1)
            fetchImsi();

        if (mLocalType != -1) {
            return;
        }

        int setType = -1;
        String abType = "failed";
        try {
            String deviceId = VshowApplication.deviceInfo.getDeviceid();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "deviceIdIsNull";
            }
            int deviceHashCode = deviceId.hashCode();
            // Negative hashes are shifted by Integer.MAX_VALUE so the remainder is not negative: a
            // hash of -5 becomes 2147483642, and 2147483642 % 4 = 2, giving group C. Only
            // Integer.MIN_VALUE still ends at -1 and reaches the default branch.
            if (deviceHashCode < 0) deviceHashCode += Integer.MAX_VALUE;

            // The same device id always yields the same group: 0 single, 1 double, 2 C, 3 D.
            int randomABTypeValue = deviceHashCode % 4;
            switch (randomABTypeValue) {
                case 0:
                    setType = LOCAL_POPULAR_TYPE_SINGLE;
                    abType = "single";
                    break;
                case 1:
                    setType = LOCAL_POPULAR_TYPE_DOUBLE;
                    abType = "double";
                    break;
                case 2:
                    setType = LOCAL_POPULAR_TYPE_C;
                    abType = "C";
                    break;
                case 3:
                    setType = LOCAL_POPULAR_TYPE_D;
                    abType = "D";
                    break;
                default:
                    abType = "failed";
            }
        } catch (Exception e) {
            setType = -1;
            abType = "failed";
        } finally {
            // Runs even after an exception, so a failure stores -1 with the "failed" label and a
            // later call tries again.
            saveHomeAb(setType, abType);
        }
    }
}
