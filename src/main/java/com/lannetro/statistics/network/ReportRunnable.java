/*
 * Uploads stored event records in the background. run reads the records the DAO returns for
 * this.type and marks them in flight. It groups them by head id, packs each group into size-capped
 * protobuf batches and posts each batch through LogApi, with that group's device info as JSON in a
 * header. Responses arrive asynchronously on the RxJava io scheduler and set each batch's records
 * to state 2 on success, or to 0 once retries run out. Any exception from the pass is caught and
 * dropped in run.
 */
package com.lannetro.statistics.network;

import android.os.Process;
import android.util.Log;

import com.lannetro.net.ApiCallback;
import com.lannetro.net.BaseResponse;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.statistics.db.dao.EventDao;
import com.lannetro.statistics.db.entity.DeviceInfo2;
import com.lannetro.statistics.db.entity.EventRecord;
import com.lannetro.statistics.db.helper.LogDatabaseManager;
import com.lannetro.statistics.upload.LogEncoder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.Metadata;
import proto.EventV1.EncodedLog;
import proto.EventV1.LogBatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
@Metadata
public final class ReportRunnable implements Runnable {
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ReportRunnable.class), "api", "getApi()Lcom/lannetro/statistics/net/ILogApi;"))};
    public static final Companion Companion = new Companion(null);
    /**
     * Selects which records the DAO returns, and when it is 4, gives each batch one retry.
     */
    private final int type;
    /**
     * Makes the pass call StatisticsSdk.resetUserState after every batch has been dispatched.
     */
    private final boolean flushAfter;
    /**
     * LogApi built by ApiFactory on the first getApi call.
     */
    private final Lazy api;

    @Override
    public void run() {
        // Exceptions from the whole pass are caught and dropped, so the thread running this task
        // never sees them.
        try {
            this.reportPendingLogs();
        } catch (Exception e) {
        }

    }

    private final void reportPendingLogs() throws Exception {
        String netType = StatisticsSdk.INSTANCE.getNetType();
        // A null net type is compared as an empty string, so only the literal "none" skips the
        // pass.
        if (Intrinsics.areEqual(netType != null ? (Object)netType : "", "none")) {
            return;
        }

        // String literals are interned, so every ReportRunnable locks the same object, and the
        // read and marking below happen as one step relative to any other pass.
        String lock = "LOCK";


        List<EventRecord> records = null;
        synchronized(lock) {
            EventDao dao = LogDatabaseManager.getInstance().getDatabase().eventDao();

            if (dao != null){
                // A null DAO leaves records null, which ends the pass below just like an empty
                // result.
                records = dao.getByUploadState(this.type);
            }

            if (records != null && !records.isEmpty()) {
                // Records are set to state 1, stamped with this process id, inside the lock and
                // before any upload starts.
                this.updateStatus(records, 1);
            } else {
                return;
            }
        }

        // TreeMap keeps head ids in ascending order, so groups are sent from the lowest head id
        // first. Records keep their query order within a group, and null records are skipped.
        Map<Long, List<EventRecord>> map = new TreeMap<Long, List<EventRecord>>();
        for (EventRecord logRecord : records) {
            if (logRecord != null) {
                long key = logRecord.getHeadId();
                List<EventRecord> eventRecordList = null;
                if(map.containsKey(Long.valueOf(key))) {
                    eventRecordList = map.get(Long.valueOf(key));
                }
                if(eventRecordList== null){
                    eventRecordList = new ArrayList<>();
                }
                eventRecordList.add(logRecord);
                map.put(Long.valueOf(logRecord.getHeadId()), eventRecordList);
            }
        }

        for (Map.Entry<Long, List<EventRecord>> entry : map.entrySet()) {
            LogDatabaseManager instance = LogDatabaseManager.getInstance();
            // The head row is looked up once per group and sent with every batch of that group.
            DeviceInfo2 info = instance.getDatabase().headDao()
                    .getHeadById(entry.getKey().longValue());

            ArrayList<EncodedLog> validLogs = new ArrayList<>();
            ArrayList<EventRecord> validRecords= new ArrayList<>();
            // Serialized bytes already in the current batch.
            long size = 0;
            for (EventRecord record : entry.getValue()) {
                EncodedLog log = LogEncoder.JsonUtils.encode(record);

                // A batch is sent before adding a log that would bring it to 4096 bytes or more.
                // Example with 1500-byte logs: two logs make size 3000, and the third would make
                // 4500. So the first two go out, size resets to 0, and the third starts the next
                // batch.
                if (log.getSerializedSize() + size >= 4096) {
                    // upload now
                    ArrayList<EncodedLog> listLogs =new ArrayList<>(validLogs);
                    ArrayList<EventRecord> listRecords =new ArrayList<>(validRecords);

                    validLogs.clear();
                    validRecords.clear();
                    size = 0;
                    this.uploadBatch(listLogs,info, listRecords, this.type == 4 ? 1 : 0);
                }

                size += log.getSerializedSize();
                validLogs.add(log);
                validRecords.add(record);

            }

            // The rest of each group always goes out as a final batch, and type 4 gets one retry
            // while other types get none.
            this.uploadBatch(validLogs,info, validRecords, this.type == 4 ? 1 : 0);
        }

        // uploadBatch returns before responses arrive, so this reset can run while uploads are
        // still pending.
        if (this.flushAfter) {
            StatisticsSdk.INSTANCE.resetUserState();
        }
}

    private final boolean uploadBatch(ArrayList<EncodedLog> logs, DeviceInfo2 info, final List<EventRecord> records, final int retry) {
        LogBatch listLogs = LogBatch.newBuilder()
                .addAllLogs(logs)
                .build();

        if (listLogs != null) {
            MediaType mediaType = MediaType.parse("application/octet-stream");
            byte[] bytes = listLogs.toByteArray();

            RequestBody body = RequestBody.create(mediaType, bytes, 0, bytes.length);

            // The header carries the device info serialized with only @Expose fields, and
            // JsonSerializer gives an empty string rather than null on failure.
            ReportRunnable.this.getApi()
                    .uploadEvents(body, JsonSerializer.instance.toJson(info) != null ? JsonSerializer.instance.toJson(info) : "")
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new ApiCallback<Object>() {
                        @Override
                        protected void onSuccess(BaseResponse<Object> data) {
                            String name;
                            long threadId;
                            // Only response code 1 moves the batch's records to state 2.
                            if (data.getCode() == 1) {
                                name = this.getClass().getSimpleName();
                                Thread thread = Thread.currentThread();
                                threadId = thread.getId();
                                Log.v("Log-ReportRunnable", "cls:" + name + ", threadId:" + threadId + ", method:onSuccess, code is " + data.getCode() + ", msg is " + data.getMsg());

                                ReportRunnable.this.updateStatus(records, 2);
                            } else {
                                name = this.getClass().getSimpleName();
                                Thread thread = Thread.currentThread();
                                threadId = thread.getId();
                                Log.v("Log-ReportRunnable", "cls:" + name + ", threadId:" + threadId + ", method:onFail,  code is " + data.getCode() + ", msg is " + data.getMsg());
                                // Any other code resends the same logs while retry is above 0,
                                // counting down on each attempt, and at 0 the records go back to
                                // state 0.
                                if (retry > 0) {
                                    ReportRunnable.this.uploadBatch(logs, info, records, retry - 1);
                                } else {
                                    ReportRunnable.this.updateStatus(records, 0);
                                }

                            }

                        }

                        @Override
                        protected void onFail(BaseResponse<Object> data) {
                            // Failures are routed into onSuccess and go through the same code
                            // check.
                            this.onSuccess(data);
                        }
                    });
            return false;
        } else {
            return true;
        }
    }

    private final void updateStatus(List<EventRecord> records, int status) {
        // Status 12 deletes the records. Any other status is written to each non-null record, and
        // all of them are saved in one updateEvents call.
        if (status == 12) {
            LogDatabaseManager.getInstance().getDatabase().eventDao().deleteEvents(records);
        } else {
            Iterator<EventRecord> iterator = records.iterator();

            while (true) {
                while (iterator.hasNext()) {
                    EventRecord record = iterator.next();
                    if (record != null) {
                        record.setUploadState(status);
                    }

                    // Only state 1 also stamps the current process id.
                    if (status == 1 && record != null) {
                        record.setPid(Process.myPid());
                    }
                }

                LogDatabaseManager.getInstance().getDatabase().eventDao().updateEvents(records);
                break;
            }
        }
    }

    private final LogApi getApi() {
        Lazy lazyApi = this.api;
        KProperty property = $$delegatedProperties[0];
        return (LogApi)lazyApi.getValue();
    }

    /**
     * Defaults to no user-state reset after the pass.
     */
    public ReportRunnable(int type) {
        this(type, false);
    }

    public ReportRunnable(int type, boolean flushAfter) {
        this.type = type;
        this.flushAfter = flushAfter;
        this.api = LazyKt.lazy((kotlin.jvm.functions.Function0)ApiFactory.instance);
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
