/*
 * Parses the notice status JSON into an EnumMap from notice type to unread count; any malformed
 * body yields null instead of an exception.
 */
package com.talriza.chat.net.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talriza.chat.data.bean.NoticeInfo;

import java.util.EnumMap;
import java.util.Map;

/** Unread notice counts per notice type. */
public class UnreadNoticeCount {
    private Map<NoticeInfo.NoticeType, Long> data;

    public Map<NoticeInfo.NoticeType, Long> getData() {
        return data;
    }

    public void setData(Map<NoticeInfo.NoticeType, Long> data) {
        this.data = data;
    }

    /**
     * Reads the notice status answer {"code":0,"data":{"count":n,"list":[{"type","name","count"}]}}:
     * each entry's count under the notice type of its name. Null when the body holds no list.
     */
    public static UnreadNoticeCount fromJson(String json) {
        try {
            JsonObject body = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data");
            // EnumMap keys follow the enum's declaration order; a name that appears twice keeps
            // the later count.
            Map<NoticeInfo.NoticeType, Long> counts = new EnumMap<>(NoticeInfo.NoticeType.class);
            for (JsonElement e : body.getAsJsonArray("list")) {
                JsonObject item = e.getAsJsonObject();
                try {
                    // valueOf matches the name exactly, case included. An entry without name or
                    // count fails with a NullPointerException, which this catch does not take, so
                    // the whole result becomes null.
                    counts.put(NoticeInfo.NoticeType.valueOf(item.get("name").getAsString()), item.get("count").getAsLong());
                } catch (IllegalArgumentException unknownType) {
                    // a type this version does not know
                }
            }
            UnreadNoticeCount count = new UnreadNoticeCount();
            count.setData(counts);
            return count;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
