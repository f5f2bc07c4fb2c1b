/*
 * Holds the settings of one filter applied to a video edit: its kind as one of the FILTER_TYPE_*
 * codes, timing, resource locations, sticker layout, transition tuning and texture mode. It is a
 * mutable bean whose setters store values without checking them. Equality and hashing look only at
 * the index string, so filters in sets or maps are matched by index alone. clone gives a shallow
 * copy, while deepCopy builds a fully separate copy through a Java serialization round trip, which
 * is why the class implements Serializable.
 */
package com.galviza.filter;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@Keep
public class VideoFilter implements Serializable, Cloneable {

    public int getClipIndex() {
        return clipIndex;
    }
    public void setClipIndex(int clipIndex) {
        this.clipIndex = clipIndex;
    }
    /**
     * These codes are meant for the type field, but setType and the constructor accept any int.
     */
    public static final int FILTER_TYPE_NONE = 0;//没有滤镜

    public static final int FILTER_TYPE_COLOR = 1; //图片色彩
    public static final int FILTER_TYPE_ANIMATION = 2;//表情
    public static final int FILTER_TYPE_OVERLAY = 3; //自定义滤镜
    public static final int FILTER_TYPE_ROTATE = 4;  //自定义滤镜
    public static final int FILTER_TYPE_TRANSITION = 5;  //转场
    public static final int FILTER_TYPE_FLIP = 6;  //自定义滤镜
    public static final int FILTER_TYPE_STICKER = 7;//单张贴纸
    public static final int FILTER_TYPE_FONT = 8;//字体
    public static final int FILTER_TYPE_DYNAMICSTICKER = 9;//动态贴纸

    private String name;
    private int type;
    private long startTime;//开始时间
    private long duration;//持续时间
    private int resID;//本地滤镜资源ID
    private String resPath;//滤镜资源路径
    private String index;//保留
    private String stickerPath;//矢量贴纸路径
    private String colorFilter;//美颜滤镜
    private Integer stickerIds[];//贴纸资源id
    private String stickerPaths[];//保留
    private int stickerId = -1;//单个贴纸 -1表示当前没有贴纸
    private String dynamicStickerPaths[];//动态贴纸路径
    private boolean isEnabled = false;
    private int clipIndex;  //片段数据

    private int transitionToWidth;//转场时的宽度
    private int transitionToHeight;//转场时的高度
    private int transitionModel;//转场模型

    private float transitionMinorRotation;//转场微调旋转角度
    private float transitionMinorTranslateX;//转场微调X位置X
    private float transitionMinorTranslateY;//转场微调y位置
    private float transitionMinorScale;//转场微调缩放

    private String transitionFile;//转场路径

    private long transitionOffset;

    private int animationType;//滤镜效果贴图形式

    /**
     * 当前滤镜所使用的贴图方式
     */
    public static final int TEXTURE_2D = 0;
    public static final int TEXTURE_OES = 1;

    private int frameIndex;//封面帧的

    private float stickerRotate;//矢量贴纸旋转角度

    private float stickerPosX, stickerPosY;//矢量贴纸开始位置

    private float stickerScaleX, stickerScaleY;//矢量贴纸缩放

    private int mAnimationType = 0;//滤波器加载方式 0 2D 1 OES

    /**
     * Only name and type are set here; other numbers start at zero, references at null, stickerId
     * at -1 and isEnabled at false until the setters run.
     */
    public VideoFilter(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public float getStickerRotate() {
        return stickerRotate;
    }

    public void setStickerRotate(float stickerRotate) {
        this.stickerRotate = stickerRotate;
    }

    public float getStickerPosX() {
        return stickerPosX;
    }

    /**
     * Sets both coordinates in one call; setStickerPosY below changes only Y, and there is no
     * setter for X alone.
     */
    public void setStickerPos(float x, float y) {
        stickerPosX = x;
        stickerPosY = y;
    }

    public float getStickerPosY() {
        return stickerPosY;
    }

    public void setStickerPosY(float stickerPosY) {
        this.stickerPosY = stickerPosY;
    }

    public float getStickerScaleX() {
        return stickerScaleX;
    }

    public float getStickerScaleY() {
        return stickerScaleY;
    }

    /**
     * Both scale factors start at 0, not 1, so a sticker's scale stays zero until this is called.
     */
    public void setStickerScale(float x, float y) {
        stickerScaleX = x;
        stickerScaleY = y;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public void setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath;
    }

    /**
     * 设置动态贴纸列表
     */
    public void setStickerPaths(String paths[]) {
        // Stores into dynamicStickerPaths, so this method and setDynamicStickerPaths write the
        // same array, and getDynamicStickerPaths returns it.
        this.dynamicStickerPaths = paths;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public int getResID() {
        return resID;
    }

    public String getResPath() {
        return resPath;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }


    public void setColorFilter(String colorFilter) {
        this.colorFilter = colorFilter;
    }

    public String getColorFilter() {
        return colorFilter;
    }

    public int getStickerId(){
        return stickerId;
    }

    public Integer[] getStickerIds() {
        return stickerIds;
    }

    public void setStickerIds(Integer[] stickerIds) {
        this.stickerIds = stickerIds;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Writes animationType, which is a separate field from mAnimationType behind setAnimationType
     * and getAnimationType.
     */
    public void setAnimation(int type) {
        this.animationType = type;
    }

    public int getAnimation() {
        return animationType;
    }

    public void setTransitionModel(int model) {
        this.transitionModel = model;
    }

    /**
     * Returns transitionModel, the value stored by setTransitionModel.
     */
    public int getTransition() {
        return transitionModel;
    }

    public String getTransitionFile() {
        return transitionFile;
    }

    public void setTransitionFile(String file) {
        transitionFile = file;
    }

    public int getTransitionToWidth() {
        return transitionToWidth;
    }

    public void setTransitionToWidth(int width) {
        transitionToWidth = width;
    }

    public int getTransitionToHeight() {
        return transitionToHeight;
    }

    public void setTransitionToHeight(int height) {
        transitionToHeight = height;
    }

    public float getTransitionMinorTranslateX() {
        return transitionMinorTranslateX;
    }

    public void setTransitionMinorTranslateX(float transitionMinorTranslateX) {
        this.transitionMinorTranslateX = transitionMinorTranslateX;
    }

    public float getTransitionMinorTranslateY() {
        return transitionMinorTranslateY;
    }

    public void setTransitionMinorTranslateY(float transitionMinorTranslateY) {
        this.transitionMinorTranslateY = transitionMinorTranslateY;
    }

    public float getTransitionMinorRotation() {
        return transitionMinorRotation;
    }

    public void setTransitionMinorRotation(float transitionMinorRotation) {
        this.transitionMinorRotation = transitionMinorRotation;
    }

    public float getTransitionMinorScale() {
        return transitionMinorScale;
    }

    public void setTransitionMinorScale(float transitionMinorScale) {
        this.transitionMinorScale = transitionMinorScale;
    }

    public String[] getDynamicStickerPaths() {
        return dynamicStickerPaths;
    }

    public long getTransitionOffset() {
        return transitionOffset;
    }

    public void setTransitionOffset(long transitionOffset){
        this.transitionOffset = transitionOffset;
    }

    public void setDynamicStickerPaths(String[] dynamicStickerPaths) {
        this.dynamicStickerPaths = dynamicStickerPaths;
    }

    @Override
    public boolean equals(Object obj) {
        // Only index is compared, through TextUtils.equals, which treats two nulls as equal; for
        // example, a color filter and a sticker filter that both have index "3" are equal, and two
        // filters that never had an index set are equal too.
        return obj instanceof VideoFilter ? TextUtils.equals(((VideoFilter) obj).index, index) : false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null index hashes to 0, and equal index strings give equal hashes.
        return index == null ? 0 : index.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields one by one, so the original and the copy share the
        // stickerIds, stickerPaths and dynamicStickerPaths arrays, and changing an element in one
        // changes it in the other.
        return super.clone();
    }

    /**
     * Writes the whole object graph to an in-memory byte stream and reads it back, so the arrays
     * are new objects as well; every field type must stay Serializable for this to work, and any
     * stream or class-loading failure reaches the caller as the thrown Exception.
     */
    public VideoFilter deepCopy() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(this); // 写入原始对象
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);
        return (VideoFilter) ois.readObject(); // 创建并返回一个新的副本
    }

    public int getAnimationType() {
        return mAnimationType;
    }

    public void setAnimationType(int mAnimationType) {
        this.mAnimationType = mAnimationType;
    }
}
