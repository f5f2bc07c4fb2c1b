/*
 * Builds StatisticsEvent objects for download-notification impressions and for dropzone download
 * clicks and impressions, and hands each one to StatisticsSdk.INSTANCE.add.
 */
package com.lannetro.downloadstatus.report;

import android.text.TextUtils;

import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;

import java.util.HashMap;

public class DownloadStatsReporter {

    /**
     * Shares its fixed parameters with any other notification event sent through
     * reportNotificationEvent.
     */
    public static void reportNotificationImpression() {

        reportNotificationEvent("impression_notification");
    }

    /**
     * Every notification event carries page type 4, message_source "2" in its params and
     * message_id "fmi_100" as its object id; only the event name varies.
     */
    private static void reportNotificationEvent(String eventName) {
        StatisticsEvent elementEventModel = new StatisticsEvent();
        elementEventModel.setPageType(4);
        elementEventModel.setEventName(eventName);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("message_source", "2");
        elementEventModel.setEventParams(paramsMap);
        HashMap<String, String> objectMap = new HashMap<>();
        objectMap.put("message_id", "fmi_100");
        elementEventModel.setEventObjectId(objectMap);
        StatisticsSdk.INSTANCE.add(elementEventModel);
    }


    /**
     * No page type or params are set here; the url alone is sent, as the event's object id.
     */
    public static void reportDropzoneDownloadClick(String url) {

        StatisticsEvent elementEventModel = new StatisticsEvent();

        elementEventModel.setEventName("click_dropzone_download");
        HashMap<String, String> objMap = new HashMap<>();
        // A null or empty url is sent as the literal text "null", so the key always has a value.
        objMap.put("url", TextUtils.isEmpty(url) ? "null" : url);

        elementEventModel.setEventObjectId(objMap);

        StatisticsSdk.INSTANCE.add(elementEventModel);
    }

    /**
     * Same shape as the click event, differing only in the impression event name.
     */
    public static void reportDropzoneDownloadImpression(String url) {

        StatisticsEvent elementEventModel = new StatisticsEvent();

        elementEventModel.setEventName("impression_dropzone_download");

        HashMap<String, String> objMap = new HashMap<>();
        objMap.put("url", TextUtils.isEmpty(url) ? "null" : url);

        elementEventModel.setEventObjectId(objMap);

        StatisticsSdk.INSTANCE.add(elementEventModel);
    }
}
