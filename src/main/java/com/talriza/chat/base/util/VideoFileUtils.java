package com.talriza.chat.base.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled local videos out of the assets so players can open them as files.
 */
public class VideoFileUtils {

    /** Folder (with a trailing separator) that holds the copied asset folders. */
    public static String basePath = "";

    private VideoFileUtils() {
    }

    /** Copies the asset folder dir under basePath, skipping files already there. */
    public static void recordSource(Context context, String dir) {
        basePath = context.getFilesDir().getAbsolutePath() + File.separator;
        try {
            copyAssets(context.getAssets(), dir, new File(basePath, dir));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            if (target.exists()) {
                return;
            }
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return;
        }
        target.mkdirs();
        for (String child : children) {
            copyAssets(assets, path + "/" + child, new File(target, child));
        }
    }
}
