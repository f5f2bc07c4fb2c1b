/*
 * Serializes and parses JSON through one Gson instance, which may be shared across threads. The
 * String overloads of fromJson funnel into the three-argument form, which turns empty input and
 * parse errors into null or a default. The fromJsonType, parseObject(String, Type), fromJsonMap
 * and JsonElement forms call Gson directly and let its exceptions through. The one-argument
 * fromJson and the parse family return a JsonObject tree rather than a typed object.
 */
package com.talriza.chat.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers over one shared Gson instance.
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static String toJsonString(Object obj) {
        return toJson(obj);
    }

    /** The parsed object, or null for empty or malformed json. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz, null);
    }

    /** The parsed object, or null for empty or malformed json. */
    public static <T> T fromJson(String json, Type type) {
        return fromJson(json, type, null);
    }

    /** The parsed object, or null for empty or malformed json. */
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return fromJson(json, typeToken.getType(), null);
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(JsonElement json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Parses json to the type; an empty string, a parse failure or a null result gives def.
     */
    public static <T> T fromJson(String json, Type type, T def) {
        if (TextUtils.isEmpty(json)) {
            return def;
        }
        try {
            T t = GSON.fromJson(json, type);
            // Gson yields null for input such as the literal "null", so that case also maps to
            // def.
            return t != null ? t : def;
        } catch (Exception e) {
            return def;
        }
    }

    /** Parses a JSON object text. */
    public static JsonObject fromJson(String json) {
        // Unlike the typed fromJson overloads, this one throws on malformed text.
        return parseJsonObject(json);
    }

    public static <T> T fromJsonType(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJsonType(JsonElement json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // A parameterized List<clazz> type keeps the element type; a raw List.class would make
        // Gson fill the list with maps. Malformed text still throws here.
        List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        return list != null ? list : new ArrayList<>();
    }

    public static <K, V> Map<K, V> fromJsonMap(String json, Class<K> keyClass, Class<V> valueClass) {
        return GSON.fromJson(json, TypeToken.getParameterized(Map.class, keyClass, valueClass).getType());
    }

    public static <T> List<T> parseList(JsonArray array, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                // A JSON null element adds a null entry; an element that does not fit clazz
                // throws.
                list.add(GSON.fromJson(e, clazz));
            }
        }
        return list;
    }

    public static JsonObject parseJsonObject(String json) {
        // Throws on malformed input, and getAsJsonObject throws when the root is not an object,
        // e.g. an array.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    public static JsonObject parseObject(String json) {
        return parseJsonObject(json);
    }

    public static <T> T parseObject(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static JsonObject parseJson(String json) {
        return parseJsonObject(json);
    }

    public static JsonObject parse(String json) {
        return parseJsonObject(json);
    }

    /** The int member of the object, or null when it is absent or JSON null. */
    public static Integer getInteger(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        // getAsInt also parses numeric strings, so {"n":"7"} gives 7; a non-numeric value throws.
        return object.get(key).getAsInt();
    }
}
