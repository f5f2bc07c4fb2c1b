/*
 * Writes a bitmap to a directory as a JPEG at quality 100, creating the directory first if it does
 * not exist. It returns the path it wrote, or an empty string when the directory cannot be created
 * or the write throws an IOException.
 */
package com.galviza.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bitmap 操作
 *
 */
public class BitmapUtils {

    /**
     * Bitmap保存到文件
     *
     * @param destFilePreFix 文件前缀
     * @param destDir        目录
     */
    public static String saveBitmap2File(Bitmap bitmap, String destDir, String destFilePreFix) {
        String path = "";
        File file = new File(destDir);
        boolean supportDir = true;
        if (!file.exists()) {
            boolean isDir = file.mkdirs();
            if (!isDir) {
                Logger.e("创建目录失败==>" + destDir);
                supportDir = false;
                path = "";
            }
        }
        if (supportDir) {
            // The timestamp goes down to milliseconds, so two saves with the same prefix in the
            // same millisecond get the same path, and the later one overwrites the earlier.
            SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
            String date = formater.format(Calendar.getInstance().getTime());
            if (TextUtils.isEmpty(destFilePreFix)) {
                // destDir is joined with no separator, so it must end with one. For example,
                // prefix "cap" gives destDir + "cap_" + a 17-digit timestamp + ".jpg".
                path = destDir + date + ".jpg";
            } else {
                path = destDir + destFilePreFix + "_" + date + ".jpg";
            }

            // An empty path is returned if writing fails here.
            try (FileOutputStream fos = new FileOutputStream(path);
                 BufferedOutputStream bos = new BufferedOutputStream(fos)) {

                // Closing the buffered stream in try-with-resources flushes it, which is what gets
                // the bytes onto the file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            } catch (IOException e) {
                e.printStackTrace();
                path = "";
            }

        }

        return path;
    }

}
