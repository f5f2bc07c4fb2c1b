/*
 * Describes one device's codec capability as a device name plus integer encode and decode values,
 * and converts it to and from JSON through JsonUtils.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

@Keep
public class AfCodecModelInfo implements Serializable {
    public String device_name;
    public int encode;
    public int decode;

    /**
     * Null or empty input returns null without attempting to parse.
     */
    public static AfCodecModelInfo parseFromJson(String codecModelJson) {
        if (!TextUtils.isEmpty(codecModelJson)) {
            return JsonUtils.fromJson(codecModelJson, (Type) AfCodecModelInfo.class);
        }
        return null;
    }


    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

}
