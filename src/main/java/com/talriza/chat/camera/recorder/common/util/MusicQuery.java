/*
 * Holds the data type for one entry of a music list; the outer class only groups it and cannot be
 * instantiated.
 */
package com.talriza.chat.camera.recorder.common.util;

import androidx.annotation.Keep;

/**
 * Music listing types: one entry of a music list page (music_list in MusicDetail).
 */
public class MusicQuery {

    private MusicQuery() {
    }

    /**
     * One piece of music as the server lists it.
     */
    @Keep
    public static class MediaEntity {
        public String music_id;
        public String title;
        public String author_id;
        public String logo_url;
        public String picture_url;
        public String url;
        public long duration;
        public long created_time;
        public int hot;
        public int music_join_num;
        public int music_source;
        public int music_type;
    }
}
