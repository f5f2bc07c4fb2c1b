/*
 * Recursive file helpers. clearDir removes a file tree with the children first. copyAssets mirrors
 * an asset path below a destination folder, keeping the path's relative layout.
 */
package com.galviza.lannetro.effect.utils;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the effect resources.
 */
public class FileUtils {

    private FileUtils() {
    }

    /** Deletes the file or the folder with everything in it. */
    public static void clearDir(File dir) {
        // A null or missing path is ignored.
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children are removed first because File.delete fails on a folder that is not
                    // empty. Failed deletes are not reported.
                    clearDir(f);
                }
            }
        }
        dir.delete();
    }

    /** Copies the asset file or folder path (recursively) into the folder dstDir. */
    public static void copyAssets(AssetManager assets, String path, String dstDir) throws IOException {
        String[] children = assets.list(path);
        // AssetManager lists no children for a file, so an empty listing is taken as a file and
        // copied byte by byte.
        if (children == null || children.length == 0) {
            // The asset path is kept below dstDir: path "resource/a.bin" with dstDir "/x" writes
            // "/x/resource/a.bin".
            File out = new File(dstDir, path);
            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // try-with-resources closes both streams even when a read or write throws. An existing
            // file at the target is overwritten.
            try (InputStream in = assets.open(path); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            }
            return;
        }
        new File(dstDir, path).mkdirs();
        for (String child : children) {
            copyAssets(assets, path + "/" + child, dstDir);
        }
    }
}
