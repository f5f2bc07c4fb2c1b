/*
 * Wraps one FunctionConfigGroupInfo. It has no SerializedName, so it is read from the key
 * configGroup, the field name.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.talriza.chat.ui.activity.home.bean.FunctionConfigGroupInfo;

@Keep
public class FunctionConfigData {

    FunctionConfigGroupInfo configGroup;

    public FunctionConfigGroupInfo getConfigGroup() {
        return configGroup;
    }
}
