/*
 * Fetches stories and media through the service from StatusServiceLocator and publishes the
 * results via LiveData. loadStories and loadFullDetail check connectivity first. When offline,
 * they show a toast and push a LoadEmptyException straight into the matching shared observer
 * without making a request. Otherwise they subscribe that observer on the io scheduler with
 * main-thread delivery. storyObserver posts friend trays into trays, imageObserver passes media
 * lists to updateImages from BaseViewModel, and downloadSelected clears the selection once
 * downloaded ids return. The JsonObject observer parses a post response into StatusHistory records
 * and only logs them.
 */
package com.lannetro.downloadstatus.simple.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lannetro.download.util.DownloadPaths;
import com.lannetro.status.R;
import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;
import com.lannetro.downloadstatus.simple.bean.ins.Edge;
import com.lannetro.downloadstatus.simple.bean.ins.EdgeSidecarToChildren;
import com.lannetro.downloadstatus.simple.bean.ins.ResponseModel;
import com.lannetro.downloadstatus.simple.bean.ins.StoryModel;
import com.lannetro.downloadstatus.simple.bean.ins.TrayModel;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.dao.StatusMediaType;
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator;
import com.lannetro.downloadstatus.simple.download.protocol.IStatusInsService;
import com.lannetro.downloadstatus.simple.exception.LoadEmptyException;
import com.lannetro.downloadstatus.simple.remote.InstagramHtmlParser;
import com.lannetro.downloadstatus.simple.remote.InstagramParser;
import com.lannetro.downloadstatus.simple.util.AppLogger;
import com.lannetro.downloadstatus.simple.util.FileTypeUtils;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.util.ToastHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StatusInstagramViewModel extends BaseViewModel {

    /**
     * Friend trays from loadStories; this becomes an empty list after any failure, including being
     * offline.
     */
    private MutableLiveData<List<TrayModel>> trays = new MutableLiveData<>();

    /**
     * A single instance is shared by every loadStories call; onError posts an empty list, whereas
     * imageObserver posts null.
     */
    private Observer<StoryModel> storyObserver = new Observer<StoryModel>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(StoryModel storyModel) {
            handleStory(storyModel);
        }

        private void handleStory(StoryModel storyModel) {
            getTrays().postValue(storyModel.getFriends());
        }

        @Override
        public void onError(Throwable throwable) {
            getTrays().postValue(new ArrayList<TrayModel>());
        }

        @Override
        public void onComplete() {

        }
    };

    public MutableLiveData<List<TrayModel>> getTrays() {
        return trays;
    }


    /**
     * Shared by loadFullDetail and loadFiles, so both write into the same image list through
     * updateImages; errors post null to imageItems.
     */
    private Observer<List<ImageSelectInfo>> imageObserver = new Observer<List<ImageSelectInfo>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(List<ImageSelectInfo> models) {
            handleImages(models);
        }

        private void handleImages(List<ImageSelectInfo> models) {
            StatusInstagramViewModel.this.updateImages(models);
        }

        @Override
        public void onError(Throwable throwable) {
            imageItems.postValue(null);
        }

        @Override
        public void onComplete() {

        }
    };

    // Parses a post response and logs a history entry for each media item it contains.
    private Observer<JsonObject> instagramObserver = new Observer<JsonObject>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(JsonObject jsonObject) {
            handleResponse(jsonObject);
        }

        private void handleResponse(JsonObject jsonObject) {
            try {
                // Logs the whole raw response at error level before any parsing.
                Log.e("onNext: ", jsonObject.toString());
                Gson gson = new Gson();
                // The TypeToken supplies the target Type to Gson; the JsonObject is serialized to
                // a string and then parsed again into ResponseModel.
                Type type = new TypeToken<ResponseModel>() {
                }.getType();
                ResponseModel resourcesBeans = gson.fromJson(jsonObject.toString(), type);
                // When the media has no sidecar children, the else branch treats the top-level
                // media as the only item; otherwise each edge yields one record.
                EdgeSidecarToChildren edgeSidecarToChildren =
                        resourcesBeans.getGraphql().getShortcode_media().getEdge_sidecar_to_children();

                if (edgeSidecarToChildren != null) {
                    List<Edge> edges = edgeSidecarToChildren.getEdges();
                    for (int i = 0; i < edges.size(); i++) {
                        if (edges.get(i).getNode().isVideo()) {
                            String videoUrl = edges.get(i).getNode().getVideoUrl();
                            // Video edges use the video URL as the source and the last display
                            // resource as the icon, while image edges use that last resource as
                            // the source itself.
                            StatusHistory history = this.buildHistory(videoUrl);
                            history.setSourcePath(videoUrl);
                            // The last display resource is chosen by size minus one, so with three
                            // resources index 2 is used; an empty resource list throws, and the
                            // catch below handles it.
                            history.setIconPath(edges.get(i).getNode().getDisplayResources().get(edges.get(i).getNode().getDisplayResources().size() - 1).getSrc());
                            AppLogger.log("StatusInstagramViewModel", history.toString());
                        } else {
                            AppLogger.log("StatusInstagramViewModel", this.buildHistory(
                                    edges.get(i).getNode().getDisplayResources().get(edges.get(i).getNode().getDisplayResources().size() - 1).getSrc()).toString());
                        }
                    }
                } else {
                    if (resourcesBeans.getGraphql().getShortcode_media().isIs_video()) {
                        AppLogger.log("StatusInstagramViewModel", this.buildHistory(
                                resourcesBeans.getGraphql().getShortcode_media().getVideo_url()).toString());
                    } else {
                        AppLogger.log("StatusInstagramViewModel", this.buildHistory(resourcesBeans
                                .getGraphql().getShortcode_media().getDisplay_resources().get(
                                        resourcesBeans.getGraphql().getShortcode_media().getDisplay_resources().size() - 1
                                ).getSrc()).toString());
                    }
                }
            } catch (Exception e) {
                // Any parse or navigation failure, such as a missing graphql node, ends up here
                // and is only logged; nothing is posted.
                AppLogger.logError("StatusInstagramViewModel", e.getMessage(), e);
            }
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onComplete() {

        }

        // Builds a record for one media URL. The local path combines today's date code, a fixed
        // folder segment and the file name taken from the URL. The MD5 stored is computed from
        // that path string, not from any file content. Source type and download status are set to
        // fixed codes.
        private StatusHistory buildHistory(String videoUrl) {

            StatusHistory status = new StatusHistory();

            int ctime = DownloadPaths.INSTANCE.todayDateCode();

            status.setCTime(ctime);

            String suffix = FileTypeUtils.getFileName(videoUrl);
            String local = DownloadPaths.INSTANCE.buildPath(
                    ctime,
                    "/Instagram/", suffix);
            status.setMd5(FileUtils2.md5String(local));
            status.setSourcePath(videoUrl);
            status.setLocalPath(local);
            status.setSourceType(2);

            // The mime type comes from the URL's extension, and the media type is derived from
            // that mime type, so both depend only on the URL text.
            String mimeType = FileTypeUtils.getMimeType(FileTypeUtils.getExtension(videoUrl));
            status.setMimeType(mimeType);
            status.setMediaType(StatusMediaType.Companion.fromMimeType(mimeType));

            status.setDownloadStatus(0);

            return status;
        }
    };

    /**
     * Resolved once in the constructor; loadStories, loadFullDetail and loadFiles skip their
     * request when it is null.
     */
    private IStatusInsService service;

    public StatusInstagramViewModel(Application application) {
        super(application);
        service = StatusServiceLocator.INSTANCE.getStatusInsService();
    }

    /**
     * True when either parser singleton accepts the text.
     */
    public boolean isValidUrl(String content) {
        return InstagramHtmlParser.getInstance().matchesUrl(content) ||
                InstagramParser.getInstance().matchesUrl(content);
    }


    public void loadStories() {
        try {

            if (!NetworkUtils.isNetworkAvailable(getApplication())) {
                ToastHelper.getInstance().show(getApplication(), R.string.no_internet);
                // Routes a LoadEmptyException through storyObserver so trays becomes an empty list
                // without any network call.
                storyObserver.onError(new LoadEmptyException());
                return;
            }

            if (service != null) {
                // Cookies are read on the calling thread before the chain is built; only the
                // subscription to the friends stream moves to io.
                String cookies = service.loadCookies();
                service.loadFriends(cookies)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(storyObserver);
            }

        } catch (Exception e) {
            // Only exceptions thrown while building or subscribing the chain land here; stream
            // errors go to storyObserver.onError.
            AppLogger.logError("StatusInstagramViewModel", e.getMessage(), e);
        }
    }


    public void loadFullDetail(String id) {
        try {

            if (!NetworkUtils.isNetworkAvailable(getApplication())) {
                ToastHelper.getInstance().show(getApplication(), R.string.no_internet);
                // When offline, imageObserver posts null to imageItems and no request is made.
                imageObserver.onError(new LoadEmptyException());
                return;
            }

            if (service != null) {
                String cookies = service.loadCookies();
                service.loadFriendFullDetail(cookies, id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(imageObserver);
            }
        } catch (Exception e) {
            AppLogger.logError("StatusInstagramViewModel", e.getMessage(), e);
        }
    }

    public void loadFiles(List<StatusHistory> histories) {

        try {

            // Null or empty input returns without a request and leaves imageItems untouched; this
            // method does no connectivity check.
            if (histories == null || histories.isEmpty()) {
                return;
            }

            if (service != null) {
                service.loadMultipleFilesDetail(histories)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(imageObserver);
            }
        } catch (Exception e) {
            AppLogger.logError("StatusInstagramViewModel", e.getMessage(), e);
        }

    }

    public void downloadSelected() {

        List selected = getSelectedList();
        // An empty selection returns before any service call.
        if (selected.isEmpty()) {
            return;
        }

        Observer<List<Long>> observer = new Observer<List<Long>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(List<Long> models) {
                handleDeleted(models);
            }

            private void handleDeleted(List<Long> models) {
                processedIds.postValue(models);

                // The selection list is cleared in place and posted again so observers see an
                // empty selection; updateImages then reruns over the current images.
                selectedItems.getValue().clear();
                selectedItems.postValue(selectedItems.getValue());
                processedIds.getValue().clear();
                StatusInstagramViewModel.this.updateImages(imageItems.getValue());
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure, an empty id list is posted and the selection is left as it was.
                processedIds.postValue(new ArrayList<Long>());
            }

            @Override
            public void onComplete() {

            }
        };
        // There is no subscribeOn here, so the work runs on whatever thread downloadSelectedFiles
        // itself uses; results are delivered on the main thread.
        service.downloadSelectedFiles(selected)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

}
