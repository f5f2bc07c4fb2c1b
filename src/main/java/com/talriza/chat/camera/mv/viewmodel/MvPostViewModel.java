/*
 * Backs the screen shown after an MV video is made: fetchVideoInfo loads a profile through a
 * router-provided service and exposes it as AfVideoInfo, or null on any failure.
 * insertVideoToMediaStore reads the video's size and duration on an I/O thread and registers it in
 * the gallery, only logging the outcome. publishMv can first move the video into a public folder,
 * then hands a MvDraftInfo both to the event bus and to the MV service. Router services are looked
 * up by path on each call, and nothing happens when the lookup returns another type.
 */
package com.talriza.chat.camera.mv.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.greenrobot.event.EventBus;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.create.mv.model.MvDraftInfo;
import com.lannetro.common.create.mv.service.IMvService;
import com.lannetro.common.main.service.IMainCommonService;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.video.MvEventBean;
import com.lannetro.net.ApiCallback;
import com.lannetro.net.BaseResponse;
import com.rentevo.mvlibrary.util.FileCopyUtil;
import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.viewmodel.BaseAndroidViewModel;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.io.File;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MvPostViewModel extends BaseAndroidViewModel {
    /**
     * Set when the first media store insert subscribes and never cleared here, so later calls to
     * insertVideoToMediaStore return at once.
     */
    private Disposable disposable;
    private MutableLiveData<AfVideoInfo> videoInfoLiveData = new MutableLiveData<>();

    public MvPostViewModel(Application application) {
        super(application);
    }

    public LiveData<AfVideoInfo> getVideoInfo() {
        return videoInfoLiveData;
    }

    public void fetchVideoInfo(String profileId) {
        Object service = ARouter.getInstance().build("/main/common_service").navigation();
        // If the router gives no IMainCommonService, no request is made and the LiveData keeps its
        // current value.
        if (service instanceof IMainCommonService) {
            ((IMainCommonService) service).fetchProfile(profileId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiCallback<ProfileInfo>() {
                        @Override
                        protected void onSuccess(BaseResponse<ProfileInfo> response) {
                            // Only a successful response with non-null profile data yields video
                            // info; every other outcome sets null, so observers always get a value
                            // once the request ends.
                            if (response.isSuccess()) {
                                ProfileInfo profile = response.getData();
                                if (profile != null) {
                                    AfVideoInfo videoInfo = AfVideoInfo.getAfVideoInfo(profile);
                                    videoInfoLiveData.setValue(videoInfo);
                                    return;
                                }
                            }
                            videoInfoLiveData.setValue(null);
                        }

                        @Override
                        protected void onFail(BaseResponse<ProfileInfo> response) {
                            videoInfoLiveData.setValue(null);
                        }
                    });
        }
    }

    public void insertVideoToMediaStore(String videoPath) {
        // Runs at most once per view model: a stored disposable or a null path ends the call.
        if (disposable != null || videoPath == null) {
            return;
        }
        // saveToMediaStore runs on an I/O thread and its Boolean result is delivered on the main
        // thread.
        Observable.just(videoPath)
                .map(this::saveToMediaStore)   // 执行保存方法
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        // The value is the Boolean from saveToMediaStore; errors are only logged
                        // in onError.
                        logInsertResult((Boolean)o);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("MvPostViewModel","insertVideoToMediaStore:"+t.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    // 插入媒体库
    private Boolean saveToMediaStore(String videoPath) throws Exception {
        // The retriever is released in the finally block whether the insert succeeds or fails.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // 获取视频分辨率等信息
            int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            long videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            File videoFile = new File(videoPath);
            // Builds the public target file, then copyAndInsertMedia receives both the original
            // file and that target along with the size, duration and current time.
            File candidateFile = copyToPublicDir(videoFile);

            // insert to gallery
            return FileUtils2.copyAndInsertMedia(BaseApplication.getInstance(), new File(videoPath),
                    candidateFile, System.currentTimeMillis(), videoWidth, videoHeight, videoDuration, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            retriever.release();
        }
        // Reached only after an exception, which is printed.
        return false;
    }

    private File copyToPublicDir(File videoFile){
        // Shared by saveToMediaStore and publishMv to build the target file in the public folder
        // for a given video.
        return FileUtils2.buildVstatusFile(getContext(), videoFile, null, 2);
    }

    private void logInsertResult(Boolean insertResult) {
        Log.i("MvPostViewModel","insertVideoToMediaStore:"+insertResult);
    }

    @SuppressLint("CheckResult")
    public void publishMv(boolean isCopy2Download, String videoPath, AfVideoInfo videoInfo) {
        // With the copy flag set and the source present, the video is copied to the public folder.
        if(isCopy2Download && videoPath!=null){
            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                File targetFile = copyToPublicDir(videoFile);
                if (FileCopyUtil.copyFile(videoFile, targetFile)) {
                    // After a successful copy the path switches to the copy and the original is
                    // deleted; after a failed copy the target file is removed and the original
                    // path kept.
                    videoPath = targetFile.getAbsolutePath();
                    videoFile.delete();
                } else {
                    targetFile.delete();
                }
            }
        }
        // The draft is sent only when the final file exists and video info is given; it goes
        // both to the event bus and to the MV service.
        if (videoPath != null && new File(videoPath).exists()) {
            if (videoInfo != null) {
                MvDraftInfo info = new MvDraftInfo();
                // The draft fields are filled as the service expects them here: setDuration gets
                // the current time in milliseconds, setPath the video's vid, setUrl the local file
                // path and setName the mv id.
                info.setDuration(System.currentTimeMillis());
                info.setPath(videoInfo.vid);
                info.setUrl(videoPath);
                info.setName(videoInfo.getMvId());
                EventBus.getDefault().post(new MvEventBean(info));
                Object service = ARouter.getInstance().build("/create/mv/service").navigation();
                // The save runs on an I/O thread; its result goes to onPublished, which ignores
                // it, and errors are only printed.
                if (service instanceof IMvService) {
                    ((IMvService) service).saveDraft(info).subscribeOn(Schedulers.io()).subscribe(MvPostViewModel::onPublished, Throwable::printStackTrace);
                }
            }
        }
    }

    private static void onPublished(Long aLong) throws Exception {

    }
}
