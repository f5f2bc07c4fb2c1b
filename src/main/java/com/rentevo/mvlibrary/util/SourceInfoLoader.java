/*
 * Parses a SourceInfo from a JSON file with a lenient Gson parser and returns null on any
 * exception, such as a missing file or malformed JSON.
 */
package com.rentevo.mvlibrary.util;

import com.google.gson.GsonBuilder;
import com.rentevo.mvlibrary.model.SourceInfo;

import java.io.FileReader;

public class SourceInfoLoader {
    public static SourceInfo loadSourceInfo(String path) {
        try {
            GsonBuilder gson = new GsonBuilder();
            FileReader reader = new FileReader(path);

            SourceInfo sourceInfo = gson.setLenient().create().fromJson(reader, SourceInfo.class);
            return sourceInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
