/*
 * Flattens a JSON request body into a map from each top-level key to a string. toMap parses the
 * text and sends an object root to putObjectToMap and an array root to putArrayToMap. jsonToMap
 * renders each value, and an array of several objects is merged key by key into JSON array
 * strings. Malformed text, or a root that is a primitive or null, yields an empty map.
 */
package com.talriza.chat.net.interceptor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JsonBodyToMapHelper {

    /**
     * Lazily created shared instance; the helper keeps no state between calls, so callers can
     * share one instance.
     */
    private static JsonBodyToMapHelper sInstance;

    public static JsonBodyToMapHelper getInstance() {
        if (sInstance == null) {
            synchronized (JsonBodyToMapHelper.class) {
                if (sInstance == null) {
                    sInstance = new JsonBodyToMapHelper();
                }
            }
        }
        return sInstance;
    }

    private JsonBodyToMapHelper() { }

    public Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();

        JsonParser parser = new JsonParser();
        JsonElement root = null;
        try {
            root = parser.parse(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (root == null) {
            return map;
        }

        if (root.isJsonArray()) {
            // begin with []
            JsonArray array = (JsonArray) root;
            putArrayToMap(array, map);

        } else if (root.isJsonObject()) {
            // begin with {
            JsonObject object = (JsonObject) root;
            putObjectToMap(object, map);
        }

        return map;
    }

    /**
     * A one-element array is treated as its object; an empty array adds nothing. Elements that
     * are not objects add nothing.
     */
    private void putArrayToMap(JsonArray array, Map<String, String> map) {
        int size = array.size();
        if (size == 1) {
            JsonElement eleemnt = array.get(0);
            if (eleemnt.isJsonObject()) {
                JsonObject object = eleemnt.getAsJsonObject();
                putObjectToMap(object, map);
            }

        } else if (size > 1) {
            mergeArrayToMap(array, map);
        }
    }

    /**
     * Collects each object's values under their key in element order, then stores each key's list
     * as a JSON array string. Example: [{"a":"x"},{"a":2,"b":true}] gives a=["x","2"] and
     * b=["true"]. A key found in only one element still becomes a one-item array.
     */
    private void mergeArrayToMap(JsonArray array, Map<String, String> map) {
        int size = array.size();
        Map<String, List<String>> temp = new HashMap<>();

        for (int i = 0; i < size; i++) {
            JsonElement eleemnt = array.get(i);
            if (!eleemnt.isJsonObject()) {
                continue;
            }

            Map<String, String> tempMap = jsonToMap(eleemnt.getAsJsonObject());
            for (String key : tempMap.keySet()) {
                List<String> list = temp.get(key);
                if (list == null) {
                    list = new ArrayList<>(2);
                    temp.put(key, list);
                }
                list.add(tempMap.get(key));
            }
        }

        Set<String> keySet = temp.keySet();
        Gson gson = new Gson();
        for (String key : keySet) {
            List<String> list = temp.get(key);
            String listJson = gson.toJson(list);
            map.put(key, listJson);
        }

    }

    private void putObjectToMap(JsonObject object, Map<String, String> map) {
        Map<String, String> result = jsonToMap(object);
        map.putAll(result);
    }

    /**
     * String primitives are stored without quotes via getAsString; numbers, booleans, null, arrays
     * and nested objects are stored as their compact JSON text. For example,
     * {"n":1,"s":"v","o":{"k":1}} gives n=1, s=v and o={"k":1}.
     */
    private Map<String, String> jsonToMap(JsonObject object) {
        Map<String, String> map = new HashMap<>();
        Set<String> set = object.keySet();

        for (String key : set) {
            JsonElement element = object.get(key);
            if (element instanceof JsonPrimitive && ((JsonPrimitive) element).isString()) {
                map.put(key, element.getAsString());
            } else {
                map.put(key, element.toString());
            }
        }

        return map;
    }
}
