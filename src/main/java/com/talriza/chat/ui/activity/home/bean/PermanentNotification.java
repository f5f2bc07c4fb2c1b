/*
 * Serializable notification record whose public fields are filled directly, with getters that read
 * string values out of the body and rec maps. getDataId picks which body key to return based on
 * type. A null map or an empty type yields null rather than an exception.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Map;

@Keep
public class PermanentNotification implements Serializable {
    public String desc;
    /**
     * ver and views stay zero when the source data leaves them unset.
     */
    public long ver = 0;
    public String id;
    public String title;
    public String author;
    public boolean permanent;
    public Map<String, String> body;
    public String type;
    public long views = 0;
    public Map<String, String> rec;
    public String image;
    public int network_status;

    public Map<String, String> getDataBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getAuthor() {
        // Returns an empty string instead of null when no author is set.
        return author == null ? "" : author;
    }

    public String getId() {
        return id;
    }

    /**
     * Yields null when body is absent or lacks the key, so every body getter below is null-safe.
     */
    private String getBodyItem(String key) {
        return body == null ? null : body.get(key);
    }

    public String getVideoId() {
        return getBodyItem("source");
    }

    public String getDuetId() {
        return getBodyItem("duet_video_id");
    }

    public String getMusicId() {
        return getBodyItem("muiscid");
    }

    public String getActivityId() {
        return getBodyItem("activityid");
    }

    public String getDataId() {
        // Without a body or a type there is no key to choose, so null is returned before the
        // switch.
        if (body == null || TextUtils.isEmpty(type)) {
            return null;
        }
        // Types not matched below, including unknown ones, read this default key.
        String operation = "message_id";
        String id = getVideoId();
        switch (type) {
            case "web_video_post":
                operation = "source";
                break;
            case "web_duet":
                operation = "duet_video_id";
                break;
            case "web_shoot":
                operation = "chartletid";
                break;
            case "web_music":
                operation = "muiscid";
                break;
            case "web_activity":
                operation = "activityid";
                break;
            case "web":
                // For example, type "web" with body {"userid":"42"} and no "source" reads "userid"
                // and returns "42". A non-empty source is returned instead.
                operation = TextUtils.isEmpty(id) ? "userid" : "source";
                break;
            case "web_html":
            case "web_app_download":
            case "web_browser":
                operation = "html_url";
                break;
            default:
        }

        return body.get(operation);
    }

    public String getContent() {
        return desc;
    }

    /**
     * Both rec getters return null when rec is absent.
     */
    public String getRecId() {
        return rec == null ? null : rec.get("id");
    }

    public String getRecAlg() {
        return rec == null ? null : rec.get("alg");
    }

    public long getViews() {
        return views;
    }

    public long getVersion() {
        return ver;
    }

    @Override
    public String toString() {
        return "Permanent["
                + "id:" + getId()
                + ", title:" + getTitle()
                + ", author:" + getAuthor()
                + ", type:" + getType()
                + "]";
    }
}
