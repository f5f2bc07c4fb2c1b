/*
 * One page of tutorial items under list, with the has_next flag beside them.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.data.bean.TutorialInfo;

import java.util.List;

@Keep
class TutorialInfoListBean   { 

    @SerializedName("has_next")
    public boolean hasNext;
    @SerializedName("list")
    public List<TutorialInfo> list;
}
