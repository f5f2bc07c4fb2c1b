/*
 * Builds paths under the app's files directory, copies asset folders out to it, and writes strings
 * to timestamped text files. The static mResRoot is computed when the class loads, using
 * DuetApplication.mInstance, so that instance must already exist by then. Each successful copySelf
 * call replaces mResRoot with the folder it copied. saveFile uses neither and returns an empty
 * string on failure.
 */
package com.galviza.lannetro.duet.utils;

import android.content.Context;
import android.os.Environment;

import com.galviza.lannetro.duet.DuetApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    //创建所需要的资源根目录
    public static String mResRoot = createFileDir(DuetApplication.mInstance)+"mp3"+File.separator;

    /**
     * 创建资源文件目录
     *
     * @return 资源路径
     */
    public static String createFileDir(Context context) {
        // The trailing separator lets callers append a name directly, as the mResRoot initializer
        // does with "mp3".
        return StorageUtils.getFilesDirectory(context) + File.separator;
    }

    public static String createFilePath(Context context, String fileName){
        return StorageUtils.getFilesDirectory(context) + File.separator + fileName;
    }

    /**
     * 复制assets目录下的文件到指定目录
     */
    public static String copySelf(Context context, String foldername) {
        try {
            String pathname = createFileDir(context);
            // AssetManager.list gives an empty array for a plain file, so an empty result is
            // copied as a file and a non-empty one is treated as a folder to recurse into.
            String[] filename = context.getAssets().list(foldername);
            File file = new File(pathname + foldername);
            if (filename.length > 0) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                for (String s : filename) {
                    File file1 = new File(pathname + foldername + File.separator + s);
                    // Entries already on disk are skipped, so a repeated call copies only what is
                    // missing; an existing subfolder is skipped as a whole.
                    if (!file1.exists()) {
                        // The recursive call passes the relative asset path, e.g. "mp3/a.mp3", and
                        // sets mResRoot to that path plus a separator; the outer call resets it
                        // afterwards, so the top folder's path is what remains.
                        copySelf(context, foldername + File.separator + s);
                    }
                }
            } else {
                OutputStream os = new FileOutputStream(pathname + foldername);
                InputStream is = context.getAssets().open(foldername);
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports end of stream with -1.
                int length = is.read(buffer);
                while (length > 0) {
                    os.write(buffer, 0, length);
                    length = is.read(buffer);
                }
                os.flush();
                is.close();
                os.close();
            }
            mResRoot = pathname + foldername + File.separator;
            return mResRoot;
        } catch (IOException e) {
            //捕捉异常
            e.printStackTrace();
        }
        // Any IOException, such as a missing asset, gives the caller an empty path.
        return "";
    }

    /**
     * 将字符串信息保存到本地文件
     * @param dirPath 保存到的目录，不传表示用默认目录
     * @param fileName 生成的文件名称
     * @param value 需要保存的字符串信息
     * @return 返回生成的文件路径
     */
    public static String saveFile(String dirPath, String fileName, String value){
        // One timestamp, 14 digits from year to second, names both the file suffix and the default
        // directory, so the two match.
        String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
        String filePath = "";
        FileWriter writer = null;
        try {
            //以当天日期命令
            String fileSuffix = date + ".txt";
            //默认目录
            if(dirPath == null || dirPath.trim().length() == 0){
                // Default location is a folder named by the timestamp under cxs on external
                // storage.
                dirPath = Environment.getExternalStorageDirectory()+"/cxs/"+date+"/";
            }
            //如果不存在则直接创建
            File dir = new File(dirPath);
            if(!dir.exists()){
                dir.mkdirs();
            }

            //生成目标文件
            File log_file = new File(dirPath,fileName+fileSuffix);
            filePath = log_file.getPath();
            writer = new FileWriter(log_file);
            writer.write(value);

        }catch (Exception e){
            //保存失败时返回空路径
            filePath = "";
        }
        finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // A failed close discards the path even though the write may already have
                    // succeeded.
                    return "";
                }
            }
        }
        return filePath;
    }
}
