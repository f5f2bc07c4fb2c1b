/*
 * Declares an ARouter provider for music-video storage: counting, saving and deleting drafts,
 * recording finished videos with a path and url, listing them as an RxJava Observable, and mapping
 * ids to paths.
 */
package com.lannetro.common.create.mv.service;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lannetro.common.create.mv.model.MvDraftInfo;
import com.lannetro.common.me.bean.MvDetailInfo;

import io.reactivex.Observable;
import io.reactivex.Single;
import kotlin.Metadata;
import java.util.List;

@Metadata
public interface IMvService extends IProvider {
    int getMvCount();

    /**
     * The saved draft's id arrives asynchronously as a Single.
     */
    Single<Long> saveDraft(MvDraftInfo info);

    void deleteDraft(String dir);

    void saveMv(String path, String url);

    Observable<List<MvDetailInfo>> queryMvList();

    String getMvPath(String mvId);

    void setMvPath(String mvId, String path);

    String getMvDir();

    String getMvPathFor(String mvId);

    void clearMv(String mvId);
}
