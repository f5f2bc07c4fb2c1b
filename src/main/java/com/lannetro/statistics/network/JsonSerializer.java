/*
 * Serializes objects to JSON with a Gson that writes only fields marked @Expose. Access to that
 * shared Gson is serialized by a lock, and the one-argument form returns an empty string on null
 * or on any exception.
 */
package com.lannetro.statistics.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.Metadata;
import java.lang.reflect.Type;

@Metadata
public final class JsonSerializer {
    public static final JsonSerializer instance = new JsonSerializer();
    private static final Gson mAnnotationGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private JsonSerializer() {
    }

    public final  <T> String toJson(Object obj, Class<T> clazz) {
        String ret;
        // All callers share one Gson, and each call holds its lock for the whole serialization.
        synchronized(mAnnotationGson) {
            ret = mAnnotationGson.toJson(obj, (Type)clazz);
        }

        return ret;
    }

    public final String toJson(Object obj) {
        String json;
        try {
            json = obj != null ? this.toJson(obj, obj.getClass()) : "";
        } catch (Exception e) {
            json = "";
        }

        return json;
    }
}
