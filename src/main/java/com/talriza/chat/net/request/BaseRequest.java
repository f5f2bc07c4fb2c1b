/*
 * Gives request beans a toJson that passes the instance itself to JsonUtils.
 */
package com.talriza.chat.net.request;

import com.talriza.chat.base.util.JsonUtils;

public class BaseRequest {
    public String toJson(){
        return JsonUtils.toJson(this);
    }
}
