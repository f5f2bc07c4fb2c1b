/*
 * Posts a locally built station push carrying the producer-incentive text, but only when the
 * incentive flag is off. The first-receive time stored in PushSharePreferences must also be at
 * least a day old, and the current time must fall inside a daily window.
 * NewStyleNotificationUtil.buildStationNotification writes the flag and that time. The payload
 * goes through PushMessageHandler.handlePush as a string map.
 */
package com.melvirex.sdk.notification;

import android.content.Context;

import com.lannetro.status.R;
import com.talriza.chat.message.PushMessageHandler;
import com.talriza.chat.net.interceptor.JsonBodyToMapHelper;
import com.talriza.chat.util2.DateUtil;
import com.melvirex.sdk.model.PushSharePreferences;

import java.util.Map;

public class UnopenIncentiveHelper {


    public static void checkAndShowIncentive (Context context) {

        if (PushSharePreferences.getInstance().isProducerIncentiveOpen()) {
            return;
        }

        long receiveTime = PushSharePreferences.getInstance()
                .getFirstReceiveTime(System.currentTimeMillis());
        // 86,400,000 ms is 24 hours; a first receive less than a day ago, or one in the future,
        // ends the check.
        if (System.currentTimeMillis() - receiveTime < 86400000L) {
            return;
        }

        // The window bounds are what DateUtil.todayMidnightPlus returns for 45,000,000 and
        // 70,200,000; isWithinRange includes both ends.
        long startTime = DateUtil.todayMidnightPlus(45000000L);
        long endTime = DateUtil.todayMidnightPlus(70200000L);


        // 弹窗时间满足条件
        if (!isWithinRange(startTime, endTime)) {
            return;
        }

        showIncentive(context);

    }

    private static void showIncentive(Context context) {
        String json = buildIncentiveJson(context);
        // The JSON is turned into a string map and handed to handlePush with a null second
        // argument and false.
        Map<String, String> dataMap = JsonBodyToMapHelper.getInstance().toMap(json);
        PushMessageHandler.getInstance().handlePush(context, null, dataMap, false);
    }

    private static boolean isWithinRange(long startTime, long endTime) {
        long nowTime = System.currentTimeMillis();
        if (startTime <= nowTime && nowTime <= endTime) {
            return true;
        }
        return false;
    }


    private static String buildIncentiveJson(Context context) {

        // message_id is a fixed prefix followed by the current millisecond time, so the id changes
        // on every call made in a different millisecond.
        return "{\n" +
                "        \"awake_client_type\": \"0\",\n" +
                "        \"deeplink\": \"\",\n" +
                "        \"desc\": \"" + context.getString(R.string.producer_incentive_for_unopen) + "\",\n" +
                "        \"from_type\": \"station\",\n" +
                "        \"image_list\": \"\",\n" +
                "        \"image_size\": \"SMALL\",\n" +
                "        \"message_id\": \"52af1bb8-a254-4064-b7e4-cd169ca2e4df161"+System.currentTimeMillis()+"\",\n" +
                "        \"source\": \"\",\n" +
                "        \"style\": \"21\",\n" +
                "        \"title\": \"\",\n" +
                "        \"type\": \"web_producer_incentive\"\n" +
                "}";
    }


}
