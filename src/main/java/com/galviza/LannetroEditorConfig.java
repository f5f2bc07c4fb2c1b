/*
 * Holds every setting of one video export (the clips, the background music file with its start
 * time and volumes, the background image, colour image, blur and rate, a scale, rotation and
 * translation transform, and the output size, fps and bit rate) and turns them into JSON with
 * Gson. Each constructor fills a different subset of fields and stamps the version, the
 * description and the creation time; the remaining fields keep the defaults written on their
 * declarations. Gson reads the instance fields by reflection and skips static ones. The JSON keys
 * are therefore the field names, and renaming a field changes the exported file.
 */
package com.galviza;

import android.graphics.PointF;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class LannetroEditorConfig implements Serializable {
    public static final String sVersion = "0.1.0";
    public static final String sDescription = "lannetro video editor export configure file";
    /**
     * Copied from the static sVersion by each constructor, because Gson does not write static
     * fields and only this copy reaches the JSON.
     */
    private String version;
    private String description;
    private long createTime;
    private List<Clip> clips;
    private String bgMusicFile;
    private long bgMusicStartTime;
    /**
     * Both volumes start at -1.0f and change only through their setters; no constructor takes
     * them.
     */
    private float bgMusicVolume = -1.0f;
    private float originVolume = -1.0f;
    private String bgMusicId;
    /**
     * Stays at 1.0f unless the transform constructor or setScale sets it.
     */
    private float scale = 1.0f;
    private float rotate;
    private PointF translate;
    private String backgroundBitmap;
    private String colorBitmap;
    private boolean blurBackground;
    private float backgroundRate = 1.0f;
    private int backgroundWidth;
    private int backgroundHeight;

    /**
     * Unless the setters change them, the output is 540 wide by 960 high at 30 fps, with a bit
     * rate of 10000.
     */
    private int outputWidth = 540;
    private int outputHeight = 960;
    private int fps = 30;
    private int bitRate = 10000;
    /**
     * The JSON key is "mRatioType", with the prefix, because Gson uses the field name and not the
     * getter name.
     */
    private int mRatioType = 0;
    private String mAnimBackground;
    private long maxPlayDuration;

    /**
     * A null clips array throws NullPointerException from Arrays.asList before any field is set.
     */
    public LannetroEditorConfig(String bgFile, Clip[] clips) {
        // The clips are copied into a growable list, so later writes to the caller's array do not
        // show up in this list.
        this.clips = new ArrayList<>(Arrays.asList(clips));
        this.bgMusicFile = bgFile;
        this.version = sVersion;
        this.description = sDescription;
        createTime = System.currentTimeMillis();
    }

    /**
     * Sets the background fields and leaves scale at 1.0f and translate at null.
     */
    public LannetroEditorConfig(String bgMusicFile, String backgroundBitmap,
                             String colorBitmap, boolean blurBackground, float backgroundRate, Clip[] clips) {
        this.clips = new ArrayList<>(Arrays.asList(clips));
        this.bgMusicFile = bgMusicFile;
        this.backgroundBitmap = backgroundBitmap;
        this.blurBackground = blurBackground;
        this.colorBitmap = colorBitmap;
        this.version = sVersion;
        this.description = sDescription;
        this.backgroundRate = backgroundRate;
        createTime = System.currentTimeMillis();
    }

    /**
     * The PointF is stored by reference, so later changes to the caller's point also change the
     * exported translation.
     */
    public LannetroEditorConfig(String bgMusicFile, float scale, float rotate, PointF trans, Clip[] clips) {
        this.clips = new ArrayList<>(Arrays.asList(clips));
        this.bgMusicFile = bgMusicFile;
        this.scale = scale;
        this.rotate = rotate;
        this.translate = trans;
        this.version = sVersion;
        this.description = sDescription;
        createTime = System.currentTimeMillis();
    }

    /**
     * Unlike the array constructors, this one keeps the caller's list itself, so addClip and
     * removeClip change that list as well. A fixed-size or unmodifiable list makes them throw
     * UnsupportedOperationException, and a null list makes them throw NullPointerException.
     */
    public LannetroEditorConfig(String bgMusicFile, List<Clip> clips) {
        this.clips = clips;
        this.bgMusicFile = bgMusicFile;
        this.version = sVersion;
        this.description = sDescription;
        createTime = System.currentTimeMillis();
    }

    public String getColorBitmap() {
        return colorBitmap;
    }

    public void setBgMusicFile(String fileName) {
        bgMusicFile = fileName;
    }

    public void setBackgroundBitmap(String backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    public void setEnableBlur(boolean enable) {
        blurBackground = enable;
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

    public float getBackgroundRate() {
        return backgroundRate;
    }

    public String getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public boolean isBlurBackground() {
        return blurBackground;
    }

    public String getBgMusicFile() {
        return bgMusicFile;
    }


    /**
     * Replaces the whole clip list with a copy of the new array; the previous list is dropped.
     */
    public void setClips(Clip[] clips) {
        this.clips = new ArrayList<>(Arrays.asList(clips));
    }

    /**
     * Returns the live list, so changes made through it change what exportJson writes.
     */
    public List<Clip> getClips() {
        return clips;
    }

    public void addClip(Clip clip) {
        clips.add(clip);
    }

    /**
     * Removes only the first element equal to clip and does nothing when there is none.
     */
    public void removeClip(Clip clip) {
        clips.remove(clip);
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int width) {
        outputWidth = width;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int height) {
        outputHeight = height;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getFps() {
        return fps;
    }

    public void setBitRate(int bit){
        this.bitRate = bit;
    }

    public int getBitRate(){
        return bitRate;
    }


    public float getBgMusicVolume() {
        return bgMusicVolume;
    }

    public void setBgMusicVolume(float bgMusicVolume) {
        this.bgMusicVolume = bgMusicVolume;
    }

    public long getBgMusicStartTime() {
        return bgMusicStartTime;
    }

    public void setBgMusicStartTime(long bgMusicStartTime) {
        this.bgMusicStartTime = bgMusicStartTime;
    }

    public float getOriginVolume() {
        return originVolume;
    }

    public void setOriginVolume(float originVolume) {
        this.originVolume = originVolume;
    }

    public String getBgMusicId() {
        return bgMusicId;
    }

    public void setBgMusicId(String bgMusicId) {
        this.bgMusicId = bgMusicId;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public PointF getTranslate() {
        return translate;
    }

    public void setTranslate(PointF translate) {
        this.translate = translate;
    }

    public int getRatioType() {
        return mRatioType;
    }

    public void setRatioType(int ratioType) {
        mRatioType = ratioType;
    }

    public long getMaxPlayDuration() {
        return maxPlayDuration;
    }

    public void setMaxPlayDuration(long maxPlayDuration) {
        this.maxPlayDuration = maxPlayDuration;
    }

    public String getAnimBackground(){
        return mAnimBackground;
    }

    public void setAnimBackground(String bgPath){
        mAnimBackground = bgPath;
    }

    // Serializes this whole configuration to a JSON string
    public String exportJson() {
        // Every non-static field is written, including nulls left out by Gson's default and the
        // translate point as its x and y fields.
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }

    /**
     * The file is overwritten, not appended to, and the bytes are written as UTF-8. An IOException
     * is printed and passed on to the caller.
     */
    public void exportToJsonFile(String filePath) throws IOException {
        String json = exportJson();
        FileOutputStream fop = null;
        try {
            fop = new FileOutputStream(filePath);
            // Encodes the JSON as UTF-8 whatever the platform default charset is.
            byte[] contentInBytes = json.getBytes(Charset.forName("UTF-8"));
            fop.write(contentInBytes);
        } catch (IOException exception) {
            exception.printStackTrace();
            throw exception;
        }
    }
}
