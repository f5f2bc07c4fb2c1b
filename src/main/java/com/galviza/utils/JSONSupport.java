/*
 * Defines how objects are turned into JSON and read back from strings, streams and files. A read
 * takes either a Class or a reflective Type; the Type form handles generic targets such as lists,
 * whose element type a Class cannot carry.
 */
package com.galviza.utils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

public abstract class JSONSupport {

    public abstract <T> T readListValue(String json, Type type) throws Exception;

    public abstract <T> T readValue(InputStream input, Class<? extends T> claz) throws Exception;

    public abstract <T> T readValue(File file, Class<? extends T> claz) throws Exception;

    public abstract <T> T readValue(String json, Class<? extends T> claz) throws Exception;

    public abstract <T> void writeValue(OutputStream output, T t) throws Exception;

    public abstract <T> void writeValue(File file, T t) throws Exception;

    public abstract <T> String writeValue(T t) throws Exception;
}
