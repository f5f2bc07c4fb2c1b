/*
 * Queues agent records as JSON text rows and drains them from a single scheduled thread. start()
 * creates that thread and runs upload() after every interval. add() hands inserts to the same
 * thread while it exists, so inserts and scheduled uploads run one after another; otherwise add()
 * inserts on the caller's thread. upload() takes at most one batch per type, sends it, and deletes
 * exactly the rows it sent. Rows from a failed send stay for the next pass.
 */
package com.netease.mam.agent.handler;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.db.DataStore;
import com.netease.mam.agent.db.StoredData;
import com.netease.mam.agent.net.HttpRequest2;
import com.netease.mam.agent.util.DebugLogger;
import com.netease.mam.agent.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stores the agent's records in the DataStore and uploads them in batches every upload interval:
 * POST {"type":…, "items":[…]} to the data endpoint (diagnosis records to the diagnose endpoint);
 * rows are deleted once the server answered.
 */
public class DataHandler {
    public static final String TYPE_HTTP = "http";
    public static final String TYPE_TRACE = "trace";
    public static final String TYPE_BLOCK = "block";
    public static final String TYPE_DIAGNOSE = "diagnose";
    /**
     * Fixed order of each pass: http, trace, block, then diagnose. Rows stored under any other
     * type are never picked up by upload.
     */
    private static final String[] TYPES = {TYPE_HTTP, TYPE_TRACE, TYPE_BLOCK, TYPE_DIAGNOSE};

    private final AgentConfig config;
    private final DataStore store;
    private ScheduledExecutorService executor;

    public DataHandler(AgentConfig config, DataStore store) {
        this.config = config;
        this.store = store;
    }

    public synchronized void start() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        // The interval is in seconds and at least 1, so 0 or -5 becomes 1. With 60, the first
        // upload runs 60 s after start, and each later one runs 60 s after the previous one
        // finished.
        long interval = Math.max(1, config.getUploadInterval());
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, interval, interval, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Stores one record (on the handler's thread when started).
     */
    public void add(final String type, final JSONObject json) {
        final String content = json.toString();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                store.insert(new com.netease.mam.agent.db.StoredData(type, content));
            }
        };
        // The local copy makes the null check and execute use the same reference, even if stop()
        // clears the field meanwhile.
        ScheduledExecutorService ex = executor;
        if (ex != null) {
            ex.execute(task);
        } else {
            task.run();
        }
    }

    /**
     * Uploads one batch of every type; returns how many rows were sent.
     */
    public int upload() {
        // With no network (type 0 or below), the whole pass is skipped and every row stays.
        if (NetworkUtils.getNetworkType() <= 0) {
            return 0;
        }
        int sent = 0;
        for (String type : TYPES) {
            // At most getUploadBatchSize rows per type per pass, so a larger backlog drains over
            // several passes.
            List<StoredData> rows = store.queryByType(type, config.getUploadBatchSize());
            if (rows.isEmpty()) {
                continue;
            }
            try {
                JSONArray items = new JSONArray();
                StringBuilder ids = new StringBuilder();
                for (StoredData row : rows) {
                    // Content that is not valid JSON throws here and aborts this type's batch, so
                    // none of its rows are deleted.
                    items.put(new JSONObject(row.getContent()));
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    ids.append(row.getId());
                }
                JSONObject body = new JSONObject();
                body.put("type", type);
                body.put("items", items);
                int requestType = TYPE_DIAGNOSE.equals(type) ? HttpRequest2.TYPE_DIAGNOSE : HttpRequest2.TYPE_DATA;
                String response = new HttpRequest2(requestType, HttpRequest2.getCommonHeaders(),
                        body.toString().getBytes(StandardCharsets.UTF_8)).request();
                // Any non-null response counts as delivered. A null response keeps the rows, for
                // example ids "3,7", for the next pass.
                if (response != null) {
                    store.deleteByIds(ids.toString());
                    sent += rows.size();
                }
            } catch (Exception e) {
                DebugLogger.error("upload " + type + ": " + e);
            }
        }
        return sent;
    }
}
