/*
 * Carries the details of one video: title, thumbnail, duration, view count, a key string, an
 * expiry in seconds and a list of DownloadInfo entries. It is Serializable, with public fields
 * plus getters and setters. equals, hashCode and toString all cover the same seven fields. A new
 * instance starts with an expiry of one day unless setExpires changes it.
 */
package com.lannetro.downloadstatus.simple.bean.facebook;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoInfo implements Serializable {

    public static final long serialVersionUID = -5919173235661947305L;

    /**
     * Named value -1 for expires, outside the range of positive second counts such as the one-day
     * default.
     */
    public static final int EXPIRES_IMMEDIATELY = -1;

    public String title;

    public String thumbnail;

    public int duration;

    /**
     * Defaults to TimeUnit.DAYS.toSeconds(1) = 86400 seconds, and that long result fits an int
     * without loss.
     */
    public int expires = (int) TimeUnit.DAYS.toSeconds(1);

    public String metaKey;

    public long viewCount;

    public List<DownloadInfo> downloadInfoList;

    public VideoInfo() {
    }

    /**
     * Delegating to this() runs the field initializers once, so expires starts at 86400. The
     * fields not passed here stay null or 0.
     */
    public VideoInfo(String title, String thumbnail, int duration) {
        this();
        this.title = title;
        this.thumbnail = thumbnail;
        this.duration = duration;
    }

    public boolean canEqual(Object o) {
        return o instanceof VideoInfo;
    }

    /**
     * Compares fields in the same order that hashCode mixes them. The list comparison relies on
     * List.equals, which requires equal elements in the same order, so the result depends on how
     * DownloadInfo defines equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof VideoInfo)) {
            return false;
        }
        VideoInfo other = (VideoInfo) o;
        if (!other.canEqual(this)) {
            return false;
        }
        String title = getTitle();
        String otherTitle = other.getTitle();
        if (title != null ? !title.equals(otherTitle) : otherTitle != null) {
            return false;
        }
        String thumbnail = getThumbnail();
        String otherThumbnail = other.getThumbnail();
        if (thumbnail != null ? !thumbnail.equals(otherThumbnail) : otherThumbnail != null) {
            return false;
        }
        if (getDuration() != other.getDuration() || getExpires() != other.getExpires()) {
            return false;
        }
        String metaKey = getMetaKey();
        String otherMetaKey = other.getMetaKey();
        if (metaKey != null ? !metaKey.equals(otherMetaKey) : otherMetaKey != null) {
            return false;
        }
        if (getViewCount() != other.getViewCount()) {
            return false;
        }
        List<DownloadInfo> downloadInfoList = getDownloadInfoList();
        List<DownloadInfo> otherDownloadInfoList = other.getDownloadInfoList();
        if (downloadInfoList != null) {
            return downloadInfoList.equals(otherDownloadInfoList);
        }
        return otherDownloadInfoList == null;
    }

    public List<DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    public int getDuration() {
        return duration;
    }

    public int getExpires() {
        return expires;
    }

    public String getMetaKey() {
        return metaKey;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public long getViewCount() {
        return viewCount;
    }

    /**
     * Uses the 31-multiplier scheme, and int overflow wraps. For a fresh instance (all null or 0,
     * expires 86400) the steps go 31, 961, 29791, 1009921, 31307551, 970534081. The last multiply
     * then wraps 30086556511 to 21785439.
     */
    @Override
    public int hashCode() {
        int result = 1;
        String title = getTitle();
        result = result * 31 + (title == null ? 0 : title.hashCode());
        String thumbnail = getThumbnail();
        result = result * 31 + (thumbnail == null ? 0 : thumbnail.hashCode());
        result = result * 31 + getDuration();
        result = result * 31 + getExpires();
        String metaKey = getMetaKey();
        result = result * 31 + (metaKey == null ? 0 : metaKey.hashCode());
        long viewCount = getViewCount();
        // XORs the high and low 32-bit halves of viewCount and casts the result to int, so the
        // high bits of large counts still affect the hash.
        result = result * 31 + (int) (viewCount ^ viewCount >>> 32);
        List<DownloadInfo> downloadInfoList = getDownloadInfoList();
        result = result * 31 + (downloadInfoList == null ? 0 : downloadInfoList.hashCode());
        return result;
    }

    public void setDownloadInfoList(List<DownloadInfo> downloadInfoList) {
        this.downloadInfoList = downloadInfoList;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public void setMetaKey(String metaKey) {
        this.metaKey = metaKey;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    @Override
    public String toString() {
        return "VideoInfo(title=" + getTitle() + ", thumbnail=" + getThumbnail() + ", duration=" + getDuration()
                + ", expires=" + getExpires() + ", metaKey=" + getMetaKey() + ", viewCount=" + getViewCount()
                + ", downloadInfoList=" + getDownloadInfoList() + ")";
    }
}
