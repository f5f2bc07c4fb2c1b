/*
 * Holds the state of a selectable media grid as LiveData for screens to observe: the list, the
 * selection, the last toggled position, tapped items and download results. The selection is keyed
 * by list position, not by item, so updateImages and onSelectClick must use the same indices as
 * the adapter. Most updates go through postValue, so they can be called off the main thread and
 * reach observers later.
 */
package com.lannetro.downloadstatus.simple.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Media grid with a multiple selection: the listed images, the selected ones keyed by their
 * position in the list (the TreeMap the selection observers read), the position of the last
 * changed item and the ids of the rows saved by the last download.
 */
public class BaseViewModel extends AndroidViewModel {
    protected final MutableLiveData<List<ImageSelectInfo>> imageItems = new MutableLiveData<>();
    /**
     * Starts with an empty map, so observers and selectedMap have a map before anything is
     * selected.
     */
    protected final MutableLiveData<TreeMap<Integer, ImageSelectInfo>> selectedItems =
            new MutableLiveData<>(new TreeMap<Integer, ImageSelectInfo>());
    protected final MutableLiveData<Integer> changedPosition = new MutableLiveData<>();
    // No value until a download ends, as its observers take any value for a download's result; the
    // view models clear the last result after posting one, which reads as empty before the first.
    protected final MutableLiveData<List<Long>> processedIds = new MutableLiveData<List<Long>>() {
        @Override
        public List<Long> getValue() {
            // Also covers a posted null: getValue hands back a new empty list each time instead of
            // null, so callers need no null check.
            List<Long> ids = super.getValue();
            return ids != null ? ids : new ArrayList<Long>();
        }
    };
    protected final MutableLiveData<ImageSelectInfo> itemClick = new MutableLiveData<>();

    public BaseViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<List<ImageSelectInfo>> getMediaListLiveData() {
        return imageItems;
    }

    public MutableLiveData<TreeMap<Integer, ImageSelectInfo>> getSelectMapLiveData() {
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
        // Marks go by index: if position 2 was selected, whatever item now sits at index 2 shows
        // as selected, and selected positions beyond the new list's end stay in the map.
        TreeMap<Integer, ImageSelectInfo> selected = selectedMap();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                ImageSelectInfo info = images.get(i);
                if (info != null) {
                    info.selected = selected.containsKey(i);
                }
            }
        }
        // postValue delivers on the main thread later, so getSelectInfoList can still return the
        // previous list right after this call.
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
        // A copy in ascending position order, because the TreeMap keeps its keys sorted.
        return new ArrayList<>(selectedMap().values());
    }

    public Set<Integer> getSelectedKeys() {
        // The map's live key view, not a copy, so it changes with later selections.
        return selectedMap().keySet();
    }

    /**
     * A tap on the item itself is reported through getItemClick.
     */
    public void onItemClick(int position, ImageSelectInfo info) {
        // The position is not used; only the item is reported.
        itemClick.postValue(info);
    }

    /**
     * Selects or unselects the item and reports the new selection and the changed position.
     */
    public void onSelectClick(int position, ImageSelectInfo info) {
        // info must not be null; the same map object is changed in place and then posted again.
        TreeMap<Integer, ImageSelectInfo> selected = selectedMap();
        Integer key = position;
        if (selected.containsKey(key)) {
            selected.remove(key);
            info.selected = false;
            info.haveSelected = false;
        } else {
            selected.put(key, info);
            info.selected = true;
            info.haveSelected = true;
            // Stamped only when selecting; unselecting leaves the old time on the item.
            info.selectedTime = System.currentTimeMillis();
        }
        selectedItems.postValue(selected);
        changedPosition.postValue(position);
    }

    private TreeMap<Integer, ImageSelectInfo> selectedMap() {
        TreeMap<Integer, ImageSelectInfo> selected = selectedItems.getValue();
        // Replaces a map that was set to null, so callers always work on the stored map.
        if (selected == null) {
            selected = new TreeMap<>();
            selectedItems.setValue(selected);
        }
        return selected;
    }
}
