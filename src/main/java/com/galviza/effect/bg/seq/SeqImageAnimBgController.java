/*
 * Plays a frame sequence from a directory. init reads config.json from pathDesc, takes its "data"
 * array of relative image paths and its "fps" value, and starts the base loop. Each updateFrame
 * call recycles the bitmap it is given, decodes the next listed file into the current slot and
 * moves curFrame forward cyclically. An empty entry or a failed decode returns -1, so the loop
 * tries the next entry at once. A missing config file or bad JSON is only printed, so no frame is
 * ever sent.
 */
package com.galviza.effect.bg.seq;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.galviza.effect.bg.AbstractAnimBackgroud;
import com.galviza.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  序列帧动画背景
 */
public class SeqImageAnimBgController extends AbstractAnimBackgroud {
    private static final int DEFAULT_FPS = 15;//默认帧率
    private static final int DEFAULT_FRAME_INTERVAL = 150;//ms
    private JSONObject json;
    private JSONArray imgPaths;
    /**
     * Delay in ms returned for each frame that decodes successfully.
     */
    private int interval;
    private int totalFrame;
    /**
     * Index into imgPaths of the next image to decode; it wraps to 0 after the last one.
     */
    private int curFrame;
    public static final String CONFIG_FILE_NAME = "config.json";

    public SeqImageAnimBgController() {
        super();
    }

    @Override
    public void init() {
        // Clears any queued frame messages before the config is read again.
        reset();
        try {
            String t = readTextFromFile(new File(this.pathDesc), CONFIG_FILE_NAME);
            json = new JSONObject(t);
            imgPaths = json.getJSONArray("data");
            this.totalFrame = imgPaths.length();
            // For example fps 15 gives 66 ms; any fps of 0, above 125 or negative falls back to
            // 150 ms.
            int fps = json.optInt("fps", DEFAULT_FPS);
            this.interval = fps > 0 ? 1000 / fps : 0;
            if (interval < 8) {//不存在负数或者0间隔
                this.interval = DEFAULT_FRAME_INTERVAL;
            }
            // PLAYING is set only after the config parses, so a parse failure leaves the loop
            // unstarted.
            playState = PLAYING;
            synchronized (mLock) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1);//基类什么时候开始送bitmap对象出去,由本类决定
                }
            }
        } catch (JSONException | FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int updateFrame(Bitmap bitmap) {
        // The slot's earlier bitmap is recycled instead of reused, because each frame is freshly
        // decoded from disk.
        if (bitmap != null) {
            bitmap.recycle();
        }
        // optString gives "" for an entry that is missing or null, which the check below treats as
        // empty.
        String path = imgPaths.optString(curFrame);
        if (TextUtils.isEmpty(path)) {
            Logger.e("文件路径为空");
            // Wraps with modulo; for example, with totalFrame 3, curFrame 2 becomes 0.
            curFrame = (curFrame + 1) % totalFrame;
            return -1;
        }
        String absPath = this.pathDesc + File.separator + path;
        // Stores the decoded bitmap directly in the slot; the base loop reads the slot again after
        // this call.
        frameBitmap[index] = BitmapFactory.decodeFile(absPath);
        if (frameBitmap[index] == null) {
            Logger.e(TAG, "注意Bitmap解码失败-->" + absPath);
            // curFrame is advanced, so a frame that does not decode is skipped and the next one
            // is tried.
            curFrame = (curFrame + 1) % totalFrame;
            return -1; //当前帧解码失败,跳过
        }
        curFrame++;
        if (curFrame >= totalFrame) {
            curFrame = 0;
        }
        return interval;
    }

    /**
     * Lines are joined without separators, which is harmless for JSON because line breaks there
     * are only whitespace.
     */
    private String readTextFromFile(File imgDir, String jsonName) throws FileNotFoundException {
        File jsonFile = new File(imgDir, jsonName);
        if (!jsonFile.exists())
            throw new FileNotFoundException("要读取的文件在:" + jsonFile + " 目录下不存在-->" + jsonName);
        StringBuilder jsonText = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(jsonFile))) {
            String tmp;
            while ((tmp = br.readLine()) != null) {
                jsonText.append(tmp);
            }
        } catch (IOException e) {
            // A read error is printed and the partial text is returned, leaving the JSON parser in
            // init to reject it.
            e.printStackTrace();
        }
        return jsonText.toString();
    }

    @Override
    public void release() {
        // Drops the parsed config along with the base resources, so a later start must read
        // config.json again.
        super.release();
        imgPaths = null;
        json = null;
    }
}
