/*
 * Gson maps the nested graphql object into the static Graphql class. The post is read as
 * getGraphql().getShortcode_media(), and either step is null if the reply lacks that key.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of an Instagram post page (?__a=1): the post under graphql.shortcode_media.
 */
public class ResponseModel {
    @SerializedName("graphql")
    private Graphql graphql;

    public Graphql getGraphql() {
        return graphql;
    }

    public static class Graphql {
        @SerializedName("shortcode_media")
        private ShortcodeMedia shortcode_media;

        public ShortcodeMedia getShortcode_media() {
            return shortcode_media;
        }
    }
}
