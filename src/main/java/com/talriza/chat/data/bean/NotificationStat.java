/*
 * Holds the fields of one notification statistics record as mutable public fields. The
 * seven-argument constructor fills the message type, item, activity, item type, rec id, alg and
 * data. The three-argument one fills only the first three. Every other field starts as null, 0 or
 * false until a caller assigns it directly.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

@Keep
public class NotificationStat {

    public String notify_msg_type;
    public String item_id;
    public String activity_id;
    public String item_type;
    public String recId;
    public String alg;
    public String data;
    public int displayMode;
    public boolean isFromPushSdk;
    public String video_id;

    public String banner_id;

    public String extra_1;

    public String extra_2;


    public NotificationStat(String notify_msg_type, String item_id, String activity_id, String item_type, String recId, String alg, String data) {
        this.notify_msg_type = notify_msg_type;
        this.item_id = item_id;
        this.activity_id = activity_id;
        this.item_type = item_type;
        this.recId = recId;
        this.alg = alg;
        this.data = data;
    }

    public NotificationStat(String notify_msg_type, String item_id, String activity_id) {
        this.notify_msg_type = notify_msg_type;
        this.item_id = item_id;
        this.activity_id = activity_id;
    }
}
