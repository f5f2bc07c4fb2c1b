/*
 * Scans the WhatsApp status folders on external storage and turns each picture or video into a
 * StatusHistory through createByFilePath, wrapped as an ImageSelectInfo. Copying then writes the
 * chosen files and inserts their records. scan and copy share the DAO and are linked by
 * selectDisable: scan sets it for records already stored, and copy skips those and sets it after
 * each success. init must run first, because dao() and the copy use the stored context. The
 * Observable variants switch no threads, while scanDirs and copyFiles work on io and deliver on
 * the main thread.
 */
package com.lannetro.downloadstatus.simple.download.protocol.friends;

import android.content.Context;
import android.os.Environment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;
import com.lannetro.downloadstatus.simple.dao.IStatusHistoryDao;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.download.protocol.IStatusWhatsAppService;
import com.lannetro.downloadstatus.simple.room.AppDatabaseHolder;
import com.lannetro.downloadstatus.simple.util.FileTypeUtils;
import com.talriza.chat.base.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

/**
 * WhatsApp statuses on the device: the pictures and videos in WhatsApp's .Statuses folders,
 * newest first; saving copies them to Download/vstatus/&lt;yyyyMMdd&gt;/Whatsapp/ and records them as
 * downloads (source type 1). Items already saved are marked selectDisable.
 */
@Route(path = "/status/whatsapp_service")
public final class StatusWhatsAppServiceImpl implements IStatusWhatsAppService {
    /**
     * Both paths are scanned relative to the external storage root, and a folder that is missing
     * is skipped.
     */
    private static final String[] STATUS_DIRS = {
            "/WhatsApp/Media/.Statuses/",
            "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/"
    };
    /**
     * Starts at 0 and gives each new subscriber the latest value. This class only hands it out and
     * pushes no values itself.
     */
    private final BehaviorSubject<Integer> statusCount = BehaviorSubject.createDefault(0);
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Observable<Integer> scanFileCountObservable() {
        // Lists and counts the files again on each subscription, on the subscriber's thread.
        return Observable.fromCallable(this::fetchFileCount);
    }

    @Override
    public int fetchFileCount() {
        // Runs the full folder listing and sort on the calling thread, so it blocks until the disk
        // scan ends.
        return listStatusFiles().size();
    }

    @Override
    public Observable<List<ImageSelectInfo>> scanDirsObservable() {
        return Observable.fromCallable(this::scan);
    }

    @Override
    public void scanDirs(SingleObserver<List<ImageSelectInfo>> observer) {
        // The scan runs on io, and the observer gets the list, or the IOException, on the main
        // thread.
        Single.fromCallable(this::scan)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void copyFiles(final List<? extends ImageSelectInfo> selected, SingleObserver<List<Long>> observer) {
        // selected is read later on io, and the same ImageSelectInfo objects get selectDisable
        // set, so after the observer fires the caller can see which ones were saved.
        Single.fromCallable(() -> copy(selected))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public BehaviorSubject<Integer> newWhatsAppStatusCountBehaviorSubject() {
        return statusCount;
    }

    private List<ImageSelectInfo> scan() throws IOException {
        IStatusHistoryDao dao = dao();
        List<ImageSelectInfo> result = new ArrayList<>();
        for (File file : listStatusFiles()) {
            // selectDisable below depends on the id that createByFilePath sets. A null id always
            // leaves the item selectable.
            StatusHistory history = StatusHistory.Companion.createByFilePath(file.getAbsolutePath(), 1);
            // The position is result.size() before adding, so items are numbered 0, 1, 2 in
            // newest-first order.
            ImageSelectInfo info = new ImageSelectInfo(history, result.size());
            // Items already saved are marked so that copy skips them, and a null id never counts
            // as saved.
            info.selectDisable = history.getId() != null && dao.queryCountById(history.getId()) > 0;
            result.add(info);
        }
        return result;
    }

    /**
     * Copies each selected status to its download path and records it; returns the ids of the
     * saved records.
     */
    private List<Long> copy(List<? extends ImageSelectInfo> selected) {
        // One DAO serves the whole batch. Each success is inserted as soon as its file is written,
        // so a later failure in the list does not undo earlier records.
        IStatusHistoryDao dao = dao();
        List<Long> ids = new ArrayList<>();
        for (ImageSelectInfo info : selected) {
            StatusHistory history = info.getMediaInfo();
            // Also skips a repeat within the same list: if one info appears twice, the first
            // success sets selectDisable and the second is passed over.
            if (history == null || info.selectDisable) {
                continue;
            }
            // The target path comes from the record itself; copy does not compute it.
            File dest = new File(history.getLocalPath());
            File parent = dest.getParentFile();
            // Creates the missing day and app folders before the copy writes into them.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The copy and the media insert both happen in this one call, and only its boolean
            // decides whether the record is stored.
            boolean copied = FileUtils2.copyAndInsertMedia(context, new File(history.getSourcePath()), dest,
                    System.currentTimeMillis(), history.getWidth(), history.getHeight(), history.getDuration(),
                    history.getMediaType());
            if (copied) {
                // Marked 3 before the insert, so the stored row counts as a finished download.
                history.setDownloadStatus(3);
                // ids hold only successful inserts: for five selected items with one skipped and
                // one failed, three ids come back.
                ids.add(dao.insertSyn(history));
                // Set after success, so a later copyFiles call with the same objects skips this
                // item.
                info.selectDisable = true;
            } else {
                // The record is not stored and selectDisable stays false, so the user can choose
                // the item again.
                dest.delete();   // what a failed copy left
            }
        }
        return ids;
    }

    private static List<File> listStatusFiles() {
        List<File> files = new ArrayList<>();
        // Both status folders are looked up under this root.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (String dir : STATUS_DIRS) {
            File[] found = new File(root + dir).listFiles();
            // listFiles returns null when the folder is missing or cannot be read, and such a
            // folder adds nothing.
            if (found == null) {
                continue;
            }
            for (File file : found) {
                // The type is judged from the file name alone, not from the file's content.
                String mime = FileTypeUtils.getMimeTypeFromPath(file.getName());
                if (file.isFile() && (mime.startsWith("image/") || mime.startsWith("video/"))) {
                    files.add(file);
                }
            }
        }
        File[] sorted = files.toArray(new File[0]);
        // Sorts newest first by modification time, so files changed at 300 and 100 come out as
        // 300, 100. Long.compare with b before a gives the descending order without the overflow a
        // subtraction could cause.
        Arrays.sort(sorted, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // Arrays.asList is fixed-size, so callers can read the list but cannot add or remove
        // entries.
        return Arrays.asList(sorted);
    }

    private IStatusHistoryDao dao() {
        // There is no context fallback here, so init must set the context before any scan or copy.
        return AppDatabaseHolder.Companion.getInstance().getDatabase(context).statusHistoryDao();
    }
}
