/*
 * Models an operation message parsed from JSON, with id, version, title, type, text, image,
 * priority, validity window and two string maps: body for content and rec for recommendation data.
 * toDbInfo flattens it into an OperationMsgInfo row, writing the maps as JSON strings, and
 * fromDbInfo reads such a row back into this object. The string constants name JSON keys, message
 * types and image sizes.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.room.message.OperationMsgInfo;

import java.io.Serializable;
import java.util.Map;

/**
 * Description:  Operation message PO
 */

@Keep
public class OperationMessage implements Serializable {

    /**
     * Key and value naming where a message came from, with cms as one source value.
     */
    public static final String FROM_TYPE = "from_type";
    public static final String FROM_TYPE_CMS = "cms";

    // api 透传参数
    public static final String REC = "rec";
    public static final String REC_ID = "recId";
    public static final String REC_ALG = "recAlg";

    public static final String FIELD_BODY = "body";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_DESC = "desc";
    public static final String FIELD_PRIORITY = "priority";
    public static final String FIELD_IMAGE = "image";
    public static final String FIELD_IMAGE_LIST = "image_list";
    public static final String FIELD_IMAGE_SIZE = "image_size"; // 图片尺寸, 分 small ,big
    public static final String FIELD_NETWORK_STATUS = "network_status";

    public static final String IMAGE_LARGE = "big";
    public static final String IMAGE_SMALL = "small";
    public static final String TYPE_OFFLINE_VIDEO = "offline_video";

    public static final String TYPE_OFFLINE_PERMANENT = "offline_permanent"; // 存在于系统通知栏的常驻消息
    public static final String TYPE_OFFLINE_FUNCTION = "offline_function";

    public static final String AWAKE_CLIENT_TYPE = "awake_client_type";
    public static final String AWAKE_DELAY_TIME = "awake_delay_time";

    // 提示消息的有效期
    private static final String MSG_VALID_START_TIME = "start_time";
    private static final String MSG_VALID_END_TIME = "end_time";

    @SerializedName("id")
    public String id;

    /**
     * Stays 0 when the JSON has no ver key.
     */
    @SerializedName("ver")
    public long ver = 0;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public String type;
    @SerializedName("desc")
    public String desc;  // 文案
    @SerializedName("network_status")
    public int networkStatus;
    @SerializedName("priority")
    public int priority;
    /**
     * Validity window bounds, read from start_time and end_time; fromDbInfo turns missing stored
     * values into 0.
     */
    @SerializedName("start_time")
    public long msgValidStartTime;
    @SerializedName("end_time")
    public long msgValidEndTime;
    /**
     * 配置ID
     */
    @SerializedName("config_id")
    public String configId;
    @SerializedName("image")
    public String image; // 图片
    /**
     * Defaults to small; isLargeImage treats only big, in any letter case, as large.
     */
    @SerializedName(value = "image_size", alternate = "imageSize")
    public String imageSize = IMAGE_SMALL; // 图片尺寸, 分 small ,big
    @SerializedName("body")
    public Map<String, String> body;
    @SerializedName("rec")
    public Map<String, String> rec;
    /**
     * Boxed, so null can mean no show date has been set.
     */
    public Long showDate;
    public boolean isAutoHide;
    // 展示模式
    @SerializedName("display_mode")
    public int displayMode;

    public Map<String, String> getDataBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return this.type;
    }

    public String getId() {
        return this.id;
    }

    public String getContent() {
        return desc;
    }

    /**
     * Reads the id entry of the rec map, or null when there is no map.
     */
    public String getRecId() {
        if (rec == null) {
            return null;
        }
        return rec.get("id");
    }

    /**
     * Same lookup with the alg key.
     */
    public String getRecAlg() {
        if (rec == null) {
            return null;
        }
        return rec.get("alg");
    }

    public String getImageUrl() {
        return image;
    }

    /**
     * Case-insensitive, so BIG or Big also count; a null imageSize gives false.
     */
    public boolean isLargeImage() {
        return IMAGE_LARGE.equalsIgnoreCase(imageSize);
    }

    public long getVersion() {
        return ver;
    }
    // ------------------- 业务信息 ---------------------
    public boolean isOnlineMsg() {
        // Only networkStatus 1 marks an online message; every other value, including the default
        // 0, does not.
        return networkStatus == 1;
    }

    // --------------------------------------------------db
    public OperationMsgInfo toDbInfo() {
        // Builds a new row from the current fields; body and rec go in as JSON strings, and the
        // remaining arguments are fixed values passed as written.
        return new OperationMsgInfo(null, 1, null,
                id, ver,
                title, type, desc,
                image, imageSize, networkStatus, priority,
                JsonUtils.toJson(body),
                JsonUtils.toJson(rec),
                msgValidStartTime, msgValidEndTime, configId, 1, null, 0, isAutoHide, showDate, displayMode);

    }

    /**
     * Overwrites this object's fields from the row and returns this, so it can be chained after
     * new OperationMessage(). Stored null start or end times become 0.
     */
    public OperationMessage fromDbInfo(OperationMsgInfo msgInfo) {
        id = msgInfo.getMsgId();
        ver = msgInfo.getVersion();
        title = msgInfo.getTitle();
        type = msgInfo.getType();
        desc = msgInfo.getDescription();
        image = msgInfo.getImage();
        imageSize = msgInfo.getImageSize();
        networkStatus = msgInfo.getNetworkStatus();
        priority = msgInfo.getPriority();
        isAutoHide = msgInfo.getAutoHide();
        msgValidStartTime = msgInfo.getValidStartTime() == null ? 0 : msgInfo.getValidStartTime();
        msgValidEndTime = msgInfo.getValidEndTime() == null ? 0 : msgInfo.getValidEndTime();
        configId = msgInfo.getConfigId();
        // --------------body
        String bodyJson = msgInfo.getBody();
        // A body that fails to parse is ignored, leaving the previous body value in place.
        if (!TextUtils.isEmpty(bodyJson)) {
            try {
                body = JsonUtils.fromJson(bodyJson, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Exception ignore) {
            }
        }
        // --------------rec
        String recJson = msgInfo.getReceiver();
        // Read back from getReceiver; a parse failure is ignored and keeps the previous rec value.
        if (!TextUtils.isEmpty(recJson)) {
            try {
                rec = JsonUtils.fromJson(recJson, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Exception ignore) {
            }
        }
        showDate = msgInfo.getShowData();
        displayMode = msgInfo.getDisplayMode();
        return this;
    }
}
