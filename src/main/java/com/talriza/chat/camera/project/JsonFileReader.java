/*
 * Reads a UTF-8 file into an instance of the given class using one shared Gson, created on first
 * use. It returns null when the path names no existing file, and when opening, decoding or mapping
 * throws.
 */
package com.talriza.chat.camera.project;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonFileReader {

    private static Gson gson;

    public static <T> T readJsonFile(String filePath, final Class<? extends T> clazz) {
        T object = null;
        if (gson == null) {
            gson = new Gson();
        }
        JsonReader reader = null;
        try {
            InputStream is = null;
            // A null path leaves is null; the InputStreamReader constructor then throws, and the
            // catch turns that into a null result.
            if (filePath != null) {
                File f = new File(filePath);
                if (!f.exists()) {
                    return null;
                }
                is = new FileInputStream(f);
            }
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            reader = new JsonReader(inputStreamReader);
            // Lenient mode lets the parser accept input that strict JSON would reject, such as
            // unquoted names or single-quoted strings.
            reader.setLenient(true);
            object = gson.fromJson(reader, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the JsonReader also closes the reader and file stream it wraps.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

}
