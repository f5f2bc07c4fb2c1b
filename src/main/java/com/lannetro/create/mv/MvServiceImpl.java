/*
 * Implements the routed IMvService at "/create/mv/service", the path that OldDefaultFolderCleaner
 * and DefaultMvUnzipper look up. Most calls forward to MvPreferences, which holds per-id creation
 * and source paths, the publish counter and the default unzip folder. queryMvList delegates to
 * DefaultMvRepository. saveDraft inserts into the app database using the context that init stored.
 */
package com.lannetro.create.mv;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lannetro.common.create.mv.model.MvDraftInfo;
import com.lannetro.common.create.mv.service.IMvService;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.lannetro.create.room.DatabaseHolder;
import com.talriza.chat.base.app.BaseApplication;

import io.reactivex.Observable;
import io.reactivex.Single;
import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;

@Metadata
@Route(
   path = "/create/mv/service"
)
public final class MvServiceImpl implements IMvService {
   private Context context;

   @Override
   public int getMvCount() {
      return MvPreferences.instance.getPublishCount();
   }

   @Override
   public void deleteDraft(String creationId) {
      Intrinsics.checkParameterIsNotNull(creationId, "creationId");
      // Deleting a draft increments the publish counter that getMvCount returns, by way of
      // MvPreferences.
      MvPreferences.instance.incrementPublishCount(creationId);
      return;
   }

   @Override
   public Single<Long> saveDraft(MvDraftInfo history) {
      Intrinsics.checkParameterIsNotNull(history, "history");
      Context context = this.context;
      // Intrinsics.throwUninitializedPropertyAccessException reports the uninitialized context, so
      // init must run before saveDraft.
      if (context == null) {
         Intrinsics.throwUninitializedPropertyAccessException("context");
      }
      return DatabaseHolder.Companion.getInstance().getDatabase(context).getMvPostDao().insert(history);
   }

   @Override
   public void saveMv(String mvId, String path) {
      Intrinsics.checkParameterIsNotNull(mvId, "mvId");
      Intrinsics.checkParameterIsNotNull(path, "path");
      // saveMv and getMvPath use the "_c" keys, while setMvPath and getMvPathFor use the separate
      // "_s" keys, so the two paths for one id are independent.
      MvPreferences.instance.putCreationPath(mvId, path);
   }

   @Override
   public String getMvPath(String mvId) {
      Intrinsics.checkParameterIsNotNull(mvId, "mvId");
      return MvPreferences.instance.getCreationPath(mvId);
   }

   @Override
   public void setMvPath(String mvId, String path) {
      Intrinsics.checkParameterIsNotNull(mvId, "mvId");
      Intrinsics.checkParameterIsNotNull(path, "path");
      MvPreferences.instance.putSourcePath(mvId, path);
   }

   @Override
   public String getMvPathFor(String mvId) {
      Intrinsics.checkParameterIsNotNull(mvId, "mvId");
      return MvPreferences.instance.getSourcePath(mvId);
   }

   @Override
   public Observable<List<MvDetailInfo>> queryMvList() {
      return DefaultMvRepository.instance.loadDefaultMvDetails();
   }

   @Override
   public String getMvDir() {
      return MvPreferences.instance.getDefaultUnzipPath();
   }

   @Override
   public void clearMv(String path) {
      Intrinsics.checkParameterIsNotNull(path, "path");
      // Stores the path as the default unzip folder that getMvDir returns; DefaultMvUnzipper calls
      // this after unzipping.
      MvPreferences.instance.setDefaultUnzipPath(path);
   }

   @Override
   public void init(Context context) {
      // A null context falls back to the application instance, so the field is set after any init
      // call.
      if(context == null) {
         context = BaseApplication.getInstance();
         Intrinsics.checkExpressionValueIsNotNull(context, "BaseApplication.getInstance()");
      }

      this.context = context;
   }
}
