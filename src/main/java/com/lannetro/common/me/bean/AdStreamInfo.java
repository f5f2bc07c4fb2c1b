/*
 * Serializable data bean for an ad entry: display text and images, a button label, a tag, a
 * landing page, three lists of tracker strings, a valid-play seconds count and a bid id. Each
 * field has a plain getter and setter, and the class holds no other logic.
 */
package com.lannetro.common.me.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
@SuppressWarnings("unused")
public class AdStreamInfo implements Serializable {

    private String avatar_url;
    /**
     * The booleans default to false when unset.
     */
    private boolean hideAvatarFollowTag;
    private String name;
    private String title;
    private String adActivityButton;
    private String adTag;
    private String adFloorPage;
    private boolean showAdInfoPage;
    private String adIcon;
    /**
     * The tracker lists start null, and the getters hand back the stored reference, so callers
     * must null-check, and any change to a returned list changes this object's list.
     */
    private List<String> impTrackers;
    private List<String> clickTrackers;
    private List<String> validPlayTrackers;
    /**
     * Defaults to 0; no range is enforced here.
     */
    private int validPlaySeconds;
    private String bidId;

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public boolean isHideAvatarFollowTag() {
        return hideAvatarFollowTag;
    }

    public void setHideAvatarFollowTag(boolean hideAvatarFollowTag) {
        this.hideAvatarFollowTag = hideAvatarFollowTag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdActivityButton() {
        return adActivityButton;
    }

    public void setAdActivityButton(String adActivityButton) {
        this.adActivityButton = adActivityButton;
    }

    public String getAdTag() {
        return adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public String getAdFloorPage() {
        return adFloorPage;
    }

    public void setAdFloorPage(String adFloorPage) {
        this.adFloorPage = adFloorPage;
    }

    public boolean isShowAdInfoPage() {
        return showAdInfoPage;
    }

    public void setShowAdInfoPage(boolean showAdInfoPage) {
        this.showAdInfoPage = showAdInfoPage;
    }

    public String getAdIcon() {
        return adIcon;
    }

    public void setAdIcon(String adIcon) {
        this.adIcon = adIcon;
    }

    public List<String> getImpTrackers() {
        return impTrackers;
    }

    public void setImpTrackers(List<String> impTrackers) {
        this.impTrackers = impTrackers;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    public void setClickTrackers(List<String> clickTrackers) {
        this.clickTrackers = clickTrackers;
    }

    public List<String> getValidPlayTrackers() {
        return validPlayTrackers;
    }

    public void setValidPlayTrackers(List<String> validPlayTrackers) {
        this.validPlayTrackers = validPlayTrackers;
    }

    public int getValidPlaySeconds() {
        return validPlaySeconds;
    }

    public void setValidPlaySeconds(int validPlaySeconds) {
        this.validPlaySeconds = validPlaySeconds;
    }

    /**
     * bidId is stored as given; null and empty values are both accepted.
     */
    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }
}
