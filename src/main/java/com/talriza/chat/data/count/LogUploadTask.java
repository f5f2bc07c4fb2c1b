/*
 * A Runnable that drains pending analytics events and uploads them. Each run loads events by
 * upload state from EventUploader, which marks them uploading, then splits them into normal and
 * priority maps keyed by headId. Each head group gets an optional JSON client header from
 * HeadCache and is split into size-limited JSON batches. Normal events go through uploadLog1Min,
 * and priority ones afterwards through uploadLog1MinX. Upload callbacks then mark each batch as
 * uploaded or for retry. sourceType is a one-shot selector that the next load resets to 0.
 */
package com.talriza.chat.data.count;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.room.event.EventUploader;
import com.talriza.chat.room.head.HeadCache;
import com.talriza.chat.room.head.table.Head;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LogUploadTask implements Runnable {

    private UseOkHttp httpClient = new UseOkHttp();

    /**
     * Counts runs made with sourceType 0 and wraps to 0 on reaching 500.
     */
    private int pollCount = 0;

    // -1 => state 0+3+4, otherwise only the given state
    private int sourceType = 0;

    public LogUploadTask(String threadName) {
    }

    @Override
    public void run() {
        if (MonkeyUtils.isMonkey()) {
            return;
        }

        if (sourceType == 0) {
            pollCount++;
        }
        if (pollCount >= 500) {
            pollCount = 0;
        }
        // Null means nothing was pending; any returned events are already marked uploading.
        List<Event1Min> event1MinList = loadPendingLogs();
        if (event1MinList == null) {
            return;
        }

        // TreeMaps, so groups are sent in ascending headId order.
        TreeMap<Long, List<Event1Min>> headEventMap = new TreeMap<>();
        TreeMap<Long, List<Event1Min>> priorityHeaderEventMap = new TreeMap<>();
        for (Event1Min el : event1MinList) {
            if (isPriorityEvent(el)) {
                addToGroup(priorityHeaderEventMap, el);
            } else {
                addToGroup(headEventMap, el);
            }
        }
        // Normal groups are always sent first; priority groups follow only if any exist.
        uploadGroups(headEventMap, false);
        if (!priorityHeaderEventMap.isEmpty()) {
            uploadGroups(priorityHeaderEventMap, true);
        }
    }

    /**
     * Appends to the list for el.headId, keeping load order within a group.
     */
    private void addToGroup(Map<Long, List<Event1Min>> headEventMap, Event1Min el) {
        if (headEventMap == null) {
            headEventMap = new TreeMap<>();
        }

        List<Event1Min> eventList = headEventMap.get(el.headId);
        if (eventList == null) {
            eventList = new ArrayList<>();
        }
        eventList.add(el);
        headEventMap.put(el.headId, eventList);
    }

    // 将event1List分批上传
    private void uploadBatch(final List<Event1Min> event1MinList,
                             final Map<String, String> header,
                             boolean useX) {

        String event1MinsJson = JsonUtils.toJsonString(event1MinList);
        int batchSize = chooseBatchSize();
        List<Event1Min> left = null; // 裁剪后剩余的事件
        while (event1MinsJson != null && event1MinsJson.length() > batchSize) {
            if (event1MinList.size() > 1) {  // 至少保证一个事件
                if (left == null) {
                    left = new ArrayList<>();
                }
                // 将剪裁的事件放到left列表头，保持原有顺序
                left.add(0, event1MinList.remove(event1MinList.size() - 1));
                event1MinsJson = JsonUtils.toJsonString(event1MinList);
            } else {
                break;
            }
        }

        // With no JSON, no upload or callback happens, so these events get no uploaded or retry
        // mark here.
        if (event1MinsJson == null || event1MinsJson.length() == 0) {
            return;
        }

        if (useX) {
            httpClient.uploadLog1MinX(event1MinsJson, header,
                    (type, resultCode, result, resultHeader, mark) ->
                            handleUploadXResult(event1MinList, type, resultCode, result, resultHeader, mark));
        } else {
            httpClient.uploadLog1Min(event1MinsJson, header,
                    (type, resultCode, result, resultHeader, mark) ->
                            handleUploadResult(event1MinList, type, resultCode, result, resultHeader, mark));
        }

        if (left == null || left.isEmpty()) {
            return;
        }
        // Recursion continues until each trimmed remainder fits or holds a single event.
        uploadBatch(left, header, useX);
    }

    /**
     * Only callbacks of type 51 act: result code 0 marks the batch uploaded, and any other code
     * marks it for retry. Other types leave the state unchanged.
     */
    private static void handleUploadXResult(List<Event1Min> event1MinList,
                                            int type, int resultCode, String result, Object resultHeader, Object mark) {
        if (resultCode == 0 && type == 51) {
            EventUploader.getInstance().markUploaded(event1MinList);
        } else if (resultCode != 0 && type == 51) {
            EventUploader.getInstance().markRetry(event1MinList);
        }
    }

    private static void handleUploadResult(List<Event1Min> event1MinList,
                                           int type, int resultCode, String result, Object resultHeader, Object mark) {
        if (resultCode == 0 && type == 51) {
            EventUploader.getInstance().markUploaded(event1MinList);
        } else if (resultCode != 0 && type == 51) {
            EventUploader.getInstance().markRetry(event1MinList);
        }
    }

    /**
     * The switch is case-sensitive. "3G", "4G", "Wifi", "none" and "offline" all give 4096, while
     * null or anything else, for example "2G" or "wifi", gives 2048.
     */
    private int chooseBatchSize() {
        String netType = VshowApplication.deviceInfo.getNetworkType();
        if (netType == null) {
            return 2 * 1024;
        }
        switch (netType) {
            case "3G":
            case "4G":
            case "Wifi":
                return 4096;

            case "none":
            case "offline":
                return 4 * 1024;

            default:
                return 2 * 1024;
        }
    }

    // 上传按组捞出来的数据
    private void uploadGroups(Map<Long, List<Event1Min>> headEventMap, boolean useX) {
        Iterator<Map.Entry<Long, List<Event1Min>>> it =
                headEventMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, List<Event1Min>> onePingPongPeriodEvents = it.next();
            Long headId = onePingPongPeriodEvents.getKey();
            List<Event1Min> events = onePingPongPeriodEvents.getValue();

            Head head = null;
            Map<String, String> header = null;
            if (headId != null && headId > 0) {
                head = HeadCache.getInstance().getHeadById(headId);
                if (head != null) {
                    header = new HashMap<>();
                    String headJson = JsonUtils.toJsonString(head);
                    header.put("X-Trassnet-Client", headJson);
                }
            }

            uploadBatch(events, header, useX);
        }
    }

    /**
     * Event types of 200000 and above go to the priority map and the X upload endpoint.
     */
    private boolean isPriorityEvent(Event1Min el) {
        if (el != null && el.type >= 200000) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized so concurrent runs do not load the same pending rows at once. A sourceType of
     * -1 merges states 0, 3 and 4 in that order, skipping null results; any other value queries
     * that single state. Events are marked uploading before they are returned, and an empty result
     * returns null.
     */
    private synchronized List<Event1Min> loadPendingLogs() {
        List<Event1Min> event1MinList;

        if (sourceType == -1) {
            List<Event1Min> event1MinList1 = EventUploader.getInstance().queryByState(0);
            List<Event1Min> event1MinList1ERR = EventUploader.getInstance().queryByState(3);
            List<Event1Min> event1MinList1ING = EventUploader.getInstance().queryByState(4);
            event1MinList = new ArrayList<>();
            if (event1MinList1 != null) {
                event1MinList.addAll(event1MinList1);
            }
            if (event1MinList1ERR != null) {
                event1MinList.addAll(event1MinList1ERR);
            }
            if (event1MinList1ING != null) {
                event1MinList.addAll(event1MinList1ING);
            }
        } else {
            event1MinList = EventUploader.getInstance().queryByState(sourceType);
        }

        if (sourceType != 0) {
            sourceType = 0;
        }

        int size = event1MinList != null ? event1MinList.size() : 0;
        if (size > 0) {
            EventUploader.getInstance().markUploading(event1MinList);
        } else {
            return null;
        }
        return event1MinList;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
