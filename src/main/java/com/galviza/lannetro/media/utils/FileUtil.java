/*
 * Static file helpers built on java.io.File: existence check, single-file delete, size of one file
 * or of a whole tree, and recursive folder removal. A null path gives false, 0 or no action
 * instead of an exception.
 */
package com.galviza.lannetro.media.utils;

import java.io.File;

/**
 * File helpers of the media stack.
 */
public class FileUtil {

    private FileUtil() {
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Returns false both when the file is missing and when the delete itself fails.
        return file.exists() && file.delete();
    }

    public static long getFileLength(String path) {
        // File.length gives 0 for a missing file, so 0 stands for a missing file and an empty one
        // alike.
        return path == null ? 0 : new File(path).length();
    }

    /** Total size of the files under dir. */
    public static long getDirLength(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long total = 0;
        // listFiles returns null on an I/O error, and that folder then adds 0 to the total.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                total += getDirLength(f);
            }
        }
        return total;
    }

    public static void deleteDir(String path) {
        if (path != null) {
            deleteDir(new File(path));
        }
    }

    /** Deletes the folder and everything in it. */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // Children are removed first because File.delete only removes an empty folder.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f);
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }
}
