/*
 * Copies streams into files or into other streams. copyStreamToFile first uses ensureFile, which
 * in turn uses ensureDirectory, so missing parent directories and the target file get created
 * before writing. Every failure is reported as false.
 */
package com.rentevo.mvlibrary.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils2 {
    private static int bufferSize = 8192;
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * cover is passed as FileOutputStream's append flag: true adds to existing content, false
     * truncates the file. On every path, both streams are passed to IoUtils.closeQuietly.
     */
    public static boolean copyStreamToFile(File dest, InputStream in, boolean cover) {
        if (!ensureFile(dest) || in == null) {
            return false;
        }

        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(dest, cover));
            byte[] data = new byte[bufferSize];
            int count;
            while ((count = in.read(data, 0, bufferSize)) != -1) {
                out.write(data, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(in, out);
        }
        return false;
    }

    /**
     * Returns the number of bytes copied; neither stream is closed or flushed here, so the caller
     * keeps ownership of both.
     */
    public static final int copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];

        // lets just copy the stream of all data
        int answer = 0;
        int size = input.read(buffer);
        while (size != -1) {
            answer += size;
            output.write(buffer, 0, size);
            size = input.read(buffer);
        }
        return answer;
    }

    /**
     * False when the path exists as a directory, when its parent cannot be made, or when creation
     * throws; an existing regular file is accepted as it is.
     */
    private static boolean ensureFile(File file) {
        if (file == null) {
            return false;
        }

        if (file.exists()) {
            return file.isFile();
        }

        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }

        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A null parent, as with a bare relative file name, counts as failure; mkdirs creates every
     * missing level.
     */
    private static boolean ensureDirectory(File file) {
        if (file == null) {
            return false;
        }

        if (file.exists()) {
            return file.isDirectory();
        }

        return file.mkdirs();
    }
}
