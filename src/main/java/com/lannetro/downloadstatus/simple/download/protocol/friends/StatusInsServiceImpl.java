/*
 * Instagram provider routed at /status/ins_service. It builds the cookie string from LoginManager
 * and fetches stories and full post details through InstagramApi. Each post or stored record
 * becomes an ImageSelectInfo whose selectDisable is set when the history DAO already holds that
 * record, so items already saved cannot be picked again. Selected items are saved through the
 * download service and their ids are emitted. init must run first, because it sets the context,
 * DAO and friend repository that the other methods rely on.
 */
package com.lannetro.downloadstatus.simple.download.protocol.friends;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonObject;
import com.lannetro.download.util.DownloadPaths;
import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;
import com.lannetro.downloadstatus.simple.bean.ins.FullDetailModel;
import com.lannetro.downloadstatus.simple.bean.ins.ItemModel;
import com.lannetro.downloadstatus.simple.bean.ins.StoryModel;
import com.lannetro.downloadstatus.simple.dao.FriendEntity;
import com.lannetro.downloadstatus.simple.dao.IStatusHistoryDao;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator;
import com.lannetro.downloadstatus.simple.download.protocol.IStatusInsService;
import com.lannetro.downloadstatus.simple.exception.LoadEmptyException;
import com.lannetro.downloadstatus.simple.remote.InstagramApi;
import com.lannetro.downloadstatus.simple.room.AppDatabaseHolder;
import com.lannetro.downloadstatus.simple.viewmodel.DownloadStatusHolder;
import com.lannetro.downloadstatus.simple.viewmodel.LoginManager;
import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.util.FileUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableOnSubscribe;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/status/ins_service")
public class StatusInsServiceImpl implements IStatusInsService {

    /**
     * Set by init and used for asset loading and detail fetches; it stays null until init runs.
     */
    private Context context;
    private IStatusHistoryDao historyDao;
    /**
     * Built with this service as its argument; it supplies the Instagram friends with status for
     * loadIns5FriendsWithStatus.
     */
    private FriendRepository friendLoader;

    @Override
    public void init(Context context) {
        this.context = context;
        historyDao = AppDatabaseHolder.Companion.getInstance().getDatabase(BaseApplication.getInstance()).statusHistoryDao();
        friendLoader = new FriendRepository(this);
    }

    @Override
    public boolean hasLogin() {
        return LoginManager.getInstance().isLoggedIn();
    }

    @Override
    public String loadCookies() {
        // When DownloadStatusHolder is enabled, the login is refreshed first, so the logged-in
        // check below sees the refreshed state.
        if (DownloadStatusHolder.INSTANCE.isEnabled()) {
            LoginManager.getInstance().refreshLogin();
        }
        if (LoginManager.getInstance().isLoggedIn()) {
            final String sessionId = LoginManager.getInstance().getSessionId();
            // Produces a cookie-style pair; for example, user id 42 and session abc give
            // "ds_user_id=42; sessionid=abc".
            return "ds_user_id=" + LoginManager.getInstance().getUserId() + "; sessionid=" + sessionId;
        }
        // When logged out, both keys are still returned with empty values instead of null, so
        // callers always receive the same shape of string.
        return "ds_user_id=; sessionid=";
    }

    @Override
    public Observable<List<FriendEntity>> loadIns5FriendsWithStatus() {
        return friendLoader.loadTodayFriends();
    }

    @Override
    public Observable<JsonObject> callResult(String url, String s) {
        return InstagramApi.getInstance().fetchPage(url, s).toObservable();
    }

    @Override
    public Observable<StoryModel> loadFriends(String uid) {
        // With DownloadStatusHolder enabled, stories are read from bundled assets and the uid is
        // not used.
        if (DownloadStatusHolder.INSTANCE.isEnabled()) {
            return InstagramApi.getInstance().loadStoriesFromAssets(context);
        }
        return InstagramApi.getInstance().fetchStories(uid);
    }

    @Override
    public Observable<FullDetailModel> loadFriendFullDetailModel(String url, String uid) {
        return InstagramApi.getInstance().fetchFullDetail(context, url, uid);
    }

    @Override
    public Observable<List<ImageSelectInfo>> loadFriendFullDetail(String url, String uid) {
        // A null or empty URL fails at once with LoadEmptyException without calling the API.
        if (TextUtils.isEmpty(url)) {
            return Observable.error(new LoadEmptyException());
        }
        return InstagramApi.getInstance().fetchFullDetail(context, url, uid)
                .map(fullDetailModel -> {
                    // A missing model, reel feed or item list maps to an empty list.
                    if (fullDetailModel == null || fullDetailModel.getReel_feed() == null || fullDetailModel.getReel_feed().getItems() == null) {
                        return new ArrayList<ImageSelectInfo>();
                    }
                    final List<ItemModel> items = fullDetailModel.getReel_feed().getItems();
                    List<ImageSelectInfo> list = new ArrayList<>();
                    for (ItemModel item : items) {
                        list.add(toInstagramSelectInfo(item));
                    }
                    return list;
                })
                .subscribeOn(Schedulers.io());
    }

    private ImageSelectInfo toInstagramSelectInfo(final ItemModel item) {
        // A post already stored under its pk is reused as stored and marked disabled; otherwise a
        // new record is built from the item and stays selectable.
        final long pk = item.getPk();
        StatusHistory record = historyDao.query(pk);  //耗时操作
        boolean duplicate;
        if (record != null) {
            duplicate = true;
        } else {
            record = StatusHistory.Companion.createByInstagram(item);
            duplicate = false;
        }
        final ImageSelectInfo selectInfo = new ImageSelectInfo(record);
        selectInfo.selectDisable = duplicate; //已经下载过的不允许选择
        return selectInfo;
    }

    @Override
    public Observable<List<ImageSelectInfo>> loadMultipleFilesDetail(List<? extends StatusHistory> historyList) {
        // Observable.create defers the DAO lookups until subscription, and subscribeOn runs them
        // on the io scheduler rather than the caller's thread.
        return Observable.create((io.reactivex.ObservableOnSubscribe<List<ImageSelectInfo>>) e -> emitMultipleFiles(historyList, e))
                .subscribeOn(Schedulers.io());
    }

    private void emitMultipleFiles(List<? extends StatusHistory> historyList, ObservableEmitter<List<ImageSelectInfo>> emitter) throws Exception {
        final List<ImageSelectInfo> selectInfoList = new ArrayList<>();
        for (StatusHistory history : historyList) {
            ImageSelectInfo selectInfo = toSelectInfo(history);
            selectInfoList.add(selectInfo);
        }
        // An empty input list ends in LoadEmptyException rather than an empty emission; otherwise
        // exactly one list is emitted and the stream completes.
        if (selectInfoList.isEmpty()) {
            emitter.onError(new LoadEmptyException());
        } else {
            emitter.onNext(selectInfoList);
            emitter.onComplete();
        }
    }

    private ImageSelectInfo toSelectInfo(final StatusHistory sidLine) {
        // A record with no id skips the query and is treated as new, so it stays selectable; when
        // the id is found in the DAO, the stored copy takes the place of the passed one.
        StatusHistory record = sidLine.getId() != null ? historyDao.query(sidLine.getId()) : null;
        boolean duplicate;
        if (record != null) {
            duplicate = true;
        } else {
            record = sidLine;
            duplicate = false;
        }

        final ImageSelectInfo selectInfo = new ImageSelectInfo(record);
        selectInfo.selectDisable = duplicate; //已经下载过的不允许选择
        return selectInfo;
    }

    @Override
    public Observable<List<Long>> downloadSelectedFiles(List<? extends ImageSelectInfo> selectedFiles) {
        return Observable.create((io.reactivex.ObservableOnSubscribe<List<Long>>) emitter -> {
                    final List<Long> ids = copySelectedFiles(selectedFiles);
                    Log.d("StatusInsService", "copyFiles size => " + ids.size());
                    // Follows the same contract as emitMultipleFiles: no ids ends in
                    // LoadEmptyException, otherwise one list is emitted and then completion.
                    if (ids.isEmpty()) {
                        emitter.onError(new LoadEmptyException());
                    } else {
                        emitter.onNext(ids);
                        emitter.onComplete();
                    }
                }
        ).subscribeOn(Schedulers.io());
    }

    /**
     * 创建目录并保存选中文件的记录
     */
    private List<Long> copySelectedFiles(List<? extends ImageSelectInfo> selectedFiles) {
        final List<Long> result = new ArrayList<>();
        // Creates the dated Instagram folder under the download paths before any record is saved.
        final String destDir = DownloadPaths.INSTANCE.buildDatedPath("/Instagram/");
        FileUtils2.makeDirs(destDir);

        for (ImageSelectInfo selectInfo : selectedFiles) {
            final StatusHistory sidLine = selectInfo.getMediaInfo();
            // Each record is saved through the download service, and its id is read only after
            // saveHistory has run.
            StatusServiceLocator.INSTANCE.getStatusDownloadService().saveHistory(sidLine);
            // The caller's ImageSelectInfo objects are changed in place, so any list still holding
            // them now shows them as disabled and not selected.
            selectInfo.selectDisable = true;
            selectInfo.selected = false;
            result.add(sidLine.getId());
        }
        return result;
    }


}
