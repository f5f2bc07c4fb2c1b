/*
 * Video list response parsed by hand from a JsonObject. Each element of data becomes an
 * AfVideoInfo, then has_next, msg and code are copied in. fromJsonForMyself also checks each video
 * against UploadVideoManager's local upload records: it reuses the local address for status 1 and
 * drops the record for status 2 or 4. A parse failure inside a loop is swallowed, and the videos
 * read before it are kept.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.UploadVideoManager;

import java.util.ArrayList;

@Keep
public class VideosResponse extends BaseResponse{

    @SerializedName("data")
    private ArrayList<AfVideoInfo> data;

    @SerializedName("has_next")
    private boolean hasNext = true;

    public static VideosResponse fromJson(String json){
        VideosResponse resultBean = new VideosResponse();
        ArrayList<AfVideoInfo> listVideo = new ArrayList<>();
        JsonObject jsonObject = JsonUtils.parseJsonObject(json);

        // A null parse result returns the bare response, with data still null and hasNext true.
        if(jsonObject == null)
            return resultBean;

        try {
            // getAsJsonArray throws when data is present but not an array, including a JSON null.
            // The catch then leaves the list empty, while a missing key gives null and skips the
            // loop.
            JsonArray data = jsonObject.getAsJsonArray("data");
            if(data != null){
                for(JsonElement item : data){
                    // The flag passed here is true, while fromJsonForMyself passes false.
                    AfVideoInfo info = AfVideoInfo.parseFromJson(item,true);
                    listVideo.add(info);
                }
            }

        } catch (Exception e) {

        }

        checkHasNext(resultBean,jsonObject);

        // From this point data is a non-null list, which may be empty or partial after a caught
        // failure.
        resultBean.setData(listVideo);

        // Passing true means a body without msg or code keeps whatever those fields already hold.
        resultBean.setMsg(jsonObject,true);

        resultBean.setCode(jsonObject,true);
        return resultBean;
    }


    /**
     * 自己个人页面面的视频
     */
    public static VideosResponse fromJsonForMyself(String json){
        VideosResponse resultBean = new VideosResponse();
        ArrayList<AfVideoInfo> listVideo = new ArrayList<>();
        JsonObject jsonObject = JsonUtils.parseJsonObject(json);

        if(jsonObject == null)
            return resultBean;

        try {
            JsonArray data = jsonObject.getAsJsonArray("data");
            if(data != null){
                for(JsonElement item : data){
                    AfVideoInfo info = AfVideoInfo.parseFromJson(item,false);

                    // Only some videos have a local record; the others are added exactly as
                    // parsed.
                    AfVideoInfo afVideoInfo = UploadVideoManager.getInstance().getVideoInfo(info.vid);
                    if (afVideoInfo != null) {
                        // Any status other than 1, 2 or 4 leaves both the parsed info and the
                        // local record unchanged.
                        if (info.video_status == 1){
                            //用本地上传记录中的地址替代接口返回的地址
                            info.setUrl(afVideoInfo.getUrl());
                            info.duetCameraType = afVideoInfo.duetCameraType;
                        }
                        //从本地上传记录中移除
                        else if (info.video_status == 4 || info.video_status == 2)
                            UploadVideoManager.getInstance().removeUpload(info.vid);
                    }
                    // Every parsed item is added, whether or not a record matched.
                    listVideo.add(info);
                }
            }

        } catch (Exception e) {
        }
        checkHasNext(resultBean,jsonObject);
        resultBean.setData(listVideo);
        resultBean.setMsg(jsonObject,true);
        resultBean.setCode(jsonObject,true);
        return resultBean;
    }


    /**
     * Reads has_next into the response only when it can be read as a boolean; any exception leaves
     * the current value.
     */
    private static void checkHasNext(VideosResponse resultBean, JsonObject jsonObject) {
        try {
            boolean hasNext = jsonObject.has("has_next");
            if(hasNext == true){
                JsonElement hasNextElement = jsonObject.get("has_next");
                if (hasNextElement != null) {
                    // For a non-boolean primitive, getAsBoolean parses the string form, so the
                    // string "false" gives false. A number such as 1 becomes "1" and so also gives
                    // false, and a JSON null throws and leaves true.
                    resultBean.setHasNext(hasNextElement.getAsBoolean());
                }
            }
        }
        catch (Exception e){

        }

    }

    public void setData(ArrayList<AfVideoInfo> listVideo) {
        this.data = listVideo;
    }

    public ArrayList<AfVideoInfo> getData() {
        return data;
    }


    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    /** Takes msg from the response object; when onlyIfPresent, a missing or null field keeps the current value. */
    public void setMsg(JsonObject jsonObject, boolean onlyIfPresent) {
        JsonElement element = jsonObject == null ? null : jsonObject.get("msg");
        if (element != null && !element.isJsonNull()) {
            // A number such as 5 is returned here as the string "5".
            msg = element.getAsString();
        } else if (!onlyIfPresent) {
            msg = null;
        }
    }

    /** Takes code from the response object; when onlyIfPresent, a missing or null field keeps the current value. */
    public void setCode(JsonObject jsonObject, boolean onlyIfPresent) {
        JsonElement element = jsonObject == null ? null : jsonObject.get("code");
        if (element != null && !element.isJsonNull()) {
            // A string code such as "200" is read as 200. When onlyIfPresent is false, -1 marks a
            // missing or null code.
            code = element.getAsInt();
        } else if (!onlyIfPresent) {
            code = -1;
        }
    }
}
