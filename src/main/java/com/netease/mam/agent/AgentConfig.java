/*
 * Holds the agent's runtime settings: upload limits and timing, identifiers, sampling rates, host
 * and header filters, location limits, and shared helpers such as the data store and DNS
 * resolvers. Many setters are package-private, so those values are written only from this package.
 * Launch time, main thread id and the started flag are static, so all instances share them and
 * each construction overwrites the first two. setWithHeader should run before withHeaders, since
 * both withHeaders and passFilter branch on that flag. getCurrentTime offsets a server-supplied
 * time by elapsed monotonic time.
 */
package com.netease.mam.agent;

import android.text.TextUtils;

import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.mam.agent.db.DataStore;
import com.netease.mam.agent.handler.DataHandler;
import com.netease.mam.agent.httpdns.Dns;
import com.netease.mam.agent.httpdns.HttpDns;
import com.netease.mam.agent.util.DnsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置管理类
 */
public class AgentConfig {

    /**
     * Seconds, matching the unit noted on uploadInterval.
     */
    private static final int DEFAULT_UPLOAD_INTERVAL = 60;

    private static final int DEFAULT_UPLOAD_BATCH_SIZE = 500;

    private static final int DEFAULT_UPLOAD_TRACE_SIZE = 10;

    /*默认开启*/
    public static final boolean DEFAULT_APM_SWITCH = true;

    /**
     * 待上传的trace数量上线，超过该值时上传
     */
    private int queueSize = 1000;

    private static final int DEFAULT_QUEUE_SIZE = 1000;

    /**
     * 发布产品的标识
     */
    private String productKey;

    /**
     * 用户在大前端的设备Id,替代用户Id，但不复用后台的用户Id体系
     */
    private String productUserId;

    /**
     * 应用标识
     */
    private String deviceId;

    /**
     * 应用标识
     */
    private String productDeviceId;

    /**
     * 是否开启调试模式
     */
    private boolean isDebug = false;
    private boolean isCompressed = true;//is the bean be compressed?
    private boolean withHeader = false; //是否启用发送请求的请求头白名单
    private int uploadBatchSize = DEFAULT_UPLOAD_BATCH_SIZE;//条
    /**
     * 批量上传的trace数量
     */
    private int uploadTraceSize = DEFAULT_UPLOAD_TRACE_SIZE;

    /**
     * 进程启动时间
     */
    private static long launchTime;
    /**
     * 数据存储的封装类
     */
    private DataStore dbManager;
    /**
     * Handler
     */
    private DataHandler dataHandler;
    /**
     * dns
     */
    private Dns dns;
    /**
     * http dns
     */
    private HttpDns httpDns;

    private int uploadInterval = DEFAULT_UPLOAD_INTERVAL;//s

    private int uploadNetwork = 1;//upload network

    /**
     * Static, so the value recorded by the most recent constructor call is seen by every instance.
     */
    private static long mainThreadId;

    /**
     * Shared across instances; setStarted is the only code here that writes it.
     */
    private static boolean isStarted;

    private static final String sdkVersion = "a.2.4.8.2";

    private int performanceType = PERFORMANCE_NONE;

    //用于采样
    private Map<String, Integer> percentMap;

    private boolean locationEnable = false; //是否开启地址定位功能

    private final static long DEFAULT_LOCATION_MIN_DISTANCE = 1000L; //地理位置变化距离阈值

    private final static long DEFAULT_LOCATION_MIN_TIME = 1800000L; //地理位置上报的最短间隔

    private boolean isHookEventListener = false;

    private String secret; // app的key

    private String channel; // app渠道号

    private String userName; //用户昵称

    /**
     * 重要错误堆栈采样率
     */
    private int errorStackSampleRate = 0;

    /**
     * Values for performanceType; PERFORMANCE_NONE is what a new instance starts with.
     */
    public static final int PERFORMANCE_NONE = -1;

    public static final int PERFORMANCE_ANR = 101;

    /*remote time for calculating time*/
    private long mRemoteTime = 0;
    /*time used for updating remote time*/
    private long asyncTime = 0;

    private UserHttpClient mUserHttpClient;

    /**
     * Package-private writer for the static flag read by isStarted, so the state is shared by all
     * instances.
     */
    static void setStarted(boolean started) {
        isStarted = started;
    }

    public static boolean isStarted() {
        return isStarted;
    }

    public int getUploadInterval() {
        return uploadInterval;
    }

    void setUploadInterval(int uploadInterval) {
        this.uploadInterval = uploadInterval;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public String getProductKey() {
        return productKey;
    }

    void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductDeviceId() {
        return productDeviceId;
    }

    void setProductDeviceId(String deviceId) {
        this.productDeviceId = deviceId;
    }

    /**
     * Falls back in order: productUserId, then productDeviceId, then deviceId. TextUtils.isEmpty
     * treats null and "" alike, so with productUserId "" and productDeviceId null this returns
     * deviceId, which may itself be null.
     */
    public String getProductUserId() {
        if (TextUtils.isEmpty(productUserId)) {
            //产品体系未注册，取以前老app端的deviceId
            if (TextUtils.isEmpty(productDeviceId)) {
                return deviceId;
            }
            return productDeviceId;
        }
        return productUserId;
    }

    void setProductUserId(String productUserId) {
        this.productUserId = productUserId;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    public boolean isCompressed() {
        return isCompressed;
    }

    void setCompressed(boolean compressed) {
        this.isCompressed = compressed;
    }

    /**
     * Private accessor for withHeader, which decides the branch taken in both withHeaders and
     * passFilter.
     */
    private boolean isWithHeader() {
        return withHeader;
    }

    void setWithHeader(boolean withHeader) {
        this.withHeader = withHeader;
    }

    public int getUploadBatchSize() {
        return uploadBatchSize;
    }

    void setUploadBatchSize(int uploadBatchSize) {
        this.uploadBatchSize = uploadBatchSize;
    }

    public int getUploadNetwork() {
        return uploadNetwork;
    }

    void setUploadNetwork(int uploadNetwork) {
        this.uploadNetwork = uploadNetwork;
    }

    public DataHandler getDataHandler() {
        return dataHandler;
    }

    void setDataHandler(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    public Dns getDns() {
        return dns;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public HttpDns getHttpDns() {
        return httpDns;
    }

    public void setHttpDns(HttpDns httpDns) {
        this.httpDns = httpDns;
    }

    public int getUploadTraceSize() {
        return uploadTraceSize;
    }

    public void setUploadTraceSize(int uploadTraceSize) {
        this.uploadTraceSize = uploadTraceSize;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    private boolean tracingEnable = false;

    /**
     * Keeps TraceMachine's shared disabled flag the inverse of this field.
     */
    void setTracingEnable(boolean enable) {
        TraceMachine.disabled.set(!enable);
        this.tracingEnable = enable;
    }

    boolean isTracingEnable() {
        return tracingEnable;
    }

    /**
     * Records the launch time and the constructing thread's id in static fields and creates the
     * empty filter collections that withHeaders fills. Setting defaultPercent to 100 makes
     * getSamplingRate return 100 for every key until setSamplingRates runs.
     */
    public AgentConfig() {
        launchTime = System.currentTimeMillis();
        mainThreadId = Thread.currentThread().getId();
        hostFilter = new HashMap<>();
        headerFilterForAllHost = new ArrayList<>();
        headerFilterForHost = new HashMap<>();
        defaultPercent = 100;
        errorStackSampleRate = 0;
    }

    public int getPerformanceType() {
        return performanceType;
    }

    public void setPerformanceType(int performanceType) {
        this.performanceType = performanceType;
    }

    public DataStore getDbManager() {
        return dbManager;
    }

    void setDbManager(DataStore dbManager) {
        this.dbManager = dbManager;
    }

    /**
     * hostFilter 是HostFilter的Map表
     */
    private Map<String, Boolean> hostFilter;
    /**
     * headerFilterForHost 是Header白名单的Map表，用于限定Host下的请求头白名单
     */
    private Map<String, List<String>> headerFilterForHost;
    /**
     * 请求头白名单，这里不限定Host
     */
    private List<String> headerFilterForAllHost;

    /**
     * Registers hosts and header names for passFilter. Each non-blank host goes into hostFilter
     * with isWhilteList as its value. With withHeader on, the header list applies to all hosts
     * when filteredHosts is null, otherwise to each listed host. With it off, the list is stored
     * per host only for a whitelist with hosts given. Repeated calls overwrite the entries for the
     * same host.
     */
    void withHeaders(String[] filteredHosts, boolean isWhilteList, String[] headers) {
        if (filteredHosts != null) {
            for (String item : filteredHosts) {
                if (item != null && !item.trim().equals(""))
                    this.hostFilter.put(item, isWhilteList);
            }
        }

        // A null headers array leaves headersList null, which passFilter reads as allowing every
        // path for the hosts it is stored under.
        List<String> headersList = null;
        if (headers != null) {
            headersList = new ArrayList<>();
            Collections.addAll(headersList, headers);
        }

        if (isWithHeader()) {
            if (filteredHosts == null) {
                headerFilterForAllHost = headersList;
            } else {
                for (String host : filteredHosts) {
                    headerFilterForHost.put(host, headersList);
                }
            }
        } else {
            if (isWhilteList && filteredHosts != null) {
                for (String host : filteredHosts) {
                    headerFilterForHost.put(host, headersList);
                }
            }
        }
    }

    private boolean passHostFilter(String host) {
        // True only for hosts stored with true; checking containsKey first keeps an unknown host
        // from unboxing a null Boolean.
        return hostFilter.containsKey(host) && hostFilter.get(host);
    }

    /**
     * Returns false for a null path or when DnsUtils.getHost yields null. Example with withHeader
     * off after withHeaders({"a.com"}, true, {"X-Id"}): a URL whose host is a.com passes with path
     * "X-Id" and fails with "Y", and any URL on b.com fails because b.com is not in hostFilter.
     */
    public boolean passFilter(String url, String path) {
        if (path == null) {
            return false;
        }

        String host = DnsUtils.getHost(url);
        if (host == null) {
            return false;
        }

        if (isWithHeader()) {

            if (headerFilterForHost.containsKey(host)) {

                // A host entry with a null list allows any path; otherwise the path must be in
                // that host's list.
                return headerFilterForHost.get(host) == null || headerFilterForHost.get(host).contains(path);
            } else {
                // Hosts without their own entry fall back to the all-host list, where null or
                // empty means no restriction.
                return headerFilterForAllHost == null || headerFilterForAllHost.size() == 0
                        || headerFilterForAllHost.contains(path);
            }
        } else {
            // Here the host must also be whitelisted in hostFilter, even when its header list is
            // null.
            return passHostFilter(host) && (headerFilterForHost.get(host) == null || headerFilterForHost.get(host).contains(path));

        }
    }

    /**
     * Pairs the server time with a nanoTime snapshot so getCurrentTime can advance it by elapsed
     * time, unaffected by changes to the device's wall clock.
     */
    public void setRemoteTime(long time) {
        this.mRemoteTime = time;
        asyncTime = System.nanoTime();
    }

    public long getCurrentTime() {
        if (asyncTime > 0 && mRemoteTime > 0) {
            // Nanoseconds to milliseconds: a remote time of 1,000,000 ms set 2.5 s ago gives a
            // diff of 2,500 and returns 1,002,500. Until setRemoteTime is called with a positive
            // time, the wall clock is used instead.
            long diff = (System.nanoTime() - asyncTime) / 1000 / 1000;
            return mRemoteTime + diff;
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * The map is stored as given, not copied; a null map makes every key use defaultRate.
     */
    void setSamplingRates(Map<String, Integer> samplingRates, int defaultRate) {
        percentMap = samplingRates;
        defaultPercent = defaultRate;
    }

    private int defaultPercent;

    /**
     * 把采样取出.
     */
    public int getSamplingRate(String key) {
        // Per-key rate if the key is present, else the default; e.g. map {"net": 50} with default
        // 100 gives 50 for "net" and 100 for "ui".
        if (percentMap != null && percentMap.containsKey(key)) {
            return percentMap.get(key).intValue();
        }
        return defaultPercent;
    }

    void setUserHttpClient(UserHttpClient client) {
        mUserHttpClient = client;
    }

    public UserHttpClient getUserHttpClient() {
        return mUserHttpClient;
    }

    public void setLocationEnable(boolean enable) {
        this.locationEnable = enable;
    }

    public boolean isLocationEnable() {
        return locationEnable;
    }

    /**
     * Returns a constant threshold; no field or setter changes it.
     */
    public long getLocationMinDistance() {
        return DEFAULT_LOCATION_MIN_DISTANCE;
    }

    /**
     * Constant 1,800,000 ms, which is 30 minutes; no setter changes it.
     */
    public long getLocationMinTime() {
        return DEFAULT_LOCATION_MIN_TIME;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public int getErrorStackSampleRate() {
        return errorStackSampleRate;
    }

    public void setErrorStackSampleRate(int errorStackSampleRate) {
        this.errorStackSampleRate = errorStackSampleRate;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isHookEventListener() {
        return isHookEventListener;
    }

    public void setHookEventListener(boolean hookEventListener) {
        this.isHookEventListener = hookEventListener;
    }
}
