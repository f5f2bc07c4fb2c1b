/*
 * Builds the Rx pipelines for the bundled default MVs. loadDefaultMvs clears a stale folder,
 * unzips the asset archive into defaultFolder, reads mv_source/mv.json, rewrites each model's
 * relative paths under that folder and collects the models into one list. loadDefaultMvDetails
 * turns that list into MvDetailInfo items. The static helpers ignore their argument; they let this
 * package's function classes reach the private JSON reader and the folder.
 */
package com.lannetro.create.mv;

import android.content.Context;

import com.lannetro.common.me.bean.MvDetailInfo;
import com.lannetro.create.home.bean.MvModel;
import com.lannetro.download.util.StorageUtils;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.base.app.BaseApplication;

import io.reactivex.Observable;
import kotlin.Metadata;
import java.util.List;

@Metadata
public final class DefaultMvRepository {

    public static final DefaultMvRepository instance = new DefaultMvRepository();

    /**
     * Computed once at class load from the app's mvres storage path; the folder name is appended
     * with no separator added here.
     */
    private static final String defaultFolder = StorageUtils.getSubDirPath((Context) BaseApplication.getInstance(), "mvres") +
            "unzip_default_mv2";

    public static Observable<BaseResponse<List<MvModel>>> readMvSourceJson(DefaultMvRepository repository) {
        return repository.readMvSourceJson();
    }

    public static String getDefaultFolder(DefaultMvRepository repository) {
        return defaultFolder;
    }

    private DefaultMvRepository() {
    }

    public final Observable<List<MvModel>> loadDefaultMvs() {
        // If unzipping fails, MvSourceSelector emits nothing, and toList still emits one empty
        // list rather than an error.
        return unzipDefaultMvs().flatMap(MvSourceSelector.instance)
                .flatMap(MvListExtractor.instance)
                .map(MvPathResolver.instance)
                .toList()
                .toObservable();
    }

    private final Observable<Boolean> unzipDefaultMvs() {
        return Observable.just(defaultFolder).map(OldDefaultFolderCleaner.instance)
                .map(DefaultMvUnzipper.instance);
    }

    private final Observable<BaseResponse<List<MvModel>>> readMvSourceJson() {
        return Observable.just("mv_source/mv.json").map(AssetTextReader.instance)
                .map(MvResponseParser.instance);
    }

    public final Observable<List<MvDetailInfo>> loadDefaultMvDetails() {
        return loadDefaultMvs().flatMap(MvListFlattener.instance)
                .map(MvDetailConverter.instance)
                .toList()
                .toObservable();
    }
}
