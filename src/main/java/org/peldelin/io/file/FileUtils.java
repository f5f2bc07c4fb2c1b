/*
 * Recursive delete for single files and whole directory trees.
 */
package org.peldelin.io.file;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes the file, or the directory with everything in it; true when nothing is left.
     */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            // A path that already doesn't exist counts as success.
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The children's results are ignored; if any child remains, the final delete
                    // of the non-empty directory fails and reports false.
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
