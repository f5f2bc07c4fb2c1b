/*
 * Maps a JSON response carrying a status code, message, timestamp and a data block with paged
 * music and category lists. @Keep stops code shrinking from renaming these fields, because the
 * JSON mapping relies on their names. toString serializes the object back to JSON.
 */
package com.talriza.chat.camera.music.bean;

import androidx.annotation.Keep;

import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;

import java.util.List;

@Keep
public class MusicDetail {
    public int code;
    public String msg;
    public long ts;
    public Data data;

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    @Keep
    public class Data {
        public int music_category_id;
        public Result<MusicQuery.MediaEntity> music_list;
        public Result<MusicCategory> category_list;

    }

    @Keep
    public class Result<T> {
        /**
         * This flag is true for a newly constructed instance.
         */
        public boolean has_next = true;
        public List<T> list;
    }

    @Keep
    public static class MusicCategory {
        public int category_id;
        public String title;
        public String picture_url;
        public long created_time;
    }
}
