package com.lannetro.statistics.upload;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * JSON text to and from the string maps the SDK hands out.
 */
public final class JsonUtils {
    public static final JsonUtils INSTANCE = new JsonUtils();
    private final Gson gson = new Gson();

    private JsonUtils() {
    }

    public String toJson(HashMap<String, String> source) {
        return source != null ? gson.toJson(source) : "";
    }

    /**
     * An empty or unreadable text gives an empty map.
     */
    public HashMap<String, String> toMap(String source) {
        HashMap<String, String> map = null;
        try {
            map = gson.fromJson(source, new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (RuntimeException ignored) {
        }
        return map != null ? map : new HashMap<String, String>();
    }
}
