/*
 * Keeps a list of AfVideoInfo as JSON under one preference key and holds the last list given to
 * saveUnseeVideos in a static field. saveUnseeVideos replaces the stored JSON. mergeUnseeVideos
 * either filters and overwrites the stored JSON, or copies the iSsee flags from incoming entries
 * onto the stored entries that share a vid. loadUnseeVideos reads the JSON back for the merge and
 * for other callers. A null list clears the key with an empty string, and the boolean witch
 * argument turns on the extra rewrite passes.
 */
package com.talriza.chat.ui.activity;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.util2.UserPreferences;

import java.util.Iterator;
import java.util.List;

/**
 * Holds the last list passed to saveUnseeVideos; saving, merging and loading use the preference
 * key "unseevideo3".
 */
public class UnseeVideoCache {

    /**
     * Set on every saveUnseeVideos call, null included, before anything is written; the merge and
     * load paths never update it, so it can differ from what is stored.
     */
    public static List<AfVideoInfo> unseeVideos;

    private static String projectFileName = "video5.project";

    public static void saveUnseeVideos(List<AfVideoInfo> unseeVideo){
        saveUnseeVideos(unseeVideo,false);
    }

    /**
     * When witch is true and the list is non-empty, each entry is changed in place before
     * serializing: "request_video" (any case) becomes "cache_video", and a data value of 0 or less
     * is stamped with the current time in milliseconds. These are the caller's objects, which
     * unseeVideos also references.
     */
    public static void saveUnseeVideos(List<AfVideoInfo> unseeVideo,boolean witch){
        unseeVideos = unseeVideo;
        if(unseeVideo == null){
            persistUnseeJson("");
            return;
        }
        if(witch && !unseeVideo.isEmpty()){
            for (AfVideoInfo info : unseeVideo) {
                if ("request_video".equalsIgnoreCase(info.logExtra1)) {
                    info.logExtra1 = "cache_video";
                }

                if(info.data <= 0){
                    info.data = System.currentTimeMillis();
                }
            }
        }
        // The whole serialized list is written to the debug log before it is stored.
        String json = JsonUtils.toJson(unseeVideo);
        LannetroLog.logDebugWithPrefix("LocalVideoManager","saveUnSeeVideo: "+json);
        persistUnseeJson(json);
    }

    private static void persistUnseeJson(String json){
        UserPreferences.getInstance().putString2("unseevideo3",json);

    }

    public static void mergeUnseeVideos(List<AfVideoInfo> unseeVideo){
        mergeUnseeVideos(unseeVideo,false);
    }

    /**
     * With witch true, the incoming list is filtered and relabelled in place and then overwrites
     * the stored value, so the caller's list must support Iterator.remove. With witch false, the
     * stored list drives the result when it has entries. For example, stored [A:false, B:false]
     * with incoming [B:true, C:true] saves [A:false, B:true]: C is not added, and A keeps its old
     * flag.
     */
    public static void mergeUnseeVideos(List<AfVideoInfo> unseeVideo,boolean witch){
        if(unseeVideo == null){
            UserPreferences.getInstance().putString2("unseevideo3","");
            return;
        }
        if(witch){//进行过滤
            Iterator<AfVideoInfo> iterator = unseeVideo.iterator();
            while(iterator.hasNext()){
                AfVideoInfo info = iterator.next();
                // Entries whose presetType is 0 or negative are removed from the caller's own
                // list, not from a copy.
                if(info.presetType < 1){
                    iterator.remove();
                }

            }
            for (AfVideoInfo info : unseeVideo) {
                if ("request_video".equalsIgnoreCase(info.logExtra1)) {
                    info.logExtra1 = "local_video";
                }
            }

            String json = JsonUtils.toJson(unseeVideo);
            UserPreferences.getInstance().putString2("unseevideo3",json);
            return;
        }
        List<AfVideoInfo> storedVideos = loadUnseeVideos();
        if(storedVideos != null && storedVideos.size() >0){
            for (int i = 0; i < storedVideos.size(); i++) {
                AfVideoInfo info = storedVideos.get(i);
                for (int j = 0; j < unseeVideo.size(); j++) {
                    AfVideoInfo incomingInfo = unseeVideo.get(j);
                    // Each stored entry is checked against every incoming one without breaking, so
                    // when several incoming entries share a vid, the last one's iSsee wins.
                    if(info.vid.equals(incomingInfo.vid)){
                        info.iSsee = incomingInfo.iSsee;
                    }
                }
            }
            // Only "request_video" labels are rewritten, here to "local_video"; stored entries
            // with any other label keep it.
            for (AfVideoInfo info : storedVideos) {
                if ("request_video".equalsIgnoreCase(info.logExtra1)) {
                    info.logExtra1 = "local_video";
                }
            }
            String json = JsonUtils.toJson(storedVideos);
            UserPreferences.getInstance().putString2("unseevideo3",json);
        }else{
            // With nothing stored, the incoming list is relabelled and saved as is, with no
            // filtering.
            for (AfVideoInfo info : unseeVideo) {
                if ("request_video".equalsIgnoreCase(info.logExtra1)) {
                    info.logExtra1 = "local_video";
                }
            }
            String json = JsonUtils.toJson(unseeVideo);
            UserPreferences.getInstance().putString2("unseevideo3",json);
        }

    }

    /**
     * Reads the key with an empty default and parses it through JsonUtils; mergeUnseeVideos checks
     * the result for null and for size before using it.
     */
    public static List<AfVideoInfo> loadUnseeVideos(){
        String json = UserPreferences.getInstance().getString("unseevideo3", "");
        return JsonUtils.fromJsonList(json,AfVideoInfo.class);
    }
}
