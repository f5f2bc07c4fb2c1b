/*
 * Turns a local path or URL into its file name, then its extension, then a MIME type, with each
 * step built on the one before; getMimeTypeFromPath runs the whole chain.
 */
package com.lannetro.downloadstatus.simple.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File names, extensions and MIME types of downloaded statuses, from local paths or URLs (the
 * query of a URL is ignored).
 */
public final class FileTypeUtils {
    private FileTypeUtils() {
    }

    /**
     * Last segment of the path, e.g. "a.mp4" for "https://x/y/a.mp4?sig=1".
     */
    public static String getFileName(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return "";
        }
        String path = pathOrUrl;
        // Only strings with a scheme go through Uri.parse, which drops the query; a plain path
        // such as "/sdcard/a.jpg" is split as it is.
        if (path.contains("://")) {
            String uriPath = Uri.parse(path).getPath();
            path = uriPath != null ? uriPath : path;
        }
        int slash = path.lastIndexOf('/');
        // A path ending in "/" gives an empty name, and one without any "/" is returned whole.
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * Lower-case extension without the dot, or "" when there is none.
     */
    public static String getExtension(String pathOrUrl) {
        String name = getFileName(pathOrUrl);
        // lastIndexOf takes only the final suffix, e.g. "clip.tar.gz" gives "gz"; a name with no
        // dot gives "".
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ENGLISH) : "";
    }

    public static String getMimeType(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return "";
        }
        String ext = extension.toLowerCase(Locale.ENGLISH);
        // The usual status image and video types are answered here without MimeTypeMap; anything
        // else is looked up there, and "" is returned when it is unknown.
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "mp4":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "webm":
                return "video/webm";
            case "mkv":
                return "video/x-matroska";
            default:
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                return type != null ? type : "";
        }
    }

    public static String getMimeTypeFromPath(String pathOrUrl) {
        return getMimeType(getExtension(pathOrUrl));
    }
}
