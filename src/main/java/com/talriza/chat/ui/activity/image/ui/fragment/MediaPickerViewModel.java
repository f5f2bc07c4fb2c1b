/*
 * Holds the shared state of a media picker screen as LiveData that fragments observe and update
 * through setters, and loads device media through three MediaLoader instances (media types 1, 2
 * and 0) into three lists. Each toggle method creates its loader on first use, posts a loading
 * status and starts one load. The loader's batch listener appends to the matching list and posts
 * the whole list, and its completion listener posts 1 or -1 depending on whether that list has
 * entries. All three loaders share one status LiveData and one loadingFlag. When selectedPath is
 * non-empty, the first batch from any loader resolves it once and adds it as a default entry to
 * firstList, and each loader then skips media with that path.
 */
package com.talriza.chat.ui.activity.image.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galviza.utils.JSONSupportImpl;
import com.galviza.Clip;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.viewmodel.BaseViewModel;
import com.talriza.chat.camera.recorder.common.media.MediaFileUtils;
import com.talriza.chat.camera.recorder.common.media.MediaLoader;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.ui.activity.image.model.ImageItemPair;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaPickerViewModel extends BaseViewModel {
    private MutableLiveData<Integer> countLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> picCountLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> videoCountLiveData = new MutableLiveData<>();
    private MutableLiveData<ArrayList<Clip>> clipsLiveData = new MutableLiveData<>();
    private MutableLiveData<AfUploadVideoInfo> uploadInfoLiveData = new MutableLiveData<>();
    private MediaLoader firstRecorder;
    private MediaLoader secondRecorder;
    private MediaLoader thirdRecorder;
    private MutableLiveData<List<MediaInfo>> firstListLiveData = new MutableLiveData<>();
    private MutableLiveData<List<MediaInfo>> secondListLiveData = new MutableLiveData<>();
    private MutableLiveData<List<MediaInfo>> thirdListLiveData = new MutableLiveData<>();
    private MutableLiveData<MediaInfo> mediaInfoLiveData = new MutableLiveData<>();
    private MutableLiveData<SelectableMedia> itemLiveData = new MutableLiveData<>();
    /**
     * Gate shared by all three toggles: compareAndSet lets one load start, and it is cleared only
     * when a loader is first created or in onCleared. A repeated toggle with flag true on a loader
     * that already started does not reload.
     */
    private AtomicBoolean loadingFlag = new AtomicBoolean(false);
    private MutableLiveData<Boolean> enabledLiveData = new MutableLiveData<>();
    /**
     * Path or URI string of the media shown as the default entry; resolveSelectedFile may rewrite
     * it to an absolute file path, and all three append methods skip loaded media whose filePath
     * equals it.
     */
    private String selectedPath;

    private MutableLiveData<SelectableMedia> firstItemLiveData = new MutableLiveData<>();
    private MutableLiveData<SelectableMedia> secondItemLiveData = new MutableLiveData<>();
    private MutableLiveData<SelectableMedia> thirdItemLiveData = new MutableLiveData<>();
    private MutableLiveData<SelectableMedia> fourthItemLiveData = new MutableLiveData<>();
    private MutableLiveData<MediaInfo> selectedMediaLiveData = new MutableLiveData<>();
    private MutableLiveData<ImageItemPair> viewHolderLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> booleanLiveData = new MutableLiveData<>();
    /**
     * Status shared by all three loaders: 0 while loading, 1 when the loaded list has entries, -1
     * when it is empty, -2 when a toggle was called with flag false.
     */
    private MutableLiveData<Integer> statusLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> progressLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> secondStatusLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> thirdStatusLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> positionLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> flagLiveData = new MutableLiveData<>();

    /**
     * Accumulating lists: each batch is appended and the same list instance is posted again, so
     * observers receive the growing list itself.
     */
    private List<MediaInfo> firstList = new ArrayList<>();
    private List<MediaInfo> secondList = new ArrayList<>();
    private List<MediaInfo> thirdList = new ArrayList<>();
    /**
     * Makes resolveSelectedFile run at most once across all three append methods, on the first
     * batch that arrives while selectedPath is non-empty.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Null becomes an empty list, so observers of getClips never get null from this method;
     * postValue allows calls off the main thread.
     */
    public void setClips(ArrayList<Clip> clips) {
        if (clips == null) {
            clips = new ArrayList<>();
        }
        clipsLiveData.postValue(clips);
    }

    /**
     * Uses setValue, so it must be called on the main thread, and getValue returns the new value
     * at once, unlike the postValue setters.
     */
    public void setUploadInfo(AfUploadVideoInfo uploadInfo) {
        uploadInfoLiveData.setValue(uploadInfo);
    }

    public MutableLiveData<Integer> getCount() {
        return countLiveData;
    }

    public MutableLiveData<MediaInfo> getMediaInfo() {
        return mediaInfoLiveData;
    }

    public MutableLiveData<AfUploadVideoInfo> getUploadInfo() {
        return uploadInfoLiveData;
    }

    public MutableLiveData<Boolean> getEnabled() {
        return enabledLiveData;
    }

    public void setEnabled(boolean enabled) {
        enabledLiveData.postValue(enabled);
    }

    public MutableLiveData<SelectableMedia> getItem() {
        return itemLiveData;
    }

    public MutableLiveData<Integer> getPosition() {
        return positionLiveData;
    }

    public LiveData<ArrayList<Clip>> getClips() {
        return clipsLiveData;
    }

    public LiveData<Integer> getProgress() {
        return progressLiveData;
    }

    public LiveData<Integer> getSecondStatus() {
        return secondStatusLiveData;
    }

    public LiveData<Integer> getThirdStatus() {
        return thirdStatusLiveData;
    }

    public LiveData<List<MediaInfo>> getFirstList() {
        return firstListLiveData;
    }

    public LiveData<List<MediaInfo>> getSecondList() {
        return secondListLiveData;
    }

    public LiveData<List<MediaInfo>> getThirdList() {
        return thirdListLiveData;
    }

    public LiveData<SelectableMedia> getFirstItem() {
        return firstItemLiveData;
    }

    public LiveData<SelectableMedia> getSecondItem() {
        return secondItemLiveData;
    }

    public LiveData<MediaInfo> getSelectedMedia() {
        return selectedMediaLiveData;
    }

    public LiveData<SelectableMedia> getFourthItem() {
        return fourthItemLiveData;
    }

    public LiveData<Boolean> getBooleanState() {
        return booleanLiveData;
    }

    public LiveData<Boolean> getFlag() {
        return flagLiveData;
    }

    /** Number of picked photos, for the upload statistics. */
    public LiveData<Integer> getPicCount() {
        return picCountLiveData;
    }

    /** Number of picked videos, for the upload statistics. */
    public LiveData<Integer> getVideoCount() {
        return videoCountLiveData;
    }

    public LiveData<Integer> getStatus() {
        return statusLiveData;
    }

    public LiveData<ImageItemPair> getViewHolder() {
        return viewHolderLiveData;
    }

    /**
     * Creates the type 1 loader on the first call with flag true and wires its completion and
     * batch listeners, then starts one load. With flag false it only posts -2 and does not stop a
     * load already running.
     */
    public void toggleFirstRecorder(Context context, boolean flag) {
        if (firstRecorder == null && flag) {
            // Clearing the shared gate lets a newly created loader start even when another loader
            // already took the gate.
            loadingFlag.set(false);
            firstRecorder = new MediaLoader(context, new JSONSupportImpl());
            firstRecorder.setMediaType(1);
            firstRecorder.setOnCompleteListener(() -> updateFirstStatus());
            firstRecorder.setOnLoadListener(list -> appendFirstList(list));
        }
        if (!flag) {
            statusLiveData.postValue(-2);
        } else if (loadingFlag.compareAndSet(false, true)) {
            statusLiveData.postValue(0);
            firstRecorder.load();
        }
    }

    /**
     * Completion callback; because statusLiveData is shared, this result overwrites whatever
     * status another loader posted last.
     */
    private void updateFirstStatus() {
        statusLiveData.postValue(firstList != null && !firstList.isEmpty() ? 1 : -1);
    }

    /**
     * Appends one loaded batch to firstList, dropping null entries and the default path, then
     * posts the list.
     */
    private void appendFirstList(List<MediaInfo> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (firstList == null) {
            firstList = new ArrayList<>();
        }
        // Resolution runs before the loop, so the loop compares against the resolved path and the
        // default entry is added ahead of this batch's items.
        if (!TextUtils.isEmpty(selectedPath) && initialized.compareAndSet(false, true)) {
            resolveSelectedFile();
        }
        for (MediaInfo mediaInfo : list) {
            if (mediaInfo == null) {
                continue;
            }
            // Skips the entry matching the default path so it is not listed twice;
            // TextUtils.equals treats two nulls as equal, so while selectedPath is null, entries
            // with a null filePath are skipped too.
            if (TextUtils.equals(mediaInfo.filePath, selectedPath)) {
                continue;
            }
            firstList.add(mediaInfo);
        }
        // Every batch triggers a post, even an empty one; several posts made before the main
        // thread runs are delivered as the latest value only.
        firstListLiveData.postValue(firstList);
    }

    /**
     * Same flow as toggleFirstRecorder for the type 2 loader feeding secondList, sharing the gate
     * and status with the other two loaders.
     */
    public void toggleSecondRecorder(Context context, boolean flag) {
        if (secondRecorder == null && flag) {
            loadingFlag.set(false);
            secondRecorder = new MediaLoader(context, new JSONSupportImpl());
            secondRecorder.setMediaType(2);
            secondRecorder.setOnCompleteListener(() -> updateSecondStatus());
            secondRecorder.setOnLoadListener(list -> appendSecondList(list));
        }
        if (!flag) {
            statusLiveData.postValue(-2);
        } else if (loadingFlag.compareAndSet(false, true)) {
            statusLiveData.postValue(0);
            secondRecorder.load();
        }
    }

    private void updateSecondStatus() {
        statusLiveData.postValue(secondList != null && !secondList.isEmpty() ? 1 : -1);
    }

    /**
     * Same filtering as appendFirstList; a default entry created by resolution here still goes
     * into firstList, not secondList.
     */
    private void appendSecondList(List<MediaInfo> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (secondList == null) {
            secondList = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(selectedPath) && initialized.compareAndSet(false, true)) {
            resolveSelectedFile();
        }
        for (MediaInfo mediaInfo : list) {
            if (mediaInfo == null) {
                continue;
            }
            if (TextUtils.equals(mediaInfo.filePath, selectedPath)) {
                continue;
            }
            secondList.add(mediaInfo);
        }
        secondListLiveData.postValue(secondList);
    }

    /**
     * Type 0 loader feeding thirdList, under the same gate and status rules.
     */
    public void toggleThirdRecorder(Context context, boolean flag) {
        if (thirdRecorder == null && flag) {
            loadingFlag.set(false);
            thirdRecorder = new MediaLoader(context, new JSONSupportImpl());
            thirdRecorder.setMediaType(0);
            thirdRecorder.setOnCompleteListener(() -> updateThirdStatus());
            thirdRecorder.setOnLoadListener(list -> appendThirdList(list));
        }
        if (!flag) {
            statusLiveData.postValue(-2);
        } else if (loadingFlag.compareAndSet(false, true)) {
            statusLiveData.postValue(0);
            thirdRecorder.load();
        }
    }

    private void updateThirdStatus() {
        statusLiveData.postValue(thirdList != null && !thirdList.isEmpty() ? 1 : -1);
    }

    /**
     * Same filtering as appendFirstList; a default entry created by resolution here still goes
     * into firstList.
     */
    private void appendThirdList(List<MediaInfo> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (thirdList == null) {
            thirdList = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(selectedPath) && initialized.compareAndSet(false, true)) {
            resolveSelectedFile();
        }
        for (MediaInfo mediaInfo : list) {
            if (mediaInfo == null) {
                continue;
            }
            if (TextUtils.equals(mediaInfo.filePath, selectedPath)) {
                continue;
            }
            thirdList.add(mediaInfo);
        }
        thirdListLiveData.postValue(thirdList);
    }

    /**
     * True once a status has been delivered and the latest is not -2; getValue does not see a
     * postValue until the main thread processes it, so a status just posted may not count yet.
     */
    public boolean hasValidStatus() {
        Integer status = statusLiveData.getValue();
        return status != null && status != -2;
    }

    // 处理初始化图片的路径
    private void resolveSelectedFile() {
        // With no path, no default entry is added.
        if (selectedPath == null) {
            return;
        }
        // Only URI-style strings are resolved; any other string is used as a file path as is. The
        // path from CommonUtils is tried first and MediaFileUtils.getFileFromUri is the fallback;
        // if neither gives an existing readable file, selectedPath keeps the URI string.
        if (selectedPath.startsWith("content") || selectedPath.startsWith("file")) {
            Uri uri = Uri.parse(selectedPath);
            String realPath = CommonUtils.getFilePathFromUri(VshowApplication.getInstance().getApplicationContext(), uri);
            File file = null;
            if (realPath != null) {
                file = new File(realPath);
            }
            if (file != null && file.exists() && file.canRead()) {
                selectedPath = file.getAbsolutePath();
            } else {
                file = MediaFileUtils.getFileFromUri(VshowApplication.getInstance().getApplicationContext(), uri, true);
                if (file != null && file.exists() && file.canRead()) {
                    selectedPath = file.getAbsolutePath();
                }
            }
        }
        // The default entry is flagged isDefaultImage and appended to firstList whichever append
        // method triggered resolution.
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.filePath = selectedPath;
        mediaInfo.isDefaultImage = true;
        firstList.add(mediaInfo);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases each loader that was created; loaders never created stay null and are skipped.
        MediaLoader loader = firstRecorder;
        if (loader != null) {
            loader.release();
        }
        if (secondRecorder != null) {
            secondRecorder.release();
        }
        if (thirdRecorder != null) {
            thirdRecorder.release();
        }
        // Clearing the gate leaves no load marked as started.
        loadingFlag.set(false);
    }

    /**
     * Wraps the view and its item in one ImageItemPair so observers receive both in a single
     * emission.
     */
    public void bindItemView(ImageView image, SelectableMedia mediaInfo) {
        viewHolderLiveData.postValue(new ImageItemPair(image, mediaInfo));
    }

    public void setFirstItem(SelectableMedia mediaInfo) {
        firstItemLiveData.postValue(mediaInfo);
    }

    public void setSecondItem(SelectableMedia mediaInfo) {
        secondItemLiveData.postValue(mediaInfo);
    }

    public void setMedia(MediaInfo mediaInfo) {
        selectedMediaLiveData.postValue(mediaInfo);
    }

    public void setProgress(int progress) {
        progressLiveData.postValue(progress);
    }

    public void setSecondStatus(int status) {
        secondStatusLiveData.postValue(status);
    }

    public void setThirdStatus(int status) {
        thirdStatusLiveData.postValue(status);
    }

    public void setFlagTrue() {
        booleanLiveData.postValue(true);
    }

    public void setFlag(boolean flag) {
        flagLiveData.postValue(flag);
    }

    /**
     * setPosition, setMediaInfo and setItem go through the inherited setValues helper instead of
     * posting directly.
     */
    public void setPosition(int position) {
        setValues(position, positionLiveData);
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        setValues(mediaInfo, mediaInfoLiveData);
    }

    public void setItem(SelectableMedia selectableMedia) {
        setValues(selectableMedia, itemLiveData);
    }

    /**
     * Uses setValue, so it must run on the main thread, unlike most setters here.
     */
    public void setCount(int count) {
        countLiveData.setValue(count);
    }

}
