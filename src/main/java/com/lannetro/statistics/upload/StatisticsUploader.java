/*
 * Uploads locally stored statistics records to the log server, one record per request.
 * uploadPending queues a task on a single daemon thread that walks the bits of a table mask and
 * runs the matching upload pass, then the matching DAO cleanup. Each pass marks a record in flight
 * (state 1 plus this process id) and saves it before sending. It then serializes the record into a
 * one-entry protobuf batch and hands it to sendLogs. The response callback writes state 2 on
 * server code 1 and resets the record to 0 on any other code, so a later pass picks it up again.
 */
package com.lannetro.statistics.upload;

import io.reactivex.Observer;
import android.os.Process;
import android.util.Log;

import com.lannetro.net.ApiCallback;
import com.lannetro.net.BaseResponse;
import com.lannetro.statistics.db.entity.AccountRecord;
import com.lannetro.statistics.db.entity.AppInfo;
import com.lannetro.statistics.db.entity.DeviceInfo;
import com.lannetro.statistics.db.entity.EventRecord;
import com.lannetro.statistics.db.entity.EventRecord2;
import com.lannetro.statistics.db.entity.NetworkInfo2;
import com.lannetro.statistics.db.helper.LogDatabaseManager;
import com.lannetro.statistics.network.LogApi;
import com.lannetro.statistics.network.LogRetrofitService;
import com.lannetro.statistics.network.ReportRunnable;
import com.lannetro.statistics.open.StatisticsSdk;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.CharsKt;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import proto.EventV1;

public final class StatisticsUploader {
    public static final Companion Companion = new Companion();
    /**
     * Built on the first getApi call, so the Retrofit service is created only once an upload
     * actually runs.
     */
    private final Lazy apiLazy$delegate = LazyKt.lazy((Function0) new Function0<LogApi>() {
        public final LogApi invoke() {
            return LogRetrofitService.Companion.getInstance().createService(LogApi.class);
        }
    });
    /**
     * One core thread, one max thread and an unbounded queue. Tasks from uploadPending run one at
     * a time in submission order, and none is rejected for lack of space. The thread is a daemon,
     * so it does not keep the process alive.
     */
    private final Lazy ioExecutorLazy = LazyKt.lazy((Function0) new Function0<ThreadPoolExecutor>() {
        public final ThreadPoolExecutor invoke() {
            return new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, (BlockingQueue) new LinkedBlockingQueue(), (ThreadFactory) new ThreadFactory() {
                @Override // java.util.concurrent.ThreadFactory
                public final Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "StatisticsSdk-io");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    });

    private final void onIdle(int tableType) {
    }

    /**
     * Maps a single table bit to a name that is used only in the upload log lines: 1 app, 2
     * device, 4 event, 8 geo, 16 head, 32 item, 64 user. Any other value is printed in binary.
     * Since uploadPending passes the whole mask, a mask of 3 shows as "11".
     */
    private final String tableNameOf(int tableType) {
        if (tableType != 4) {
            return tableType != 8 ? tableType != 16 ? tableType != 32 ? tableType != 64 ? tableType != 1 ? tableType != 2 ? Integer.toString(tableType, CharsKt.checkRadix(2)) : "device" : "app" : "user" : "item" : "head" : "geo";
        }
        return "event";
    }

    /**
     * Sums getSize over events still in state 0, counting null entries as 0. It runs a
     * ReportRunnable inline on the calling uploader thread and stops at the first record that
     * brings the total to the threshold. For example, sizes 3000, 3000 and 200 reach 6200 on the
     * third record. Below the threshold nothing is sent and the events stay queued.
     */
    private final void trimOldRecords(int tableType) throws Exception {
        List<EventRecord> records = LogDatabaseManager.getInstance().getDatabase().eventDao().getByUploadState(0);
        if (records != null) {
            long totalSize = 0;
            Iterator<EventRecord> it = records.iterator();
            while (it.hasNext()) {
                EventRecord record = it.next();
                totalSize += record != null ? record.getSize() : 0;
                // Once the pending events add up to 6144, they are reported right away.
                if (totalSize >= 6144) {
                    ReportRunnable reportRunnable = new ReportRunnable(0);
                    reportRunnable.run();
                    return;
                }
            }
        }
    }

    private final LogApi getApi() {
        Lazy lazy = this.apiLazy$delegate;
        return (LogApi) lazy.getValue();
    }

    private final ThreadPoolExecutor getIoExecutor() {
        Lazy lazy = this.ioExecutorLazy;
        return (ThreadPoolExecutor) lazy.getValue();
    }

    // A record is sent when it is still pending (0) or was left in flight (1) by another process.
    private final boolean shouldUpload(int uploadState, int pid) {
        if (uploadState == 0) {
            return true;
        }
        return uploadState == 1 && pid != Process.myPid();
    }

    /**
     * The work always runs on the uploader thread, never on the caller's thread. Bits are handled
     * in the fixed order 1, 2, 4, 8, 16, 32, 64, and each upload pass runs before its cleanup.
     * Sends complete asynchronously, so a cleanup call can run before the server has answered for
     * that pass.
     */
    public final void uploadPending(final int tableTypes) {
        ThreadPoolExecutor ioExecutor = getIoExecutor();
        ioExecutor.submit(new Runnable() {
            @Override
            public final void run() {
                // A throwable is rethrown unchecked and ends this task, skipping the remaining
                // bits. The executor thread survives because submit stores the throwable in the
                // Future it returns.
                try {
                    if ((tableTypes & 1) == 1) {
                        StatisticsUploader.this.uploadAppLogs(tableTypes);
                        LogDatabaseManager.getInstance().getDatabase().appDao().deleteUploadedExceptRecent();
                    }
                    if ((tableTypes & 2) == 2) {
                        StatisticsUploader.this.uploadDeviceLogs(tableTypes);
                        LogDatabaseManager.getInstance().getDatabase().sessionDao().deleteUploaded();
                    }
                    // The event bit sends nothing directly and has no cleanup step. It only
                    // triggers a report through trimOldRecords once enough pending size has built
                    // up.
                    if ((tableTypes & 4) == 4) {
                        StatisticsUploader.this.trimOldRecords(tableTypes);
                    }
                    if ((tableTypes & 8) == 8) {
                        StatisticsUploader.this.flushGeoLogs(tableTypes);
                        LogDatabaseManager.getInstance().getDatabase().geoDao().deleteOldUploadedGeos();
                    }
                    if ((tableTypes & 16) == 16) {
                        StatisticsUploader.this.onIdle(tableTypes);
                    }
                    if ((tableTypes & 32) == 32) {
                        StatisticsUploader.this.flushItemLogs(tableTypes);
                        LogDatabaseManager.getInstance().getDatabase().itemDao().deleteOldUploaded();
                    }
                    if ((tableTypes & 64) == 64) {
                        StatisticsUploader.this.uploadUserLogs(tableTypes);
                        LogDatabaseManager.getInstance().getDatabase().recordDao().deleteUploaded();
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }
        });
    }

    /**
     * Sends one request per app record, read from those whose state is not 2. Each callback writes
     * its result through the same AppInfo object that was marked and saved before sending.
     */
    private final void uploadAppLogs(int tableType) throws Exception {
        List<AppInfo> records = LogDatabaseManager.getInstance().getDatabase().appDao().findByUploadStateNot(2);
        if (records != null) {
            for (final AppInfo appInfo : records) {
                // The first record that is not eligible ends the whole pass, so records after it
                // wait for a later call.
                if (!shouldUpload(appInfo.getUploadState(), appInfo.getPid())) {
                    return;
                }
                EventV1.AppInfo appProto = LogEncoder.JsonUtils.toProto(appInfo);
                EventV1.EncodedLog.Builder eventLogBuilder = EventV1.EncodedLog.newBuilder();
                eventLogBuilder.setDeviceId(StatisticsSdk.INSTANCE.getDeviceId());
                // Uses the record's stored update time, unlike the user and item passes, which
                // stamp the current time plus the SDK's adjustment.
                eventLogBuilder.setTimestamp(appInfo.getUpdateTimestamp());
                eventLogBuilder.setEventName("info_app");
                Long id = appInfo.getId();
                // A null id is sent as 0.
                eventLogBuilder.setLogId(id != null ? id.longValue() : 0);
                eventLogBuilder.setAppInfo(appProto);
                // Saving state 1 with this pid before the request is what lets shouldUpload tell
                // this process's in-flight records from ones left by another process.
                appInfo.setUploadState(1);
                appInfo.setPid(Process.myPid());
                LogDatabaseManager.getInstance().getDatabase().appDao().update(CollectionsKt.mutableListOf(appInfo));
                // Each record goes into its own single-entry LogBatch.
                byte[] payload = EventV1.LogBatch.newBuilder().addLogs(eventLogBuilder.build()).build().toByteArray();
                // These callbacks run later on an Rx io thread, not on the uploader thread.
                sendLogs(payload, tableType, new UploadCallback() {
                    @Override // com.lannetro.statistics.upload.UploadCallback
                    public void onSuccess() {
                        try {
                            appInfo.setUploadState(2);
                            LogDatabaseManager.getInstance().getDatabase().appDao().update(CollectionsKt.mutableListOf(appInfo));
                        } catch (Throwable throwable) {
                            throw sneakyThrow(throwable);
                        }
                    }

                    @Override // com.lannetro.statistics.upload.UploadCallback
                    public void onFailure() {
                        try {
                            appInfo.setUploadState(0);
                            LogDatabaseManager.getInstance().getDatabase().appDao().update(CollectionsKt.mutableListOf(appInfo));
                        } catch (Throwable throwable) {
                            throw sneakyThrow(throwable);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same marking and send flow as uploadAppLogs, with two differences. An ineligible record is
     * skipped rather than ending the pass, and the timestamp is the current time plus
     * getAdjustTimeDiff instead of a stored value.
     */
    private final void uploadUserLogs(int tableType) throws Exception {
        List<AccountRecord> records = LogDatabaseManager.getInstance().getDatabase().recordDao().findByStatus(2);
        if (records != null) {
            for (final AccountRecord accountRecord : records) {
                if (shouldUpload(accountRecord.getUploadState(), accountRecord.getPid())) {
                    EventV1.UserInfo userProto = LogEncoder.JsonUtils.toProto(accountRecord);
                    EventV1.EncodedLog.Builder eventLogBuilder = EventV1.EncodedLog.newBuilder();
                    eventLogBuilder.setDeviceId(StatisticsSdk.INSTANCE.getDeviceId());
                    eventLogBuilder.setTimestamp(System.currentTimeMillis() + StatisticsSdk.INSTANCE.getAdjustTimeDiff());
                    eventLogBuilder.setUserInfo(userProto);
                    eventLogBuilder.setEventName("info_user");
                    Long id = accountRecord.getId();
                    eventLogBuilder.setLogId(id != null ? id.longValue() : 0);
                    accountRecord.setUploadState(1);
                    accountRecord.setPid(Process.myPid());
                    LogDatabaseManager.getInstance().getDatabase().recordDao().update(CollectionsKt.mutableListOf(accountRecord));
                    byte[] payload = EventV1.LogBatch.newBuilder().addLogs(eventLogBuilder.build()).build().toByteArray();
                    sendLogs(payload, tableType, new UploadCallback() {
                        @Override
                        public void onSuccess() {
                            try {
                                accountRecord.setUploadState(2);
                                LogDatabaseManager.getInstance().getDatabase().recordDao().update((List<AccountRecord>) CollectionsKt.mutableListOf(accountRecord));
                            } catch (Throwable throwable) {
                                throw sneakyThrow(throwable);
                            }
                        }

                        @Override
                        public void onFailure() {
                            try {
                                accountRecord.setUploadState(0);
                                LogDatabaseManager.getInstance().getDatabase().recordDao().update((List<AccountRecord>) CollectionsKt.mutableListOf(accountRecord));
                            } catch (Throwable throwable) {
                                throw sneakyThrow(throwable);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Same marking and send flow as uploadAppLogs, but it reads and writes through sessionDao. The
     * first ineligible record returns from the pass.
     */
    private final void uploadDeviceLogs(int tableType) throws Exception {
        List<DeviceInfo> records = LogDatabaseManager.getInstance().getDatabase().sessionDao().findByState(2);
        if (records != null) {
            for (final DeviceInfo deviceInfo : records) {
                if (!shouldUpload(deviceInfo.getUploadState(), deviceInfo.getPid())) {
                    return;
                }
                EventV1.DeviceInfo deviceProto = LogEncoder.JsonUtils.toProto(deviceInfo);
                EventV1.EncodedLog.Builder eventLogBuilder = EventV1.EncodedLog.newBuilder();
                eventLogBuilder.setDeviceId(StatisticsSdk.INSTANCE.getDeviceId());
                eventLogBuilder.setTimestamp(deviceInfo.getUpdateTimestamp());
                eventLogBuilder.setEventName("info_device");
                Long id = deviceInfo.getId();
                eventLogBuilder.setLogId(id != null ? id.longValue() : 0);
                eventLogBuilder.setDeviceInfo(deviceProto);
                deviceInfo.setUploadState(1);
                deviceInfo.setPid(Process.myPid());
                LogDatabaseManager.getInstance().getDatabase().sessionDao().update(CollectionsKt.mutableListOf(deviceInfo));
                byte[] payload = EventV1.LogBatch.newBuilder().addLogs(eventLogBuilder.build()).build().toByteArray();
                sendLogs(payload, tableType, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            deviceInfo.setUploadState(2);
                            LogDatabaseManager.getInstance().getDatabase().sessionDao().update((List<DeviceInfo>) CollectionsKt.mutableListOf(deviceInfo));
                        } catch (Throwable throwable) {
                            throw sneakyThrow(throwable);
                        }
                    }

                    @Override
                    public void onFailure() {
                        try {
                            deviceInfo.setUploadState(0);
                            LogDatabaseManager.getInstance().getDatabase().sessionDao().update((List<DeviceInfo>) CollectionsKt.mutableListOf(deviceInfo));
                        } catch (Throwable throwable) {
                            throw sneakyThrow(throwable);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow for geo records, saved through geoDao's updateGeos. As with app and device
     * records, the first ineligible record returns from the pass.
     */
    private final void flushGeoLogs(int tableType) throws Exception {
        List<NetworkInfo2> records = LogDatabaseManager.getInstance().getDatabase().geoDao().getGeosNotInUploadState(2);
        if (records != null) {
            for (final NetworkInfo2 networkInfo2 : records) {
                if (!shouldUpload(networkInfo2.getUploadState(), networkInfo2.getPid())) {
                    return;
                }
                EventV1.GeoInfo geoProto = LogEncoder.JsonUtils.toProto(networkInfo2);
                EventV1.EncodedLog.Builder eventLogBuilder = EventV1.EncodedLog.newBuilder();
                eventLogBuilder.setDeviceId(StatisticsSdk.INSTANCE.getDeviceId());
                eventLogBuilder.setTimestamp(networkInfo2.getUpdateTimestamp());
                eventLogBuilder.setEventName("info_geo");
                Long id = networkInfo2.getId();
                eventLogBuilder.setLogId(id != null ? id.longValue() : 0);
                eventLogBuilder.setGeoInfo(geoProto);
                networkInfo2.setUploadState(1);
                networkInfo2.setPid(Process.myPid());
                LogDatabaseManager.getInstance().getDatabase().geoDao().updateGeos(CollectionsKt.mutableListOf(networkInfo2));
                byte[] payload = EventV1.LogBatch.newBuilder().addLogs(eventLogBuilder.build()).build().toByteArray();
                sendLogs(payload, tableType, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            networkInfo2.setUploadState(2);
                            LogDatabaseManager.getInstance().getDatabase().geoDao().updateGeos(CollectionsKt.mutableListOf(networkInfo2));
                        } catch (Throwable throwable) {
                            throw sneakyThrow(throwable);
                        }
                    }

                    @Override
                    public void onFailure() {
                        try {
                            networkInfo2.setUploadState(0);
                            LogDatabaseManager.getInstance().getDatabase().geoDao().updateGeos(CollectionsKt.mutableListOf(networkInfo2));
                        } catch (Throwable throwable) {
                            throw sneakyThrow(throwable);
                        }
                    }
                });
            }
        }
    }

    /**
     * Item pass: null records, ineligible records and records without a key are each skipped on
     * their own, so one such row does not stop the rest. The timestamp is the current adjusted
     * time.
     */
    private final void flushItemLogs(int tableType) throws Exception {
        List<EventRecord2> records = LogDatabaseManager.getInstance().getDatabase().itemDao().findByUploadStateNot(2);
        if (records != null) {
            for (final EventRecord2 eventRecord2 : records) {
                if (eventRecord2 != null) {
                    if (shouldUpload(eventRecord2.getUploadState(), eventRecord2.getPid())) {
                        String itemId = eventRecord2.getKey();
                        // A record with a null or empty key is never marked, so it keeps its state
                        // and is read and skipped again on every pass.
                        if (!(itemId == null || itemId.length() == 0)) {
                            EventV1.EncodedLog.Builder eventLogBuilder = EventV1.EncodedLog.newBuilder();
                            eventLogBuilder.setDeviceId(StatisticsSdk.INSTANCE.getDeviceId());
                            eventLogBuilder.setTimestamp(System.currentTimeMillis() + StatisticsSdk.INSTANCE.getAdjustTimeDiff());
                            eventLogBuilder.setEventName("info_item");
                            Long id = eventRecord2.getId();
                            eventLogBuilder.setLogId(id != null ? id.longValue() : 0);
                            EventV1.ItemInfo itemProto = LogEncoder.JsonUtils.toProto(eventRecord2);
                            eventRecord2.setUploadState(1);
                            eventRecord2.setPid(Process.myPid());
                            eventLogBuilder.setItemInfo(itemProto);
                            LogDatabaseManager.getInstance().getDatabase().itemDao().update(CollectionsKt.mutableListOf(eventRecord2));
                            byte[] payload = EventV1.LogBatch.newBuilder().addLogs(eventLogBuilder.build()).build().toByteArray();
                            sendLogs(payload, tableType, new UploadCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        eventRecord2.setUploadState(2);
                                        LogDatabaseManager.getInstance().getDatabase().itemDao().update((List<EventRecord2>) CollectionsKt.mutableListOf(eventRecord2));
                                    } catch (Throwable throwable) {
                                        throw sneakyThrow(throwable);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    try {
                                        eventRecord2.setUploadState(0);
                                        LogDatabaseManager.getInstance().getDatabase().itemDao().update((List<EventRecord2>) CollectionsKt.mutableListOf(eventRecord2));
                                    } catch (Throwable throwable) {
                                        throw sneakyThrow(throwable);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the batch bytes as an octet-stream body. Both subscription and observation use the Rx
     * io scheduler, so the response handling and the database writes in the callbacks run off the
     * uploader thread and can overlap a later pass. A null callback means the record's state is
     * left as it is.
     */
    private final void sendLogs(byte[] payload, final int tableType, final UploadCallback uploadCallback) {
        getApi().uploadEvents(RequestBody.create(MediaType.parse("application/octet-stream"), payload), null).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((Observer) new ApiCallback<Object>() {
            @Override // com.lannetro.net.ApiCallback
            protected void onSuccess(BaseResponse<Object> baseResponse) {
                // Code 1 is the only success value. Every other code, including responses routed
                // in from onFail, takes the failure branch below.
                if (baseResponse.getCode() == 1) {
                    String simpleName = getClass().getSimpleName();
                    Thread currentThread = Thread.currentThread();
                    long id = currentThread.getId();
                    Log.v("Log-DbObserver", "cls:" + simpleName + ", threadId:" + id + ", method:onSuccess, code is " + baseResponse.getCode() + ", msg is " + baseResponse.getMsg() + ", tableType is " + tableType + ", name is " + StatisticsUploader.this.tableNameOf(tableType));
                    UploadCallback callback = uploadCallback;
                    if (callback != null) {
                        callback.onSuccess();
                        return;
                    }
                    return;
                }
                String simpleName = getClass().getSimpleName();
                Thread currentThread = Thread.currentThread();
                long id = currentThread.getId();
                Log.v("Log-DbObserver", "cls:" + simpleName + ", threadId:" + id + ", method:onFail,  code is " + baseResponse.getCode() + ", msg is " + baseResponse.getMsg() + ", tableType is " + tableType + ", name is " + StatisticsUploader.this.tableNameOf(tableType));
                UploadCallback callback = uploadCallback;
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override // com.lannetro.net.ApiCallback
            protected void onFail(BaseResponse<Object> baseResponse) {
                onSuccess(baseResponse);
            }
        });
    }

    // Lets code that cannot declare checked exceptions pass them on unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is. The
        // declared RuntimeException is never returned; it only lets callers write throw
        // sneakyThrow(t) so the compiler sees the branch end.
        throw (T) throwable;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
