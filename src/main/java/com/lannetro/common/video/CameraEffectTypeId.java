/*
 * Serializable pair of item type and item id strings, which toString prints as JSON.
 */
package com.lannetro.common.video;

import androidx.annotation.Keep;

import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;

@Keep
public class CameraEffectTypeId implements Serializable {

    public String item_type;
    public String item_id = "";

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

}
