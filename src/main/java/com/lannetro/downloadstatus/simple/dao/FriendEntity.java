/*
 * Serializable record of one friend: user key, avatar url and id, status count, app type, creation
 * day, show and seen flags, and an optional nested detail model. An instance is either built empty
 * and filled through setters, or built from a TrayModel, which copies only the user key and avatar
 * url and leaves every other field at its default.
 */
package com.lannetro.downloadstatus.simple.dao;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.lannetro.downloadstatus.simple.bean.ins.FullDetailModel;
import com.lannetro.downloadstatus.simple.bean.ins.TrayModel;
import com.lannetro.downloadstatus.simple.bean.ins.UserModel;
import com.lannetro.downloadstatus.simple.util.DateUtils;

import kotlin.Metadata;
import java.io.Serializable;

@Metadata
@Keep
public class FriendEntity implements Serializable {

    @Expose(serialize = false, deserialize = false)
    private Long id;

    private String userPk;

    private String avatarUrl;

    private int statusCount; //总数

    private int appType = 2;//2 ins

    /**
     * Filled from DateUtils' today value at construction, by either constructor, and keeps it
     * until setCTime is called.
     */
    private int cTime = DateUtils.INSTANCE.getTodayDate();

    private int show;

    private int seen;

    private FullDetailModel insFriendDetail;
    /**
     * Stays -1 until setAvatarId is called.
     */
    private int avatarId= -1;

    public final int getAvatarId() {
        return avatarId;
    }

    public final void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public final String getUserPk() {
        return userPk;
    }

    public final void setUserPk(String string) {
        userPk = string;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    public final void setAvatarUrl(String string) {
        avatarUrl = string;
    }


    public final int getStatusCount() {
        return statusCount;
    }

    public final void setStatusCount(int statusCount) {
        this.statusCount = statusCount;
    }

    public FriendEntity() {
    }

    /**
     * A null tray throws through Kotlin's parameter check. When the tray has no user, userPk
     * becomes the text "null" (String.valueOf of a null reference) and avatarUrl stays null.
     */
    public FriendEntity(final TrayModel tray) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tray, "tray");
        UserModel user = tray.getUser();
        userPk = String.valueOf(user != null ? Long.valueOf(user.getPk()) : null);
        avatarUrl = user != null ? user.getProfile_pic_url() : null;
    }

    public final Long getId() {
        return this.id;
    }

    public final void setId(final Long l) {
        this.id = l;
    }

    public final int getAppType() {
        return appType;
    }

    public final void setAppType(final int appType) {
        this.appType = appType;
    }

    public final int getCTime() {
        return cTime;
    }

    public final void setCTime(final int cTime) {
        this.cTime = cTime;
    }

    public final int getShow() {
        return show;
    }

    public final void setShow(final int show) {
        this.show = show;
    }

    public final int getSeen() {
        return seen;
    }

    public final void setSeen(final int seen) {
        this.seen = seen;
    }

    public final FullDetailModel getInsFriendDetail() {
        return insFriendDetail;
    }

    public final void setInsFriendDetail(final FullDetailModel fullDetailModel) {
        insFriendDetail = fullDetailModel;
    }

    /**
     * Leaves out id and avatarId.
     */
    @Override
    public String toString() {
        return "FriendEntity(userPk=" +
                userPk +
                ", avatarUrl=" +
                avatarUrl +
                ", statusCount=" +
                statusCount +
                ", appType=" +
                appType +
                ", cTime=" +
                cTime +
                ", show=" +
                show +
                ", seen=" +
                seen +
                ", friendDetail=" +
                insFriendDetail +

                ")";
    }
}
