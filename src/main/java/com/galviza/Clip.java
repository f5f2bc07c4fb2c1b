package com.galviza;

import com.galviza.filter.VideoFilter;
import com.galviza.utils.SerializationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One clip of an edited project: the source file and the part of it used (start time and
 * duration in ms, play speed), its placement on the canvas, its filters, its transitions with the
 * neighbouring clips, its background and its sound. Written to the project JSON by Gson.
 */
public class Clip implements Serializable {
    private static final long serialVersionUID = 1L;

    private String source;
    private long startTime;
    private long duration;
    private float playSpeed = 1.0f;

    private int width;
    private int height;
    private int videoRotation;

    private float translateX;
    private float translateY;
    private float scale = 1.0f;
    private float rotation;

    private boolean headHasTransition;
    private boolean tailHasTransition;
    private long transitionDuration;
    private float transitionPlaySpeed = 1.0f;

    private int backgroundWidth;
    private int backgroundHeight;
    private String backgroundPic;
    private boolean backgroundEnableBlur;
    private String animBackground;

    private boolean cropped;
    private String croppedSource;

    private float volume = 1.0f;
    private float musicVol = 1.0f;
    private String musicSource;

    private transient boolean prepared;

    /** Position of the clip in the editor's list. */
    private int order;

    private List<VideoFilter> videoFilters = new ArrayList<>();

    public Clip() {
    }

    public Clip(String source, int order) {
        this.source = source;
        this.order = order;
    }

    public Clip(String source, long startTime, long duration) {
        this.source = source;
        this.startTime = startTime;
        this.duration = duration;
    }

    public Clip deepCopy() {
        return SerializationUtils.clone(this);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }

    public List<VideoFilter> getVideoFilters() {
        if (videoFilters == null) {
            videoFilters = new ArrayList<>();
        }
        return videoFilters;
    }

    public void setVideoFilters(List<VideoFilter> videoFilters) {
        this.videoFilters = videoFilters;
    }

    public void addVideoFilter(VideoFilter filter) {
        getVideoFilters().add(filter);
    }

    public void removeVideoFilter(VideoFilter filter) {
        getVideoFilters().remove(filter);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isHeadHasTransition() {
        return headHasTransition;
    }

    public void setHeadHasTransition(boolean headHasTransition) {
        this.headHasTransition = headHasTransition;
    }

    public boolean isTailHasTransition() {
        return tailHasTransition;
    }

    public void setTailHasTransition(boolean tailHasTransition) {
        this.tailHasTransition = tailHasTransition;
    }

    public long getTransitionDuration() {
        return transitionDuration;
    }

    public void setTransitionDuration(long transitionDuration) {
        this.transitionDuration = transitionDuration;
    }

    public float getTransitionPlaySpeed() {
        return transitionPlaySpeed;
    }

    public void setTransitionPlaySpeed(float transitionPlaySpeed) {
        this.transitionPlaySpeed = transitionPlaySpeed;
    }

    public int getBackgroundWidth() {
        return backgroundWidth;
    }

    public void setBackgroundWidth(int backgroundWidth) {
        this.backgroundWidth = backgroundWidth;
    }

    public int getBackgroundHeight() {
        return backgroundHeight;
    }

    public void setBackgroundHeight(int backgroundHeight) {
        this.backgroundHeight = backgroundHeight;
    }

    public String getBackgroundPic() {
        return backgroundPic;
    }

    public void setBackgroundPic(String backgroundPic) {
        this.backgroundPic = backgroundPic;
    }

    public boolean isBackgroundEnableBlur() {
        return backgroundEnableBlur;
    }

    public void setBackgroundEnableBlur(boolean backgroundEnableBlur) {
        this.backgroundEnableBlur = backgroundEnableBlur;
    }

    public String getAnimBackground() {
        return animBackground;
    }

    public void setAnimBackground(String animBackground) {
        this.animBackground = animBackground;
    }

    public boolean getIsCropped() {
        return cropped;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public String getCroppedSource() {
        return croppedSource;
    }

    public void setCroppedSource(String croppedSource) {
        this.croppedSource = croppedSource;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getMusicVol() {
        return musicVol;
    }

    public void setMusicVol(float musicVol) {
        this.musicVol = musicVol;
    }

    public String getMusicSource() {
        return musicSource;
    }

    public void setMusicSource(String musicSource) {
        this.musicSource = musicSource;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }
}
