/*
 * Gson bean for one album child, reached through Edge.getNode. A caller checks isVideo to choose
 * between video_url and display_url, and display_resources lists further picture sources.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One picture or video of an Instagram album post.
 */
public class Node {
    @SerializedName("display_url")
    private String display_url;

    @SerializedName("is_video")
    private boolean is_video;

    @SerializedName("video_url")
    private String video_url;

    @SerializedName("display_resources")
    private List<DisplayResource> display_resources;

    @SerializedName("dimensions")
    private DimensionsBean dimensions;

    public String getDisplayUrl() {
        return display_url;
    }

    public boolean isVideo() {
        return is_video;
    }

    public String getVideoUrl() {
        return video_url;
    }

    public List<DisplayResource> getDisplayResources() {
        return display_resources;
    }

    public DimensionsBean getDimensions() {
        return dimensions;
    }

    /**
     * This class is nested and public so that ShortcodeMedia can reuse the same src shape for its
     * own display_resources.
     */
    public static class DisplayResource {
        @SerializedName("src")
        private String src;

        public String getSrc() {
            return src;
        }
    }

    /**
     * Holds the size of this child only; the post's own size comes from ShortcodeMedia's
     * HDProfileModel.
     */
    public static class DimensionsBean {
        @SerializedName("height")
        private int height;
        @SerializedName("width")
        private int width;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
