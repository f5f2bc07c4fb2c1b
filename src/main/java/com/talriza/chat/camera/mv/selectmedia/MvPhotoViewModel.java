/*
 * Holds the gallery state for the photo picker and the selection events it publishes. loadMedia
 * creates one MediaLoader, posts load state 0 and starts loading. Each batch from the loader is
 * appended to mediaList and the whole list is posted again, and completion posts 1 if anything was
 * loaded or -1 if not. When defaultImagePath is set, a default entry is inserted once, ahead of
 * the first batch, and matching files are skipped from later batches. selectImage and
 * deselectImage push single items through separate LiveData on the main thread.
 */
package com.talriza.chat.camera.mv.selectmedia;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galviza.utils.JSONSupportImpl;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.viewmodel.BaseViewModel;
import com.talriza.chat.camera.recorder.common.media.MediaFileUtils;
import com.talriza.chat.camera.recorder.common.media.MediaLoader;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.util2.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MvPhotoViewModel extends BaseViewModel {
    private MediaLoader mediaRecorder;
    private String defaultImagePath;
    private final MutableLiveData<List<MediaInfo>> mediaListData;
    private final MutableLiveData<Integer> loadStateData;
    private final MutableLiveData<SelectableMedia> pickedImageData;
    private final MutableLiveData<SelectableMedia> cropImageData;
    private final MutableLiveData<SelectableMedia> previewImageData;
    private List<MediaInfo> mediaList;
    /**
     * Ensures the default entry is added once even when the loader delivers several batches.
     */
    private final AtomicBoolean defaultAdded;

    public MvPhotoViewModel() {
        mediaListData = new MutableLiveData<>();
        loadStateData = new MutableLiveData<>();
        pickedImageData = new MutableLiveData<>();
        cropImageData = new MutableLiveData<>();
        previewImageData = new MutableLiveData<>();
        mediaList = new ArrayList<>();
        defaultAdded = new AtomicBoolean(false);
    }

    public LiveData<List<MediaInfo>> getMediaList() {
        return mediaListData;
    }

    public MutableLiveData<SelectableMedia> getPickedImage() {
        return pickedImageData;
    }

    public MutableLiveData<SelectableMedia> getCropImage() {
        return cropImageData;
    }

    public MutableLiveData<SelectableMedia> getPreviewImage() {
        return previewImageData;
    }

    public LiveData<Integer> getLoadState() {
        return loadStateData;
    }

    /**
     * Later calls do nothing because the loader is kept, so the media type from the first call
     * stays in effect.
     */
    public void loadMedia(Context context, int mediaType) {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaLoader(context, new JSONSupportImpl());
            mediaRecorder.setMediaType(mediaType);
            mediaRecorder.setOnCompleteListener(() -> updateLoadState());
            mediaRecorder.setOnLoadListener(list -> onMediaLoaded(list));
            // Load states are 0 while loading, 1 when finished with items and -1 when finished
            // empty.
            loadStateData.postValue(0);
            mediaRecorder.load();
        }
    }

    private void updateLoadState() {
        loadStateData.postValue(mediaList != null && !mediaList.isEmpty() ? 1 : -1);
    }

    /**
     * A null batch is treated as empty, so the current list is still posted.
     */
    private void onMediaLoaded(List list) {
        if (list == null) {
            list = new ArrayList();
        }
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        //添加默认图床
        if (!TextUtils.isEmpty(defaultImagePath) && defaultAdded.compareAndSet(false, true)) {
            addDefaultImage();
        }
        //添加其他项目
        for (Object obj : list) {
            MediaInfo mi = (MediaInfo) obj;
            // Compares against the path as addDefaultImage may have rewritten it, so the default
            // file is not listed twice.
            if (mi != null && !TextUtils.equals(mi.filePath, defaultImagePath)) {
                mediaList.add(mi);
            }
        }
        // The same growing list instance is posted each time, so observers always see every batch
        // so far.
        mediaListData.postValue(mediaList);
    }

    public void selectImage(SelectableMedia info) {
        // Uses setValue, so callers must be on the main thread.
        pickedImageData.setValue(info);
    }

    public void deselectImage(SelectableMedia info) {
        // Deselection is published through the crop LiveData, not the picked one.
        cropImageData.setValue(info);
    }

    private void addDefaultImage() {
        if (defaultImagePath == null) {
            return;
        }

        // Supports content and file uris
        if (defaultImagePath.startsWith("content") || defaultImagePath.startsWith("file")) {
            Context context = VshowApplication.getInstance().getApplicationContext();
            Uri uri = Uri.parse(defaultImagePath);
            // The resolved path is tried first; if it is missing or unreadable, MediaFileUtils
            // supplies a file instead. If both fail, the entry keeps the original uri string.
            String filePath = CommonUtils.getFilePathFromUri(context, uri);
            File defaultFile = null;
            if (filePath != null) {
                defaultFile = new File(filePath);
            }

            if (defaultFile == null || !defaultFile.exists() || !defaultFile.canRead()) {
                defaultFile = MediaFileUtils.getFileFromUri(context, uri, true);
            }
            if (defaultFile != null && defaultFile.exists() && defaultFile.canRead()) {
                defaultImagePath = defaultFile.getAbsolutePath();
            }
        }

        MediaInfo info = new MediaInfo();
        info.filePath = defaultImagePath;
        info.isDefaultImage = true;
        mediaList.add(info);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The loader lives as long as this view model and is released with it.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
    }
}
