/*
 * Gson maps the JSON keys tray and status onto the friends list and the status string, and
 * getFriends never returns null.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoryModel implements Serializable {

    /**
     * A single shared instance that starts with an empty friends list.
     */
    public static final StoryModel Empty = new EmptyStoryModel();

    @SerializedName("tray")
    private List<TrayModel> friends;

    @SerializedName("status")
    private String status;

    /**
     * A null list yields a fresh ArrayList on each call, so items added to it are not stored in
     * the model.
     */
    public List<TrayModel> getFriends() {
        if (friends == null) {
            return new ArrayList<>();
        }
        return friends;
    }

    public void setFriends(List<TrayModel> friends) {
        this.friends = friends;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private static final class EmptyStoryModel extends StoryModel {

        public EmptyStoryModel() {
            this.setFriends(new ArrayList<>());
        }
    }
}
