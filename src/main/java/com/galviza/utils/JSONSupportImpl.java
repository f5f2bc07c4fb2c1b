/*
 * Implements that contract with one Gson instance that every call shares. The File overloads open
 * a stream and hand it to the stream overloads, which wrap it in a UTF-8 reader or writer and
 * close it when done, so the caller's stream is closed on return.
 */
package com.galviza.utils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

public class JSONSupportImpl extends JSONSupport {

    private final Gson mGson = new Gson();

    @Override
    public <T> T readListValue(String json, Type type) throws Exception {
        return mGson.fromJson(json, type);
    }

    @Override
    public <T> T readValue(InputStream input, Class<? extends T> claz) throws Exception {
        JsonReader jsonReader = new JsonReader(new InputStreamReader(input, "UTF-8"));
        // Lenient mode lets this stream and file path accept loose JSON, such as unquoted names or
        // single-quoted strings.
        jsonReader.setLenient(true);
        try {
            return mGson.fromJson(jsonReader, claz);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                // Closing the reader also closes the input stream it wraps. Close errors are
                // swallowed so they cannot replace the parsed result or the parse exception
                // already thrown.
                jsonReader.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public <T> T readValue(File file, Class<? extends T> claz) throws Exception {
        FileInputStream fis = new FileInputStream(file);
        return readValue(fis, claz);
    }

    @Override
    public <T> T readValue(String json, Class<? extends T> claz) throws Exception {
        return mGson.fromJson(json, claz);
    }

    @Override
    public <T> void writeValue(OutputStream output, T t) throws Exception {
        JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(output, "UTF-8"));
        try {
            // The runtime class of t is used, so fields declared in subclasses are written too. A
            // null t throws here.
            mGson.toJson(t, t.getClass(), jsonWriter);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                // Flushing before close pushes any buffered characters through the writer into the
                // output stream.
                jsonWriter.flush();
            } catch (IOException e) {
            }
            try {
                jsonWriter.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public <T> void writeValue(File file, T t) throws Exception {
        FileOutputStream fos = new FileOutputStream(file);
        writeValue(fos, t);
    }

    @Override
    public <T> String writeValue(T t) throws Exception {
        return mGson.toJson(t);
    }
}
