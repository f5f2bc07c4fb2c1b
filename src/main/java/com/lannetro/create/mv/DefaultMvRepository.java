package com.lannetro.create.mv;

import android.content.Context;

import com.lannetro.common.me.bean.MvDetailInfo;
import com.lannetro.create.home.bean.MvModel;
import com.lannetro.download.util.StorageUtils;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.base.app.BaseApp;

import d.a.Observable;

import f.Metadata;

import java.util.List;

@Metadata
public final class DefaultMvRepository {

    public static final DefaultMvRepository instance = new DefaultMvRepository();

    /**
     * Unzip target: the "mvres" storage subfolder with "unzip_default_mv2" appended directly, so
     * no separator is added here.
     */
    private static final String defaultFolder = StorageUtils.getSubDirPath((Context) BaseApp.getApplication(), "mvres") +
            "unzip_default_mv2";

    public static Observable<BaseResponse<List<MvModel>>> readMvSourceJson(DefaultMvRepository repository) {
        return repository.readMvSourceJson();
    }

    public static String getDefaultFolder(DefaultMvRepository repository) {
        return defaultFolder;
    }

    private DefaultMvRepository() {
    }

    /**
     * Unzips the bundled MVs once, reads mv.json only if the unzip reported success, and emits the
     * list with every model's paths rebased onto the unzip folder.
     */
    public final Observable<List<MvModel>> loadDefaultMvs() {
        return unzipDefaultMvs().a(MvSourceSelector.instance)
                .a(MvListExtractor.instance)
                .d(MvPathResolver.instance)
                .g()
                .bh_();
    }

    private final Observable<Boolean> unzipDefaultMvs() {
        // The cleaner runs before the unzipper, so a stale folder is removed before the existence
        // check decides whether to unzip.
        return Observable.a(defaultFolder).d(OldDefaultFolderCleaner.instance)
                .d(DefaultMvUnzipper.instance);
    }

    private final Observable<BaseResponse<List<MvModel>>> readMvSourceJson() {
        return Observable.a("mv_source/mv.json").d(AssetTextReader.instance)
                .d(MvResponseParser.instance);
    }

    public final Observable<List<MvDetailInfo>> loadDefaultMvDetails() {
        return loadDefaultMvs().a(MvListFlattener.instance)
                .d(MvDetailConverter.instance)
                .g()
                .bh_();
    }
}
