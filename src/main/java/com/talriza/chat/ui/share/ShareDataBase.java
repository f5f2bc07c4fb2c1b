/*
 * Holds the metadata for one share (title, description, cover picture URL, share URL and page
 * type) as a serializable bean marked @Keep. It also builds a link for each share channel by
 * adding a shareType query parameter to the stored share URL. The two URL getters treat null
 * differently: getPictureUrl turns null into an empty string, while getShareUrl() returns the
 * field exactly as stored.
 */
package com.talriza.chat.ui.share;

import android.net.Uri;

import androidx.annotation.Keep;

import com.talriza.chat.base.log.LannetroLog;

import java.io.Serializable;

@Keep
public class ShareDataBase implements Serializable {
    private static final boolean TEST = false;
    String title;
    String description;
    String pictureUrl;
    String shareUrl;

    int pageType;

    /**
     * Parses the stored URL and appends shareType without touching its existing parameters. For
     * example, a URL ending in ?id=7 with shareType 2 becomes one ending in ?id=7&shareType=2. A
     * null shareUrl is logged and yields an empty string, so callers never receive null.
     */
    String getShareUrl(int shareType) {
        if (shareUrl == null) {
            LannetroLog.logError("shareUrl is null");
            return "";
        }
        Uri uri = Uri.parse(shareUrl);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("shareType", String.valueOf(shareType));
        return builder.toString();

    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getPictureUrl() {
        if (this.pictureUrl == null) {
            return "";
        }
        return pictureUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getPageType(){
        return pageType;
    }

    public void setPageType(int pageType){
        this.pageType = pageType;
    }
}
