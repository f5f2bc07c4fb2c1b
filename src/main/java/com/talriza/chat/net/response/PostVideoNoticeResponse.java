/*
 * Response for a posted-video notice, built by hand from a JsonObject rather than by one
 * reflective parse. The data object goes through AfVideoInfo.parseFromJson, and its image_size
 * string decides isLargeImage. Only the data object is read here; top-level fields such as code
 * are not read by fromJson. test returns a fixed sample body in the shape fromJson expects.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.util.JsonUtils;

@Keep
public class PostVideoNoticeResponse  extends BaseResponse {
    @SerializedName("data")
    private AfVideoInfo data = null;


    /**
     * An annotation-driven parse accepts image_size or imageSize, but fromJson reads only
     * image_size.
     */
    @SerializedName(value = "image_size", alternate = "imageSize")
    private String imageSize;

    public AfVideoInfo getData() {
        return data;
    }

    public void setData(AfVideoInfo data) {
        this.data = data;
    }


    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public boolean isLargeImage(){
        // The comparison ignores case, so "BIG" also counts. A null or any other value gives
        // false.
        return "big".equalsIgnoreCase(imageSize);
    }

    public static PostVideoNoticeResponse fromJson(String json) {
        PostVideoNoticeResponse jsonObj = new PostVideoNoticeResponse();
        JsonObject jsonObject = JsonUtils.parseJsonObject(json);
        // When parseJsonObject gives null, the result is an empty response with null data, never
        // null itself.
        if (jsonObject == null) {
            return jsonObj;
        }
        JsonElement data = jsonObject.get("data");
        // The instanceof check also rejects a missing, null, array or primitive data value,
        // leaving data null.
        if (data instanceof JsonObject) {
            JsonObject dataObj = (JsonObject) data;
            jsonObj.setData(AfVideoInfo.parseFromJson(dataObj,false));

            //解析大图 or 小图
            JsonElement imageSize = dataObj.get("image_size");
            if(imageSize != null){
                // getAsString throws for a JSON null or an object. The failure is swallowed, so
                // imageSize stays null and isLargeImage returns false.
                try {
                    jsonObj.setImageSize(imageSize.getAsString());
                }catch (Exception e){

                }

            }
        }

        return jsonObj;
    }

    /**
     * Sample body with image_size set to big inside data. Passing it to fromJson gives
     * isLargeImage true.
     */
    public static String test(){
        String json = "{\n" +
                "  \"code\": 0,\n" +
                "  \"data\": { \n" +
                "            \"image_size\":\"big\",\n" +
                "            \"video_id\":\"video_id\",\n" +
                "            \"title\":\"xxxxxxx\",\n" +
                "            \"video_url\":\"xxxxxxx\",\n" +
                "            \"picture_url\":\"https://media.example/PIC/a813b7b4-3b7f-415f-993d-a69abef25855.webp\",\n" +
                "            \"video_height\":200,\n" +
                "            \"video_width\":200,\n" +
                "            \"views\":1111,\n" +
                "            \"likes\":1111,\n" +
                "            \"shares\":1111,\n" +
                "            \"duration\":111,\n" +
                "            \"name\":\"xxxxxxx\",\n" +
                "            \"avatar_url\":\"https://media.example/PIC/a813b7b4-3b7f-415f-993d-a69abef25855.webp\",\n" +
                "            \"user_type\":0,\n" +
                "            \"sex\":\"F\",\n" +
                "            \"id\":122522555\n" +
                "  }\n" +
                "}";
        return json;
    }

}
