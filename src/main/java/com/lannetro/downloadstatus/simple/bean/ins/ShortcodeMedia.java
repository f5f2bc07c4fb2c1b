/*
 * Gson bean for one post, reached through ResponseModel.Graphql. is_video chooses between
 * video_url and display_url. edge_sidecar_to_children holds the Edge and Node children and is null
 * when the reply has no such key.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One Instagram post: its picture or video, owner, size and, for an album, its children.
 */
public class ShortcodeMedia {
    @SerializedName("display_url")
    private String display_url;

    /**
     * Stays 0 when the reply omits the key.
     */
    @SerializedName("video_duration")
    private float video_duration;

    @SerializedName("owner")
    private User owner;

    @SerializedName("dimensions")
    private HDProfileModel dimensions;

    @SerializedName("edge_sidecar_to_children")
    private EdgeSidecarToChildren edge_sidecar_to_children;

    @SerializedName("is_video")
    private boolean is_video;

    @SerializedName("video_url")
    private String video_url;

    /**
     * Uses Node.DisplayResource, so album children and the post itself read their picture sources
     * in the same way.
     */
    @SerializedName("display_resources")
    private List<Node.DisplayResource> display_resources;

    public String getDisplay_url() {
        return display_url;
    }

    public float getVideo_duration() {
        return video_duration;
    }

    public User getOwner() {
        return owner;
    }

    public HDProfileModel getDimensions() {
        return dimensions;
    }

    public EdgeSidecarToChildren getEdge_sidecar_to_children() {
        return edge_sidecar_to_children;
    }

    public boolean isIs_video() {
        return is_video;
    }

    public String getVideo_url() {
        return video_url;
    }

    public List<Node.DisplayResource> getDisplay_resources() {
        return display_resources;
    }
}
