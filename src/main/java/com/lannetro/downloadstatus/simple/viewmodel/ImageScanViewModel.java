/*
 * Runs two asynchronous jobs through the service from StatusServiceLocator and feeds the results
 * into LiveData inherited from BaseViewModel. scanImages asks the service to scan directories and
 * hands the resulting list to updateImages, posting null to imageItems on error. copySelected
 * sends the current selection to copyFiles. When ids come back, it clears both the selection and
 * those ids, then reruns updateImages over the current image list so item states refresh.
 */
package com.lannetro.downloadstatus.simple.viewmodel;

import android.app.Application;

import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ImageScanViewModel extends BaseViewModel {

    public ImageScanViewModel(Application application) {
        super(application);
    }

    public void scanImages() {

        SingleObserver<List<ImageSelectInfo>> observer = new SingleObserver<List<ImageSelectInfo>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(List<ImageSelectInfo> imageSelectInfos) {
                onImages(imageSelectInfos);
            }

            private void onImages(List<ImageSelectInfo> imageSelectInfos) {
                ImageScanViewModel.this.updateImages(imageSelectInfos);
            }

            @Override
            public void onError(Throwable e) {
                imageItems.postValue(null);
            }
        };
        StatusServiceLocator.INSTANCE.getStatusWhatsAppService()
                .scanDirs(observer);
    }

    /**
     * Returns without calling the service when nothing is selected, so copyFiles never receives an
     * empty list.
     */
    public void copySelected() {
        List selected = getSelectedList();
        if (selected.isEmpty()) {
            return;
        }

        SingleObserver<List<Long>> observer = new SingleObserver<List<Long>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(List<Long> longs) {
                onSelected(longs);
            }

            private void onSelected(List<Long> models) {
                // setValue dispatches to observers immediately, so they see the copied ids before
                // the same list is cleared below; LiveData requires this call on the main thread.
                processedIds.setValue(models);

                selectedItems.getValue().clear();
                selectedItems.postValue(selectedItems.getValue());
                processedIds.getValue().clear();
                ImageScanViewModel.this.updateImages(imageItems.getValue());
            }

            @Override
            public void onError(Throwable e) {
                ImageScanViewModel.this.processedIds.postValue(new ArrayList<Long>());
            }
        };
        StatusServiceLocator.INSTANCE.getStatusWhatsAppService()
                .copyFiles(selected, observer);
    }
}
