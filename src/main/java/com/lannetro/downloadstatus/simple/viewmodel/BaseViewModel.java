package com.lannetro.downloadstatus.simple.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Media grid with a multiple selection: the listed images, the selected ones keyed by source path
 * (in the order they were picked), the position of the last changed item and the ids of the
 * rows saved by the last download.
 */
public class BaseViewModel extends AndroidViewModel {
    protected final MutableLiveData<List<ImageSelectInfo>> imageItems = new MutableLiveData<>();
    protected final MutableLiveData<LinkedHashMap<String, ImageSelectInfo>> selectedItems =
            new MutableLiveData<>(new LinkedHashMap<String, ImageSelectInfo>());
    protected final MutableLiveData<Integer> changedPosition = new MutableLiveData<>();
    protected final MutableLiveData<List<Long>> processedIds = new MutableLiveData<>(new ArrayList<Long>());
    protected final MutableLiveData<ImageSelectInfo> itemClick = new MutableLiveData<>();

    public BaseViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<List<ImageSelectInfo>> getMediaListLiveData() {
        return imageItems;
    }

    public MutableLiveData<LinkedHashMap<String, ImageSelectInfo>> getSelectMapLiveData() {
        return selectedItems;
    }

    public MutableLiveData<Integer> getPositionLiveData() {
        return changedPosition;
    }

    public MutableLiveData<List<Long>> getDownloadResultLiveData() {
        return processedIds;
    }

    /**
     * The item last tapped outside its select toggle.
     */
    public MutableLiveData<ImageSelectInfo> getItemClick() {
        return itemClick;
    }

    /**
     * Posts a new image list; items still selected keep their selected mark.
     */
    public void updateImages(List<ImageSelectInfo> images) {
        LinkedHashMap<String, ImageSelectInfo> selected = selectedMap();
        if (images != null) {
            for (ImageSelectInfo info : images) {
                if (info != null) {
                    info.selected = selected.containsKey(keyOf(info));
                }
            }
        }
        imageItems.postValue(images);
    }

    /**
     * The images as currently listed, never null.
     */
    public List<ImageSelectInfo> getSelectInfoList() {
        List<ImageSelectInfo> images = imageItems.getValue();
        return images != null ? images : new ArrayList<ImageSelectInfo>();
    }

    public ArrayList<ImageSelectInfo> getSelectedList() {
        return new ArrayList<>(selectedMap().values());
    }

    public Set<String> getSelectedKeys() {
        return selectedMap().keySet();
    }

    /**
     * A tap on the item itself is reported through getItemClick.
     */
    public void onItemClick(int position, ImageSelectInfo info) {
        itemClick.postValue(info);
    }

    /**
     * Selects or unselects the item and reports the new selection and the changed position.
     */
    public void onSelectClick(int position, ImageSelectInfo info) {
        LinkedHashMap<String, ImageSelectInfo> selected = selectedMap();
        String key = keyOf(info);
        if (selected.containsKey(key)) {
            selected.remove(key);
            info.selected = false;
        } else {
            selected.put(key, info);
            info.selected = true;
            info.haveSelected = true;
            info.selectedTime = System.currentTimeMillis();
        }
        selectedItems.postValue(selected);
        changedPosition.postValue(position);
    }

    private LinkedHashMap<String, ImageSelectInfo> selectedMap() {
        LinkedHashMap<String, ImageSelectInfo> selected = selectedItems.getValue();
        if (selected == null) {
            selected = new LinkedHashMap<>();
            selectedItems.setValue(selected);
        }
        return selected;
    }

    private static String keyOf(ImageSelectInfo info) {
        StatusHistory media = info.getMediaInfo();
        return media != null ? String.valueOf(media.getSourcePath()) : String.valueOf(info.itemPosition);
    }
}
