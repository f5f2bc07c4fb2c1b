/*
 * Drives an MV template detail screen: loadMv finds or downloads two resources for a template, a
 * UI zip whose sources become a list of MvMediaConfig and a material path, and publishes each
 * result, or null on failure, through LiveData. Download progress arrives through one listener on
 * a lazily built MvDownloadManager, which also sends a statistics event for each finished or
 * failed download. The listener compares download URLs against the mvInfo last given to
 * loadLocalZip or loadLocalRes, and both set it before starting any download. Separately,
 * updateMvInfo reads canvas and crop sizes from the UI zip, and getCropSize scales one of them to
 * the stored view size.
 */
package com.talriza.chat.camera.mv.viewmodel;

import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rentevo.mvlibrary.newmv.LottieUtils;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.lannetro.download.bean.DownloadStatus;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.viewmodel.BaseViewModel;
import com.talriza.chat.camera.mv.bean.ImageCropInfo;
import com.talriza.chat.camera.mv.bean.MvConfig;
import com.talriza.chat.camera.mv.bean.MvMediaConfig;
import com.talriza.chat.camera.mv.bean.MvSourceItem;
import com.talriza.chat.camera.mv.storage.MvConfigStore;
import com.talriza.chat.camera.mv.download.MvDownloadManager;
import com.talriza.chat.recommend.popular.viewmodel2.PopularItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.SingleObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MvDetailViewModel extends BaseViewModel {
    private MutableLiveData<PopularItem> contentLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> progressLiveData = new MutableLiveData<>();
    private MutableLiveData<ImageCropInfo> mvItemLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    private MutableLiveData<List<String>> pathsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<String>> bgPathsLiveData = new MutableLiveData<>();

    // MV拍摄参数
    private int videoWidth = 544;
    private int videoHeight = 960;
    /**
     * The target area that getCropSize scales into; both stay 0 until updateMvInfo runs.
     */
    private int viewWidth, viewHeight;

    // mv参数
    private MvDetailInfo mvInfo;
    private final MutableLiveData<List<MvMediaConfig>> mediaConfigsLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> resPathLiveData = new MutableLiveData<>();
    /**
     * Created on first use by getDownloader, which registers the single progress listener;
     * cancelDownload does nothing while this is null.
     */
    private MvDownloadManager downloader;
    private final MutableLiveData<DownloadStatus> downloadLiveData = new MutableLiveData<>();

    // 基准尺寸，从lottie文件中读取，用于计算裁剪尺寸
    private List<LottieUtils.Size> sizes;

    private MutableLiveData<Boolean> resetLiveData = new MutableLiveData<>();

    private MutableLiveData<Boolean> visibleLiveData = new MutableLiveData<>();

    public LiveData<Integer> getProgress(){
        return progressLiveData;
    }
    public LiveData<ImageCropInfo> getMvItem(){
        return mvItemLiveData;
    }

    public LiveData<List<String>> getPaths() {
        return pathsLiveData;
    }
    public LiveData<List<String>> getBgPaths() {
        return bgPathsLiveData;
    }

    public LiveData<Boolean> getReset(){
        return resetLiveData;
    }

    public void reset(){
        setValues(true,resetLiveData);
    }

    public void setPaths(List<String> paths) {
        setValues(paths,pathsLiveData);
    }
    public void setBgPaths(List<String> paths) {
        setValues(paths,bgPathsLiveData);
    }

    /**
     * isReverse is stored in the cropped field of ImageCropInfo; uri, width and height are passed
     * through as given.
     */
    public void setMvItem(Uri path, int width,int height,boolean isReverse) {
        ImageCropInfo vInfo = new ImageCropInfo();
        vInfo.uri = path;
        vInfo.width = width;
        vInfo.height = height;
        vInfo.cropped = isReverse;
        setValues(vInfo,mvItemLiveData);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Drops the size list read from the lottie file so it is not held after the view model is
        // cleared.
        if(sizes!=null){
            sizes=null;
        }
    }

    public void updateMvInfo(MvDetailInfo mvInfo,String bgZipPath, int viewWidth, int viewHeight) {
        // The view size is stored before the null check, so a null mvInfo still changes the area
        // getCropSize scales to, while the video size and sizes keep their old values.
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        if (mvInfo == null) {
            return;
        }
        int mvType = mvInfo.getType();
        LottieUtils lottieUtils = new LottieUtils();

        // 加载画布比例尺寸
        LottieUtils.SizeResult sizeResult = lottieUtils
                .loadLottieSizes(getContext(), mvType, bgZipPath);
        // Without a size result or canvas size the video size falls back to 544x960, the same
        // defaults as the fields.
        LottieUtils.Size canvasSize = sizeResult==null?null:sizeResult.getCanvasSize();
        videoWidth = canvasSize == null ? 544 : canvasSize.getWidth();
        videoHeight = canvasSize == null ? 960 : canvasSize.getHeight();
        // May be null or empty; getCropSize then uses the 544x960 defaults.
        sizes = lottieUtils.loadSizeList(mvType, bgZipPath);
    }

    /**
     * Picks a base size from sizes by index and hands it with the view size to
     * DeviceUtils.calculateScaledSize; a null index or an empty or null list uses 544x960.
     */
    public int[] getCropSize(Integer index){
        int endX = 544;
        int endY = 960;

        if(index==null){
            return DeviceUtils.calculateScaledSize(endX,endY, viewWidth, viewHeight);
        }

        int sizeCount = sizes==null?0:sizes.size();
        if(sizeCount<=0){
            return DeviceUtils.calculateScaledSize(endX,endY, viewWidth, viewHeight);
        }
        LottieUtils.Size size;
        // A negative or too large index falls back to the last size: with 3 sizes, index 7 and
        // index -1 both use sizes.get(2).
        if(index>=0&&index<sizeCount){
            size = sizes.get(index);
        }else{
            size = sizes.get(sizeCount-1);
        }

        // A null entry in the list keeps the 544x960 defaults for that axis pair.
        endX = size==null?endX:size.getWidth();
        endY = size==null?endY:size.getHeight();

        return DeviceUtils.calculateScaledSize(endX,endY, viewWidth, viewHeight);
    }

    /**
     * Called once the template's material folder is known (null when its download failed): the
     * folder is kept on mvInfo and the canvas and crop sizes are read from the template's UI zip
     * for a preview as wide as the screen (9:16). A failure while the page is in front closes it.
     */
    public void generateMvInfo(MvDetailInfo mvInfo, String resPath, boolean inForeground, int screenWidth) {
        if (mvInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(resPath)) {
            if (inForeground) {
                reset();
            }
            return;
        }
        mvInfo.setResPath(resPath);
        // The UI zip path prefers uiZipLocalPath and otherwise uses the path stored for this mv id
        // by MvConfigStore.
        String zipPath = TextUtils.isEmpty(mvInfo.uiZipLocalPath) ? MvConfigStore.getConfig(mvInfo.getMv_id()) : mvInfo.uiZipLocalPath;
        // Height uses integer math: screenWidth 1080 gives 1920, 720 gives 1280, 1081 gives 1921.
        updateMvInfo(mvInfo, zipPath, screenWidth, screenWidth * 16 / 9);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public LiveData<String> getResPath() {
        return resPathLiveData;
    }

    public LiveData<List<MvMediaConfig>> getMediaConfigs() {
        return mediaConfigsLiveData;
    }

    public LiveData<DownloadStatus> getDownloadState(){
        return downloadLiveData;
    }

    public LiveData<Boolean> getLoading() {
        return loadingLiveData;
    }

    /**
     * Returns the mutable holder itself, so callers can also set the value directly instead of
     * using setVisible.
     */
    public MutableLiveData<Boolean> getVisible(){
        return visibleLiveData;
    }

    public void setVisible(boolean visible){
        visibleLiveData.setValue(visible);
    }

    public void cancelDownload(){
        // Only reaches downloads once getDownloader has built the manager; before that nothing is
        // cancelled.
        if(downloader!=null){
            downloader.getLannetroDownload().cancelAll();
        }
    }

    private MvDownloadManager getDownloader() {
        if (downloader == null) {
            downloader = new MvDownloadManager(VshowApplication.getInstance());
            // The listener is added once, when the manager is first built, so every later download
            // for this view model reports through onDownloadUpdate.
            downloader.getLannetroDownload().addListener(downloadStatus -> onDownloadUpdate(downloadStatus));
        }
        return downloader;
    }

    // 主要是MV 下载的两个资源回调分别查看相关的liveData
    private void onDownloadUpdate(DownloadStatus downloadStatus){
        // Every status is reported first; reportDownload itself ignores unrelated URLs and
        // statuses it does not count.
        reportDownload(downloadStatus,mvInfo);
        // Every status is posted, including ones for other URLs; postValue, unlike setValue, may
        // be called from any thread.
        downloadLiveData.postValue(downloadStatus);
        if(downloadStatus.getDownStatus()== 3){ // 下载完成
            // The finished resource is identified by its source URL: the UI zip URL is checked
            // first, so if both URLs were equal only the zip branch would run.
            if(TextUtils.equals(downloadStatus.getInfo().getSourcePath(),mvInfo.uiZipUrl)){
                String zipPath = downloadStatus.getInfo().getUnzipPath();
                processZip(zipPath);
                // The unzipped folder is remembered per mv id, so a later loadLocalZip finds it
                // and skips the download.
                MvConfigStore.putConfig(mvInfo.getMv_id(),zipPath);
            }else if(TextUtils.equals(downloadStatus.getInfo().getSourcePath(),mvInfo.getMaterial_url())){
                // 此时得到的是video文件的目录
                String resPath = downloadStatus.getInfo().getUnzipPath();
                File resDir = new File(resPath);
                if (resDir.exists()) {
                    // listFiles gives null when the path is not a readable directory, and its
                    // order is not defined, so with several eligible entries any one of them may
                    // be picked.
                    File[] files = resDir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File resFile: files){
                            if (TextUtils.isEmpty(resFile.getName())) {
                                continue;
                            }
                            // Entries whose name ends with __MACOSX are skipped so that archive
                            // metadata folders are never used as the material.
                            if (resFile.getName().endsWith("__MACOSX")) {
                                continue;
                            }
                            String video = resFile.getAbsolutePath();
                            // The first eligible entry becomes the resource path: it is stamped
                            // with the current time, set on mvInfo, posted, and stored per mv id
                            // for loadLocalRes; the break keeps it to one entry.
                            mvInfo.downloadTime = System.currentTimeMillis();
                            mvInfo.setResPath(video);
                            resPathLiveData.postValue(video);
                            MvConfigStore.putSource(mvInfo.getMv_id(),video);
                            break;
                        }
                    }
                }
            }
        }else if(downloadStatus.getDownStatus()== 5){ // 下载失败
            if(TextUtils.equals(downloadStatus.getInfo().getSourcePath(),mvInfo.uiZipUrl)){
                // A null value tells observers of the matching LiveData that the download failed;
                // status 5 for any other URL changes nothing here.
                mediaConfigsLiveData.postValue(null);
            }else if(TextUtils.equals(downloadStatus.getInfo().getSourcePath(),mvInfo.getMaterial_url())){
                resPathLiveData.postValue(null);
            }
        }
    }

    /**
     * Sends one local_mv_download_result event per status update of this template's UI zip or
     * material download; updates for other URLs are ignored.
     */
    private void reportDownload(DownloadStatus downloadStatus, MvDetailInfo mvInfo) {
        if (downloadStatus == null || mvInfo == null) {
            return;
        }
        if (TextUtils.equals(downloadStatus.getInfo().getSourcePath(), mvInfo.uiZipUrl) ||
                TextUtils.equals(downloadStatus.getInfo().getSourcePath(), mvInfo.getMaterial_url())) {
            HashMap<String, String> params;
            if (downloadStatus.getDownStatus() == 3) {
                params = new HashMap<>();
                // Status 3 is reported with result code "0" and the time the download took.
                params.put("download_result_code", "0");
                params.put("download_duration", downloadStatus.getCostTime()+"");
            } else if (downloadStatus.getDownStatus() == 4 ||
                    downloadStatus.getDownStatus() == 5 ||
                    downloadStatus.getDownStatus() == 6) {
                // Statuses 4, 5 and 6 are reported with the download's fail code, fail message and
                // time taken.
                params = new HashMap<>();
                params.put("download_result_code", downloadStatus.getFailCode()+"");
                params.put("download_result_msg", downloadStatus.getFailMsg()+"");
                params.put("download_duration", downloadStatus.getCostTime()+"");
            } else {
                // Any other status, such as progress updates, sends no event.
                return;
            }
            StatisticsEvent eventData = new StatisticsEvent();
            eventData.setEventName("local_mv_download_result");
            // The impression stamp is attached only when mvInfo has a non-empty one.
            if (!TextUtils.isEmpty(mvInfo.logExposureStamp)) {
                HashMap<String, String> stampParams = new HashMap<>();
                stampParams.put("impression_stamp", mvInfo.logExposureStamp);
                eventData.setEventParams(stampParams);
            }
            HashMap<String, String> objectId = new HashMap<>();
            objectId.put("mv_id", mvInfo.getMv_id());
            eventData.setEventObjectId(objectId);
            eventData.setEventResultSet(params);
            StatisticsSdk.INSTANCE.add(eventData);
        }
    }

    /**
     * Starts both loads for the same template: the UI zip first, then the material; each may
     * finish at once from local files or later through onDownloadUpdate.
     */
    public void loadMv(MvDetailInfo mvDetailInfo){
        loadLocalZip(mvDetailInfo);
        loadLocalRes(mvDetailInfo);
    }

    /**
     * 优先使用本地的UI资源zip，不存在时再下载。
     */
    public void loadLocalZip(MvDetailInfo mvInfo) {
        if (mvInfo != null) {
            this.mvInfo = mvInfo;
            String localPath = TextUtils.isEmpty(mvInfo.uiZipLocalPath) ? MvConfigStore.getConfig(mvInfo.getMv_id()) : mvInfo.uiZipLocalPath;
            // A stored path is used only if the file still exists; otherwise the zip is downloaded
            // and onDownloadUpdate calls processZip when it completes.
            if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                processZip(localPath);
            } else {
                getDownloader().downloadUiResources(mvInfo);
            }
        }
    }

    public void loadLocalRes(MvDetailInfo mvInfo) {
        if (mvInfo != null) {
            this.mvInfo = mvInfo;
            // The material path prefers the one already on mvInfo and otherwise uses the one
            // stored for this mv id.
            String resPath = TextUtils.isEmpty(mvInfo.getResPath()) ? MvConfigStore.getSource(mvInfo.getMv_id()) : mvInfo.getResPath();
            if (!TextUtils.isEmpty(resPath) && new File(resPath).exists()) {
                // setValue must run on the main thread, unlike the postValue used for downloaded
                // material.
                resPathLiveData.setValue(resPath);
            } else {
                getDownloader().downloadMaterial(mvInfo);
                // Loading is switched on only when a download starts; a local hit leaves it
                // unchanged.
                loadingLiveData.setValue(true);
            }
        }

    }

    private void processZip(String localZipPath) {
        // Loads the config from the unzipped folder, emits each of its sources, and collects one
        // MvMediaConfig per source on an I/O thread; the list, or null on any error, is set on the
        // main thread.
        getDownloader().loadConfig(localZipPath)
                .flatMap(MvDetailViewModel::getSourceObservable)
                .<List<MvMediaConfig>>collect(ArrayList::new, (sources, mvSourceItem) -> {
                    // Sources are collected in emission order, so each config's position equals
                    // its index in the final list.
                    collectMedia(localZipPath, sources, mvSourceItem);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<MvMediaConfig>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<MvMediaConfig> configs) {
                        mediaConfigsLiveData.setValue(configs);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mediaConfigsLiveData.setValue(null);
                    }
                });
    }

    private static ObservableSource<MvSourceItem> getSourceObservable(MvConfig config) throws Exception {
        // An empty source list yields an empty configs list rather than an error.
        return Observable.fromIterable(config.getSources());
    }

    private static void collectMedia(String localZipPath, List<MvMediaConfig> sources, MvSourceItem item) throws Exception {
        // Builds the config for one source and, if the folder holds files named after the source's
        // foreground or background id, sets their full paths.
        MvMediaConfig config = new MvMediaConfig(item);
        // The position is the number of configs already collected: the first source gets 0, the
        // second 1.
        config.setPosition(sources.size());
        File file = new File(localZipPath);
        String[] files = null;
        if(file.exists()){
            // list() gives null when the path is not a directory, in which case no source paths
            // are set.
            files = file.list();
        }
        if (files != null) {
            // 按去掉扩展名后的文件名匹配前景或背景素材
            boolean fgFound = false;
            boolean bgFound = false;
            for (String fileName : files) {
                if (fileName == null) {
                    continue;
                }
                // Only the part before the first dot is compared, so "abc.mp4" matches id "abc".
                // Each layer keeps its first match, and the loop stops once both paths are found.
                String[] arr = fileName.split("\\.");
                if (arr == null || arr.length <= 0) {
                    // A name made only of dots, such as "...", splits into an empty array and is
                    // skipped.
                    continue;
                }
                // Because of the else-if, one file fills at most one layer: with fgId and bgId
                // both "a", "a.mp4" becomes the foreground and a later "a.png" the background.
                if (!fgFound && TextUtils.equals(arr[0], item.getFgId())) {
                    config.setFgSourcePath(localZipPath + File.separator + fileName);
                    fgFound = true;
                } else if (!bgFound && TextUtils.equals(arr[0], item.getBgId())) {
                    config.setBgSourcePath(localZipPath + File.separator + fileName);
                    bgFound = true;
                }
                if (fgFound && bgFound) {
                    break;
                }
            }
        }
        // The config is added even when no file matched, leaving its source paths unset.
        sources.add(config);
    }
}
