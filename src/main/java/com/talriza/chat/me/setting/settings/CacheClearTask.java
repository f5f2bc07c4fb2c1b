/*
 * Runs on an AsyncTask to either measure or wipe the app's caches, then writes the outcome into a
 * TextView. The first Boolean passed to execute picks the mode. True deletes Glide's disk cache,
 * the download and video caches and several cache directories, then reports "0B". No argument, or
 * false, adds up the same sources and shows a formatted size. The Context and TextView are held
 * weakly, so a closed screen gets an empty result or no text update.
 */
package com.talriza.chat.me.setting.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rentevo.mvlibrary.util.MvResourceUtils;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.download.util.StorageUtils;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.UploadVideoManager;
import com.talriza.chat.util2.VideoCacheController;
import com.talriza.chat.net.glide.GlideUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class CacheClearTask extends AsyncTask<Boolean, String, String> {
    private WeakReference<Context> contextRef;
    private WeakReference<TextView> textViewRef;

    /**
     * Matches whole names such as feedback12.webp in the app cache dir; a name with extra text
     * before or after fails, because accept uses matches().
     */
    private RegexFileFilter cacheFilter;
    //"3.zip"
    private RegexFileFilter zipFilter;

    public CacheClearTask(Context context, TextView textView) {
        contextRef = new WeakReference<>(context);
        textViewRef = new WeakReference<>(textView);
        cacheFilter = new RegexFileFilter("feedback\\d+\\.webp");
        zipFilter = new RegexFileFilter("\\d+\\.zip$");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Boolean... booleans) {
        // Runs on the worker thread; the returned string is delivered to onPostExecute on the UI
        // thread.
        return clearCacheAndComputeSize(booleans);
    }

    /**
     * Called from onPostExecute on the UI thread; if the TextView has already been collected, the
     * result is dropped.
     */
    protected void showResult(String result) {
        super.onPostExecute(result);
        TextView textView = textViewRef.get();
        if (textView != null) {
            textView.setText(result);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected void updateProgress(String... args) {
        super.onProgressUpdate(args);
    }

    @Override
    protected void onProgressUpdate(String... args) {
        updateProgress(args);
    }

    protected void onCancelledResult(String result) {
        super.onCancelled(result);
    }

    @Override
    protected void onCancelled(String result) {
        onCancelledResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    protected String clearCacheAndComputeSize(Boolean... args) {
        Context context = contextRef.get();
        // If the context was collected before the worker ran, the empty string becomes the result
        // shown.
        if (context == null) {
            return "";
        }
        File mvImage = new File(MvResourceUtils.getMvRootDir(VshowApplication.getInstance()), "image");
        File dirZip = new File(EventReporter.getInstance().getLogDir());
        File edit_material_an = new File(context.getCacheDir().getAbsolutePath() + File.separator + "cache_an");
        File media2 = new File(FileUtils2.getMediaCacheDir());
        File imageCache = new File(FileUtils2.cropDir);
        File mvRes = new File(StorageUtils.getSubDirPath(context, "mvres"));
        File imageBlurCache = new File(context.getCacheDir(), "image_cache_blur");
        long totalCacheSize = 0;
        VideoCacheController controller = VideoCacheController.getInstance();
        // Only an explicit true selects clearing. execute() with no arguments, as SettingsFragment
        // calls on view creation, falls through to measuring.
        if ((args != null) && (args.length > 0 && args[0])) {
            Glide.get(context).clearDiskCache();
            FileDownloadManager.getInstance().clearCache();
            controller.clearAllCaches(context);
            FileUtils2.deleteFiles(context.getCacheDir(), cacheFilter);
            FileUtils2.deleteFiles(dirZip, zipFilter);
            FileUtils2.deleteFiles(edit_material_an, null);
            FileUtils2.deleteFiles(media2, null);
            FileUtils2.deleteFiles(imageBlurCache,null);
            FileUtils2.deleteFiles(mvRes,null);
            FileUtils2.deleteFiles(mvImage, null);
            // Fills pendingList with the upload entries still outstanding, so its size decides
            // whether the crop directory may go.
            ArrayList<AfUploadVideoInfo> pendingList = new ArrayList();
            UploadVideoManager.getInstance().collectPendingUploads(pendingList);
            // keep the crop cache while uploads are pending
            if (pendingList.size() == 0) {
                FileUtils2.deleteFiles(imageCache, null);
            }
            // Returned without measuring again after the deletions.
            return "0B";
        } else {
            totalCacheSize += FileDownloadManager.getInstance().getCacheSize();
            totalCacheSize += controller.calculateCacheSize(context);
            totalCacheSize += GlideUtil.getDiskCacheSize(context);
            totalCacheSize += FileUtils2.sumFileLength(context.getCacheDir(), cacheFilter);
            totalCacheSize += FileUtils2.sumFileLength(dirZip, zipFilter);
            totalCacheSize += FileUtils2.sumFileLength(edit_material_an, null);
            totalCacheSize += FileUtils2.sumFileLength(media2, null);
            totalCacheSize += FileUtils2.sumFileLength(imageBlurCache, null);
            totalCacheSize += FileUtils2.sumFileLength(mvImage, null);
            // The crop directory is always counted here, even though clearing skips it while
            // uploads are pending. A measure after a clear can therefore show a nonzero size.
            totalCacheSize += FileUtils2.sumFileLength(imageCache, null);
            totalCacheSize += FileUtils2.sumFileLength(mvRes, null);
            return formatSize(totalCacheSize);
        }
    }

    /**
     * Divides by 1024 once per unit, truncating to a whole number each time, and stops at the
     * first unit below 1024. For example, 1536 becomes 1 after one division, giving "1KB".
     * 5,000,000 becomes 4882, then 4, giving "4MB". Negative totals are shown as "0B".
     */
    private String formatSize(long size) {
        if (size < 0) {
            size = 0;
        }
        String[] sizeUnits = {"B", "KB", "MB", "GB"};
        long value = size;
        DecimalFormat nf = new DecimalFormat("##0.#");
        for (String unit:sizeUnits) {
            if (value < 1024) {
                return nf.format(value) + unit;
            } else {
                value = (long) (value / 1024.0);
            }
        }
        return nf.format(value) + "GB";
    }

    /**
     * Accepts a file only when its entire name matches the pattern; the directory argument is not
     * used.
     */
    static class RegexFileFilter implements FilenameFilter {
        private final Pattern pattern;

        public RegexFileFilter(String regex) {
            pattern = Pattern.compile(regex);
        }

        @Override
        public boolean accept(File dir, String name) {
            return pattern.matcher(name).matches();
        }
    }
}
