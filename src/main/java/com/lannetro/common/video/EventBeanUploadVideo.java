/*
 * Carries an AfUploadVideoInfo together with a state value, result code, message, progress and
 * video id in one serializable object.
 */
package com.lannetro.common.video;

import java.io.Serializable;

public class EventBeanUploadVideo implements Serializable {

    public AfUploadVideoInfo videoInfo;
    public int tempState;

    public int code;
    public String msg;

    public int progress;

    private String videoId;


    /**
     * Sets only the info and state here. code and progress stay 0, and msg and videoId stay null,
     * until assigned.
     */
    public EventBeanUploadVideo(AfUploadVideoInfo videoInfo, int tempState) {
        this.videoInfo = videoInfo;
        this.tempState = tempState;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Prints every field except videoInfo.
     */
    @Override
    public String toString() {
        return "EventBeanUploadVideo{" +
                "tempState=" + tempState +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", progress=" + progress +
                ", videoId='" + videoId + '\'' +
                '}';
    }
}
