/*
 * Copies bundled asset folders whose names start with "template_" into a "templates" directory
 * under the app's external files directory, or under internal files when external storage is
 * unavailable. copyTemplates lists the top-level asset entries, and for each matching folder
 * copies every direct child to templates/<folder>/<child> through copyTemplateFile and copyStream.
 * Files that already exist on disk are left as they are, so repeat runs only fill in missing
 * files. I/O failures are printed and swallowed, so one failed file does not stop the others.
 */
package com.talriza.chat.camera.template;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TemplateAssets {

    /**
     * Replaces the target file with the full stream contents and closes the caller's stream as
     * well, because closing the buffered wrapper closes the stream it wraps.
     */
    public static void copyStream(InputStream inStream, File f)
            throws IOException {
        if (f.exists()) {
            f.delete();
        }
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        try {
            is = new BufferedInputStream(inStream);
            os = new BufferedOutputStream(new FileOutputStream(f));

            // Read to the end of the stream, since available() may report fewer bytes than it holds.
            byte[] data = new byte[8192];
            int len;
            while ((len = is.read(data)) != -1) {
                os.write(data, 0, len);
            }
        } finally {
            // Closing the buffered output flushes its remaining bytes to the file; the input is
            // closed afterwards, even when the copy threw.
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Creates the directory on first use, so callers can write into it at once.
     */
    public static File getTemplateDir(Context context) {
        File baseDir = getFilesBaseDir(context);
        File dir = new File(baseDir, "templates");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getFilesBaseDir(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, which is why the
        // code falls back to internal storage.
        File baseDir = context.getExternalFilesDir("");
        if (baseDir == null) {
            baseDir = context.getFilesDir();
        }
        return baseDir;
    }

    public static void copyTemplates(Context context) {
        try {
            // An empty path lists only the top-level asset entries; each matching folder is then
            // listed one level deep.
            String[] files = context.getAssets().list("");
            List<String> fileList = new ArrayList<String>(16);
            for (String f : files) {
                if (f.startsWith("template_")) {
                    fileList.add(f);
                }

            }
            for (String f : fileList) {
                String[] subFiles = context.getAssets().list(f);
                for (String subFile : subFiles) {
                    copyTemplateFile(context, f, f + File.separator + subFile);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copyTemplateFile(Context context, String dir, String f) {
        // Keeps the text after the last "/", so "template_a/x.png" becomes "x.png"; the dir
        // argument then recreates the folder level on disk.
        String subFile = f.substring(f.lastIndexOf("/") + 1, f.length());
        File templateDir = new File(getTemplateDir(context), dir);
        if (!templateDir.exists()) templateDir.mkdirs();
        File file = new File(templateDir, subFile);
        // An existing file is never overwritten, so a changed asset with the same name is not
        // copied again.
        if (!file.exists()) {
            try {
                copyStream(context.getAssets().open(f), file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
