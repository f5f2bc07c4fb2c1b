/*
 * Static file helpers that create the app's folders, copy, hash, measure, read and delete files,
 * unpack zip archives, and register copied photos and videos with the Android MediaStore. Media
 * flows from copyMediaIfAbsent or a direct call through buildVstatusFile for a destination name,
 * then copyAndInsertMedia for the byte copy and existence check, then insertMediaToGallery, which
 * fills ContentValues from imageValues or videoValues and inserts them. copyToLannetroAndInsert
 * repeats that copy and insert inline with a time-based name. Shared state is two lazily filled
 * cache paths plus folder paths fixed at class load, and mediaType 1 means image everywhere while
 * other values mean video.
 */
package com.talriza.chat.base.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.core.PermissionUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils2 {
    /**
     * Read once when the class loads, so every folder constant below is fixed to the external
     * storage root as it was then, with a trailing separator so names can be appended directly.
     */
    private final static String storageRoot = Environment.getExternalStorageDirectory() + File.separator;
    public static final String imageDir = storageRoot + ".lannetro/img/";
    public static final String cropDir = storageRoot + ".lannetro/crop/";
    public static final String canvasDir = storageRoot + ".lannetro/canvas/";
    public static final String mvListDir = storageRoot + ".lannetro/mv_list/";
    public static final String VIDEO_DIR = storageRoot + ".lannetro/video/";

    /**
     * Creates each of the five fixed folders if missing; mkdirs results are not reported, so
     * callers can't tell whether the folders now exist.
     */
    public static void createLannetroDirs() {
        makeDirs(imageDir);
        makeDirs(mvListDir);
        makeDirs(cropDir);
        makeDirs(canvasDir);
        makeDirs(VIDEO_DIR);
    }
    /**
     * Built like the folder constants above but not created by createLannetroDirs.
     */
    public static final String cacheDirPath = Environment.getExternalStorageDirectory() + File.separator + ".lannetro/cache" + File.separator;

    /**
     * Null until the first getHttpCacheDir call fills it; reused afterwards.
     */
    private static String httpCacheDir;
    public static String getHttpCacheDir() {
        // The folder is created only on this first call, so if it is removed later the cached path
        // is still returned without recreating it.
        if (httpCacheDir == null) {
            httpCacheDir = BaseApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator + "http_cache";
            makeDirs(httpCacheDir);
        }
        return httpCacheDir;
    }

    private static String mediaCacheDir;

    /**
     * Same lazy pattern as getHttpCacheDir under the app's internal cache folder, with the media
     * subfolder created only when the path is first built.
     */
    public static String getMediaCacheDir() {
        if (mediaCacheDir == null) {
            mediaCacheDir = BaseApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator + "media";
            makeDirs(mediaCacheDir);
        }
        return mediaCacheDir;
    }

    /**
     * Returns the app-specific external files folder only when storage permission is held and
     * storage is mounted; otherwise null, which callers must handle.
     */
    public static File getExternalDir() {
        Context context = BaseApplication.getInstance();
        //优先存储在外部存储
        if (PermissionUtils.hasStoragePermissions(context) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return context.getExternalFilesDir(null);
        }
        return null;
    }

    /**
     * Existing paths are left alone; mkdirs creates every missing parent, and its boolean result
     * is discarded.
     */
    public static void makeDirs(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Copies in 1 KB chunks and returns true only after the whole stream is written; a missing,
     * non-regular or unreadable source returns false before anything at the destination changes.
     */
    public static boolean copyFile(String sourcePath, String destPath) {
        File source = new File(sourcePath);
        File dest = new File(destPath);
        if (!source.exists())
            return false;
        if (!source.isFile())
            return false;
        if (!source.canRead())
            return false;
        // The parent folder is created so opening the output stream can succeed, and an existing
        // destination is deleted first so the copy replaces it.
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        if (dest.exists()) {
            dest.delete();
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(dest);
            byte[] temp = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, ending the loop; with a non-empty buffer it does
            // not return 0.
            while ((len = fis.read(temp)) > 0) {
                fos.write(temp, 0, len);
            }
            // Streams are closed here and again by closeAll in finally; closing an already closed
            // file stream has no effect, so the second close is harmless.
            fis.close();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeAll(fis, fos);
        }

        return false;
    }

    /**
     * Unlike the path overload, this does no source checks, does not create the destination's
     * parent, returns nothing and only prints errors.
     */
    public static void copyFile(File source, File dest) {
        if (dest.exists()) {
            dest.delete();
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(dest);
            byte[] temp = new byte[1024];
            int len = 0;
            while ((len = fis.read(temp)) > 0) {
                fos.write(temp, 0, len);
            }
            fis.close();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 计算指定路径下所有文件大小之和
     */
    public static long sumFileLength(File dir, FilenameFilter filenameFilter) {
        long sizes = 0;
        try {
            //获取本目录下文件列表
            File[] files = dir.listFiles(filenameFilter);
            if (files == null)
                return 0;

            for (File file : files) {
                if (file.isDirectory()) //若为目录，则递归计算其內容的总大小
                    sizes += sumFileLength(file, filenameFilter);
                else if (file.isFile())  //若为文件，则直接累加其大小
                    sizes += file.length();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sizes;
    }

    /**
     * Deletes each entry the filter accepts, emptying accepted folders first. File.delete fails on
     * a folder still holding entries the filter rejected, so such folders remain. Exceptions are
     * logged, and 0 is returned on every path.
     */
    public static long deleteFiles(File dir, FilenameFilter filenameFilter) {
        try {
            //获取本目录下文件列表
            File[] files = dir.listFiles(filenameFilter);
            if (files == null)
                return 0;

            for (File file : files) {
                if (file.isDirectory()) //若为目录，则递归删除其内容
                    deleteFiles(file, filenameFilter);
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LannetroLog.logException(ex);
        }
        return 0;
    }

    /**
     * A null array returns at once; null elements are skipped inside closeQuietly.
     */
    public static void closeAll(Closeable... closeableArr) {
        if (closeableArr == null) {
            return;
        }
        for (Closeable closeable : closeableArr) {
            closeQuietly(closeable);
        }
    }

    /**
     * RuntimeExceptions from close are logged and checked exceptions are dropped, so nothing
     * reaches the caller.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                LannetroLog.logException(rethrown);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Null or empty paths return at once; the delete message is logged whether or not the file
     * existed or was removed.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            Log.i("FileUtils", "delete " + path);
        } catch (Exception e) {
            Log.e("FileUtils", e.toString());
        }
    }

    //判断文件是否存在
    public static boolean fileExists(String strFile) {
        if (TextUtils.isEmpty(strFile)) {
            return false;
        }
        File file = new File(strFile);

        LannetroLog.logInfoWithTag("file", "file " + strFile + " is exists :" + file.exists());
        if (file.exists()) {
            LannetroLog.logInfoWithTag("file", "file.length():" + file.length());
            return true;
        } else
            return false;
    }

    /**
     * 获取指定文件大小
     *
     * @param unitType 1字节，2KB,3MB,4GB
     */
    public static double getFileSize(String filePath, int unitType) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getDirSize(file);
            } else {
                blockSize = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return convertSize(blockSize, unitType);
    }

    /**
     * 如果文件为目录
     */
    private static long getDirSize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirSize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }

    /**
     * 查找文件大小
     */
    private static long getFileLength(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            try {
                size = fis.available();
            } finally {
                closeQuietly(fis);
            }
        } else {
            f.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * setScale(2) only adds two decimal places to the whole byte count; dividing by powers of 1024
     * then happens in double. For example 1536 bytes with unitType 2 gives 1536 / 1024 = 1.5, and
     * with unitType 3 about 0.00146.
     */
    private static double convertSize(long blockSize, int unitType) {
        BigDecimal fileSize = new BigDecimal(blockSize).setScale(2, RoundingMode.HALF_UP);
        switch (unitType) {
            case 1:
                return fileSize.doubleValue();
            case 2:
                return fileSize.doubleValue() / 1024d;
            case 3:
                return fileSize.doubleValue() / 1024d / 1024d;
            case 4:
                return fileSize.doubleValue() / 1024d / 1024d / 1024d;
            default:
                return 0d;
        }
    }

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex digits. BigInteger drops leading zeros,
     * so a digest starting with byte 0x0a prints as 31 digits and one 0 is prepended. If hashing
     * throws, the input itself is returned.
     */
    public static String md5String(String raw) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(raw.getBytes("UTF-8"));
            BigInteger i = new BigInteger(1, digest.digest());
            String md5 = i.toString(16);
            String s = "";
            if (md5.length() < 32) {
                int size = 32 - md5.length();
                for (int j = 0; j < size; j++) {
                    s = "0" + s;
                }
                md5 = s + md5;
            }
            return md5;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return raw;
    }

    // 复制文件到本地并插入到媒体库
    public static boolean copyAndInsertMedia(Context context, File src, File dest, long dateTaken, int width, int height, long duration, int mediaType) {
        if (dest.exists()) {
            dest.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(dest);
            FileInputStream fis = new FileInputStream(src);
            byte[] temp = new byte[1024];
            int len = 0;
            while ((len = fis.read(temp)) > 0) {
                fos.write(temp, 0, len);
            }
            fis.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (!verifyFileExists(dest.getPath())) {
            return false;
        }

        return insertMediaToGallery(context, dest, validTimeMillis(dateTaken), width, height, duration, mediaType);
    }


    /**
     * 插入媒体库
     *
     * @param dateTaken 时间
     * @param width     宽
     * @param height    高
     * @param duration  播放时长
     * @param mediaType 1为图片 2为视频
     */

    public static boolean insertMediaToGallery(Context context, File file, long dateTaken, int width, int height, long duration, int mediaType) {
        dateTaken = validTimeMillis(dateTaken);
        if (mediaType == 1) {
            ContentValues values = imageValues(file.getPath(), dateTaken);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
                }
                if (width > 0) {
                    values.put(MediaStore.Images.ImageColumns.WIDTH, width);
                }
                if (height > 0) {
                    values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
                }
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(file.getPath()));
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            } catch (SecurityException | IllegalArgumentException e) {
                LannetroLog.logException(e);
            }
        } else {
            try {
                ContentValues values = videoValues(file.getPath(), dateTaken);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken);
                    if (duration > 0) {
                        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
                    }
                }

                if (width > 0) {
                    values.put(MediaStore.Video.VideoColumns.WIDTH, width);
                }
                if (height > 0) {
                    values.put(MediaStore.Video.VideoColumns.HEIGHT, height);
                }
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(file.getPath()));
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (SecurityException | IllegalArgumentException e) {
                LannetroLog.logException(e);
            }
        }

        return true;
    }


    /**
     * Copies a photo or video into the camera folder under a name from its content hash and
     * registers it, unless that copy already exists. Returns false when the destination is the
     * source itself or already exists, so the same content is copied once.
     */
    public static boolean copyMediaIfAbsent(Context context, String fromFile, int mediaType) {
        // 复制文件到本地并插入到媒体库
        File src = new File(fromFile);
        File dest = buildVstatusFile(context, src, null, mediaType);

        if (TextUtils.equals(dest.getAbsolutePath(), fromFile) ||
                dest.exists()) {

            return false;
        }

        if (mediaType == 1) {
            // inJustDecodeBounds reads only the image header, filling outWidth and outHeight
            // without allocating pixels. If decoding fails they stay at -1, which
            // insertMediaToGallery skips because it adds dimensions only when positive.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fromFile, opts);
            return copyAndInsertMedia(BaseApplication.getInstance(), src, dest, src.lastModified(), opts.outWidth, opts.outHeight, 0, mediaType);
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fromFile);
            // Integer.parseInt throws when a metadata key is absent, and the catch below turns
            // that into a false result with no copy.
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            return copyAndInsertMedia(BaseApplication.getInstance(), src, dest, src.lastModified(), width, height, duration, mediaType);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Releasing in finally frees the retriever's native resources on both success and
            // failure.
            try { retriever.release(); } catch (IOException ignored) { }
        }

    }


    /**
     * Picks the base name in order: MD5 of a non-empty fileName, else MD5 of the source file's
     * content, else the current milliseconds. mediaType 1 gets .jpg and any other value .mp4, in
     * the folder from DeviceUtils.getCameraDirectory.
     */
    public static File buildVstatusFile(Context context, File fromFile, String fileName, int mediaType) {
        String name;
        if (!TextUtils.isEmpty(fileName)) {
            name = md5String(fileName);
        } else {
            if (fromFile != null) {
                name = fileMd5(fromFile);
            } else {
                name = System.currentTimeMillis() + "";
            }
        }
        String filename = "Vstatus" + name + (mediaType == 1 ? ".jpg" : ".mp4");

        File folder = DeviceUtils.getCameraDirectory(context);

        return new File(folder, filename);
    }

    /**
     * Same naming as buildVstatusFile without the content-hash step; an empty name falls back to
     * the current time, so two calls in the same millisecond produce the same file.
     */
    public static File buildVstatusFileFromName(Context context, String fileName, int mediaType) {
        String name = TextUtils.isEmpty(fileName) ? System.currentTimeMillis() + "" : md5String(fileName);
        String filename = "Vstatus" + name + (mediaType == 1 ? ".jpg" : ".mp4");

        File folder = DeviceUtils.getCameraDirectory(context);

        return new File(folder, filename);
    }


    /**
     * 复制文件到系统相册目录并插入系统媒体中心中
     *
     * @param src       源文件
     * @param dateTaken dateTaken
     */
    public static String copyToLannetroAndInsert(Context context, File src, long dateTaken, int width, int height, long duration, int mediaType) {
        String filenamePrv = "Lannetro";
        String filename = filenamePrv + System.currentTimeMillis() + (mediaType == 1 ? ".jpg" : ".mp4");
        File folder = DeviceUtils.getCameraDirectory(context);
        File dest = new File(folder, filename);
        try {
            // FileOutputStream truncates an existing file, so a name collision within the same
            // millisecond overwrites the earlier copy.
            FileOutputStream fos = new FileOutputStream(dest);
            FileInputStream fis = new FileInputStream(src);
            byte[] temp = new byte[1024];
            int len = 0;
            while ((len = fis.read(temp)) > 0) {
                fos.write(temp, 0, len);
            }
            fis.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        if (!verifyFileExists(dest.getPath())) {
            return "";
        }
        dateTaken = validTimeMillis(dateTaken);
        if (mediaType == 1) {
            ContentValues values = imageValues(dest.getPath(), dateTaken);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
                }
                if (width > 0) {
                    values.put(MediaStore.Images.ImageColumns.WIDTH, width);
                }
                if (height > 0) {
                    values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
                }
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(dest.getPath()));
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (SecurityException | IllegalArgumentException e) {
                LannetroLog.logException(e);
            }
        } else {
            try {
                ContentValues values = videoValues(dest.getPath(), dateTaken);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken);
                    if (duration > 0) {
                        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
                    }
                }

                if (width > 0) {
                    values.put(MediaStore.Video.VideoColumns.WIDTH, width);
                }
                if (height > 0) {
                    values.put(MediaStore.Video.VideoColumns.HEIGHT, height);
                }
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(dest.getPath()));
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (SecurityException | IllegalArgumentException e) {
                LannetroLog.logException(e);
            }

        }
        return dest.getPath();
    }

    /**
     * Matches the lowercased name's ending, defaulting to video/mp4. The first two tests have no
     * leading dot, so names ending in mp4 or 3gp match even without one, and an unmatched ending
     * such as .bmp yields video/mp4.
     */
    private static String getMimeType(String path) {
        String mimeType = "video/mp4";
        String format = path.toLowerCase();
        if (format.endsWith("mp4") || format.endsWith("mpeg4")) {
            mimeType = "video/mp4";
        } else if (format.endsWith("3gp")) {
            mimeType = "video/3gp";
        } else if (format.endsWith(".jpg")) {
            mimeType = "image/jpg";
        } else if (format.endsWith(".png")) {
            mimeType = "image/png";
        } else if (format.endsWith(".jpeg")) {
            mimeType = "image/jpeg";
        } else if (format.endsWith(".gif")) {
            mimeType = "image/gif";
        } else if (format.endsWith(".webp")) {
            mimeType = "image/webp";
        }
        return mimeType;
    }

    /**
     * Same order as getMimeType but every test includes the dot; any unrecognized ending, or none,
     * returns .mp4.
     */
    public static String getExtension(String path) {
        String ext = ".mp4";
        String format = path.toLowerCase();
        if (format.endsWith(".mp4") || format.endsWith(".mpeg4")) {
            ext = ".mp4";
        } else if (format.endsWith(".3gp")) {
            ext = ".3gp";
        } else if (format.endsWith(".jpg")) {
            ext = ".jpg";
        } else if (format.endsWith(".png")) {
            ext = ".png";
        } else if (format.endsWith(".jpeg")) {
            ext = ".jpeg";
        } else if (format.endsWith(".gif")) {
            ext = ".gif";
        } else if (format.endsWith(".webp")) {
            ext = ".webp";
        }
        return ext;
    }

    /**
     * Zero or negative times become the current time, so callers may pass 0 to mean now.
     */
    private static long validTimeMillis(long dateTaken) {
        if (dateTaken <= 0) {
            dateTaken = System.currentTimeMillis();
        }
        return dateTaken;
    }

    /**
     * Wraps fileExists and logs the missing path so the copy-and-insert methods can stop after a
     * failed copy.
     */
    private static boolean verifyFileExists(String filePath) {
        boolean isExits = fileExists(filePath);
        if (!isExits) {
            Log.e("FileUtils", "文件不存在 path = " + filePath);
        }
        return isExits;
    }

    /**
     * SIZE comes from file.length at call time, so this must run after the copy finishes. TITLE is
     * always the fixed text camera.
     */
    private static ContentValues imageValues(String filePath, long dateTaken) {
        File file = new File(filePath);
        dateTaken = validTimeMillis(dateTaken);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, "camera");
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken);
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        return values;
    }

    /**
     * Video counterpart of imageValues, using the file name as TITLE; DATE_ADDED is reached
     * through the Images constant, which is the same shared MediaColumns column.
     */
    private static ContentValues videoValues(String filePath, long dateTaken) {
        ContentValues values = new ContentValues();
        File file = new File(filePath);
        dateTaken = validTimeMillis(dateTaken);
        values.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, dateTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken);
        values.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
        return values;
    }

    /**
     * 获取app cache dir
     */
    public static File getAppCacheDir(Context context) {
        return getAppCacheDir(context, true);
    }

    /**
     * 获取app cache dir
     */
    public static File getAppCacheDir(Context context, boolean createDir) {
        File dir = context.getCacheDir();
        if (dir == null) {
            dir = new File("/data/data/" + context.getPackageName() + "/cache/");
        }

        return dir;
    }

    /**
     * Opens the Uri read-only through the ContentResolver and decodes the full image;
     * BitmapFactory returns null for undecodable data, and openFileDescriptor throws when the Uri
     * can't be opened.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri) throws IOException {
        ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
        fd.close();
        return bitmap;
    }

    /**
     * FileReader uses the platform default charset. res is set only after the loop completes, so
     * any read error returns an empty string rather than partial text.
     */
    public static String readFileToString(File file) {
        String res = "";
        int size = 1024;
        char[] buf = new char[size];
        StringBuilder output = new StringBuilder();
        int len;
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            while ((len = fr.read(buf)) != -1) {
                output.append(buf, 0, len);
            }
            res = output.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 判断文件父目录是否存在，不存在则创建
     *
     * @param absoluteFilePath 文件绝对路径
     * @return 创建结果
     */
    public static boolean createParentDirs(String absoluteFilePath) {

        File file = new File(absoluteFilePath);
        File parent = file.getParentFile();
        if (parent == null || parent.exists()) {
            return false;
        }

        try {
            return parent.mkdirs();
        } catch (Exception e) {
            Log.e("FileUtils", "check parent error : " + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates missing parent folders, then the file; createNewFile leaves an existing file
     * untouched, and IOException is only printed.
     */
    public static void createFileWithParents(File file) {
        try {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the md5 value of the file
     *
     * @param file file
     * @return MD5Value, or null if it is not a readable file
     */
    public static String fileMd5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        InputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String md5 = bigInt.toString(16);
        String s = "";
        if (md5.length() < 32) {
            int size = 32 - md5.length();
            for (int j = 0; j < size; j++) {
                s = "0" + s;
            }
            md5 = s + md5;
        }
        return md5;
    }

    /**
     * Extracts every entry of a zip, read from a file path or from app assets when the path has
     * the android_asset prefix, into unzipDir. Returns unzipDir on success and null on any
     * exception.
     */
    public static String unzipTo(String filePath, String unzipDir) {
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            ZipEntry zipEntry;
            String szName = "";
            Charset gbk = Charset.forName("GBK");
            InputStream inputStream;
            if (filePath.startsWith("file:///android_asset/")) {
                inputStream = BaseApplication.getInstance().getAssets().open(filePath.substring("file:///android_asset/".length()));
            } else {
                inputStream = new FileInputStream(filePath);
            }
            // The charset constructor exists only from Android N; there entry names decode as GBK,
            // while older versions use the default UTF-8 decoding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                zis = new ZipInputStream(inputStream, gbk);
            } else {
                zis = new ZipInputStream(inputStream);
            }
            //获取ZipInputStream中的ZipEntry条目，一个zip文件中可能包含多个ZipEntry，
            // 当getNextEntry方法的返回值为null时，则代表没有下一个ZipEntry了。
            while ((zipEntry = zis.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // 如果zipEntry的name是文件夹的话，则创建文夹
                if (zipEntry.isDirectory()) {
                    // 去掉名字末尾的分隔符
                    szName = szName.substring(0, szName.length() - 1);
                    new File(unzipDir + File.separator + szName).mkdirs();
                } else {
                    File file = new File(unzipDir + File.separator + szName);
                    // 跳过会写到解压目录之外的条目
                    if (!file.getCanonicalPath().startsWith(new File(unzipDir).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // Parents are created first so createNewFile and the stream can open; each
                    // entry gets its own stream, written until read returns -1 at that entry's
                    // end.
                    file.createNewFile();
                    //创建zipfile对应的文件输出流
                    fos = new FileOutputStream(file);
                    //没读完，继续读取，读到-1，代表读取完成
                    int len;
                    byte[] buffer = new byte[1024];
                    while ((len = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }
                    fos.close();
                }
            }
            return unzipDir;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure only the extraction folder itself is deleted; File.delete removes a
            // folder only when empty, so already extracted files stay.
            File dir = new File(unzipDir);
            if (dir.exists()) {
                dir.delete();
            }
        } finally {
            try {
                if (zis != null) {
                    zis.close();
                }
                // The source path is deleted here on success and failure alike, so every call
                // consumes the zip; a close error skips this deletion.
                File zipFile = new File(filePath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * 复制文件到应用外部存储的images目录
     *
     * @param src       源文件
     */
    public static String copyToExternalImages(Context context, File src,int mediaType) {
        String filenamePrv = "Lannetro";
        String filename = filenamePrv + System.currentTimeMillis() + (mediaType == 1 ? ".jpg" : ".mp4");
        File folder = context.getExternalFilesDir(null);
        folder = new File(folder.getAbsolutePath()+"/images");
        File dest = new File(folder, filename);
        try {
            if (!folder.exists()){
                folder.mkdirs();
            }
            if (!dest.exists()){
                dest.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(dest);
            FileInputStream fis = new FileInputStream(src);
            byte[] temp = new byte[1024];
            int len = 0;
            while ((len = fis.read(temp)) > 0) {
                fos.write(temp, 0, len);
            }
            fis.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return dest.getAbsolutePath();
    }
}
