/*
 * Serves WebView GET requests from locally cached files, so pages and their resources can load
 * without going back to the network. shouldInterceptRequest looks for a URL first in an in-memory
 * LruCache of files, then in a DiskLruCache under the app cache directory, and only then downloads
 * the resource into that disk cache. Whatever file it finds is remembered in memory and streamed
 * back as a WebResourceResponse. Cache keys are SHA-256 hex digests of the URL, except that
 * hash-routed HTML URLs are first rewritten to the last index.html URL seen for the same base. The
 * disk cache opens lazily on the first intercepted request that has a context.
 */
package com.talriza.chat.webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.net.HttpTimeOutConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;
import java.util.Queue;

public class WebCacheManager {
    private static final String TAG = "SkyDevWebCache";
    private static WebCacheManager sInstance;
    /**
     * Created on first cacheToMemory and bounded to 50 entries, since LruCache counts each entry
     * as one; maps a cache key to a file on disk.
     */
    private LruCache<String, File> sMemoryCacheMap = null;
    private Queue<String> sPreloadUrlQueue = null;
    private List<String> sLoadSuccessUrlList = null;
    private Queue<String> sWaitRemoveMap = null;
    private int sLoadResourceCount = 0;
    /**
     * Set before the disk cache is opened, so the plain-file fallback in fetchResource has a
     * directory even when opening fails.
     */
    private String cacheDirPath;
    private DiskLruCache diskCache;

    private static final Object sInstanceSyncLock = new Object();
    private static final Object sImageSyncLock = new Object();

    private WebCacheManager() {
        super();
    }
    /**
     * Creates the single instance on first call; later calls return the same object.
     */
    public static WebCacheManager getInstance() {
        if (null == sInstance) {
            synchronized (sInstanceSyncLock) {
                sInstance = new WebCacheManager();
            }
        }
        return sInstance;
    }

    /**
     * Returning null lets the WebView load the URL itself; that happens for an empty URL, a
     * non-GET method, a URL with no MIME type, or when no readable file can be found or fetched.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url, String method) {
        if (TextUtils.isEmpty(url) || !"GET".equalsIgnoreCase(method)) {
            return null;
        }
        // Must run before fetchResource, which reads diskCache; it does nothing once the cache is
        // open.
        initDiskCache(view.getContext());
        String mimeType = getMimeType(url);
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        File cacheFile = getMemoryCacheFile(url);
        // A remembered file is used only if it still exists, is readable and is non-empty;
        // otherwise the lookup falls through to disk and network.
        if (isValidFile(cacheFile)) {
            try {
                InputStream is = new FileInputStream(cacheFile);
                // Every type is labelled UTF-8; the open stream is handed to the response for the
                // WebView to read.
                return new WebResourceResponse(mimeType, "UTF-8", is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        File resultFile = fetchResource(url, method);
        if (isValidFile(resultFile)) {
            cacheToMemory(resultFile, url);
            try {
                InputStream is = new FileInputStream(resultFile);
                return new WebResourceResponse(mimeType, "UTF-8", is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The map is created outside the lock, and only the put is guarded by sImageSyncLock.
     */
    private void cacheToMemory(File file, String url) {
        if (sMemoryCacheMap == null) {
            sMemoryCacheMap = new LruCache<>(50);
        }
        synchronized (sImageSyncLock) {
            sMemoryCacheMap.put(toCacheKey(url), file);
        }
    }

    /**
     * Zero-length files count as misses, so an empty download is never served.
     */
    private boolean isValidFile(File file) {
        return file != null && file.exists() && file.canRead() && file.length() > 0;
    }

    private String getMimeType(@NonNull String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (!TextUtils.isEmpty(mime)) {
            return mime;
        }
        // Fallback when the platform knows no type: "js" and "json" get fixed types, a URL with no
        // extension gets no type unless it is a hash route ("/#/"), and anything else is treated as
        // HTML, which also sends it through the hash-route keying in toCacheKey.
        if (TextUtils.isEmpty(ext) && !url.contains("/#/")) {
            return null;
        }
        if (TextUtils.equals("js", ext)) {
            mime = "application/x-javascript";
        } else if (TextUtils.equals("json", ext)){
            mime = "text/json";
        } else {
            mime = "text/html";
        }
        return mime;
    }

    /**
     * Opens a 20 MiB DiskLruCache with app version 1 and one value per entry, which is why readers
     * and writers use index 0. If opening throws, diskCache stays null, the next call tries again,
     * and fetchResource writes plain files instead.
     */
    private void initDiskCache(Context context) {
        int DISK_MAX_SIZE = 20 * 1024 * 1024;
        if (diskCache == null && context != null) {
            cacheDirPath = context.getCacheDir().getAbsolutePath() + File.separator + "lannetroWeb";
            try {
                diskCache = DiskLruCache.open(new File(cacheDirPath), 1, 1, DISK_MAX_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getCacheDirPath() {
        return cacheDirPath;
    }

    /**
     * Returns the file of value 0 for the URL's key, or null when the cache is not open, has no
     * entry, or throws.
     */
    private File getDiskCacheFile(String url) {
        if (diskCache != null) {
            try {
                DiskLruCache.Value result = diskCache.get(toCacheKey(url));
                if (result != null) {
                    return result.getFile(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null until the first cacheToMemory call creates the map.
     */
    private File getMemoryCacheFile(String url) {
        return sMemoryCacheMap == null ? null : sMemoryCacheMap.get(toCacheKey(url));
    }

    private String toCacheKey(String url) {
        if (TextUtils.equals(getMimeType(url), "text/html")) {
            // Hash-routed pages map to the last index.html URL remembered for the same base
            int hashIndex = url.indexOf("/#/");
            if (hashIndex >= 0) {
                String hashKey = url.substring(0, hashIndex);
                url = UserPreferences.getInstance().getString(hashKey, hashKey);
            }else {
                int index = url.indexOf("/index.html?");
                if (index >= 0) {
                    String hashKey = url.substring(0, index);
                    UserPreferences.getInstance().putString2(hashKey, url);
                }
            }
        }
        // If hashing fails, the raw URL becomes the key.
        String cacheKey = sha256(url);
        if (TextUtils.isEmpty(cacheKey)) {
            cacheKey = url;
        }
        return cacheKey;
    }

    /**
     * Returns the 64-character lowercase hex digest of the UTF-8 bytes, or null on any exception.
     */
    private String sha256 (String content) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(content.getBytes(Charset.forName("UTF-8")));
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        return toHex(messageDigest.digest());
    }

    private static final char[] sDigits = "0123456789abcdef".toCharArray();
    /**
     * Sized for two hex characters per byte of a 32-byte SHA-256 digest; it is shared, so toHex
     * locks it, and new String copies the characters before the lock is released.
     */
    private static final char[] buffer = new char[64];
    private String toHex(byte[] bytes) {
        synchronized (buffer) {
            return bytesToHex(bytes, buffer);
        }
    }

    /**
     * Writes each byte as two hex characters, high nibble first: byte 0xA7 gives v = 167, 167 >>>
     * 4 = 10 -> 'a', 167 & 15 = 7 -> '7'. The whole array becomes the string, so the input must
     * fill it exactly.
     */
    private String bytesToHex(byte[] bytes, char[] hexChars) {
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 255;
            hexChars[j * 2] = sDigits[v >>> 4];
            hexChars[j * 2 + 1] = sDigits[v & 15];
        }
        return new String(hexChars);
    }

    /**
     * Returns a valid disk-cache file without network access when one exists. Otherwise it sends
     * the request, follows 302 and 303 responses by recursing on the Location header, and stores a
     * 2xx body under the URL's key. Any other status or exception gives null.
     */
    private File fetchResource(String url_, String method) {
        File cacheFile = getDiskCacheFile(url_);
        if (isValidFile(cacheFile)) {
            return cacheFile;
        }
        DiskLruCache.Editor diskEditor = null;
        HttpURLConnection conn = null;
        BufferedInputStream readStream = null;
        File outputFile = null;

        try {
            URL url = new URL(url_);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(HttpTimeOutConfig.getInstance().getConnectTimeout());
            // The read timeout is fixed at 10000 ms, while the connect timeout comes from the
            // shared configuration.
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Charset", "UTF-8");
            int resultCode = conn.getResponseCode();
            conn.getResponseMessage();
            if (resultCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || resultCode == HttpURLConnection.HTTP_SEE_OTHER) {
                String location = conn.getHeaderField("Location");
                // The redirect target is fetched and cached under its own key, not the original
                // URL's; the finally block still disconnects this first connection.
                return fetchResource(location, method);
            }
            if (resultCode >= HttpURLConnection.HTTP_OK
                    && resultCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                readStream = new BufferedInputStream(conn.getInputStream(), 8192);
                String key = toCacheKey(url_);
                boolean writeSuccess;
                // Without a disk cache, the body is written straight to a file named by the key in
                // cacheDirPath, outside any size limit.
                if (diskCache == null) {
                    outputFile = new File(getCacheDirPath() + File.separator + key);
                    writeSuccess = writeStreamToFile(outputFile, readStream);
                    if (!writeSuccess) {
                        outputFile.deleteOnExit();
                        return null;
                    }
                    return outputFile;
                } else {
                    diskEditor = diskCache.edit(key);
                    outputFile = diskEditor.getFile(0);
                    writeSuccess = writeStreamToFile(outputFile, readStream);
                    // On a failed write, control falls through to return null, and the finally
                    // block discards the uncommitted edit.
                    if (!writeSuccess) {
                        outputFile.deleteOnExit();
                    } else {
                        diskEditor.commit();
                        // After commit, the file the editor wrote to has been moved to the entry's
                        // clean file.
                        if (outputFile != null) {
                            // Point at the final file instead of the temporary one the editor wrote
                            String outputPath = outputFile.getAbsolutePath();
                            if (outputPath.endsWith(".tmp")) {
                                outputPath = outputPath.substring(0, outputPath.length() - 4);
                                outputFile = new File(outputPath);
                            }
                        }
                        return outputFile;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (diskEditor != null) {
                // Does nothing after a successful commit, so it only drops an edit that failed or
                // threw.
                diskEditor.abortUnlessCommitted();
            }
            FileUtils2.closeQuietly(readStream);
        }
        return null;
    }

    /**
     * Overwrites the file and copies the stream in 8 KB chunks until read reports end of stream.
     * Returns true only after the whole copy is flushed, and false on any IO error. The output
     * stream is always closed here; the input stream is closed by the caller.
     */
    public boolean writeStreamToFile(File outputFile, BufferedInputStream readStream) {
        BufferedOutputStream writeStream = null;
        try {
            writeStream = new BufferedOutputStream(new FileOutputStream(outputFile, false), 8192);
            byte[] bytes = new byte[8192];
            int len;
            while ((len = readStream.read(bytes)) > 0) {
                writeStream.write(bytes, 0, len);
            }
            writeStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Failed to find file to write to disk cache", e);
        } catch (InterruptedIOException e) {
            Log.w(TAG, "InterruptedIOException", e);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(writeStream);
        }
        return false;
    }
}
