/*
 * Serializable holder for a status count and a growing list of PushImage entries; add appends to
 * whatever list is current, including one handed to setFriendBitmapList.
 */
package com.melvirex.sdk.bean;

import com.melvirex.sdk.model.PushImage;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Metadata
public final class NotifyFriendEntity implements Serializable {
    private int statusCount;
    /**
     * Starts as an empty list, so add works without any earlier set call.
     */
    private List<PushImage> friendBitmapList = new ArrayList();

    public final int getStatusCount() {
        return this.statusCount;
    }

    public final void setStatusCount(int statusCount) {
        this.statusCount = statusCount;
    }

    public final List<PushImage> getFriendBitmapList() {
        return this.friendBitmapList;
    }

    /**
     * Stores the caller's list itself, so later add calls also change that list.
     */
    public final void setFriendBitmapList(List<PushImage> friendBitmapList) {
        Intrinsics.checkParameterIsNotNull(friendBitmapList, "<set-?>");
        this.friendBitmapList = friendBitmapList;
    }

    public final void add(PushImage mb) {
        Intrinsics.checkParameterIsNotNull(mb, "mb");
        this.friendBitmapList.add(mb);
    }
}
