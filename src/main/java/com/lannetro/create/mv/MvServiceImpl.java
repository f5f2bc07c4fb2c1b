package com.lannetro.create.mv;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lannetro.common.create.mv.model.MvDraftInfo;
import com.lannetro.common.create.mv.service.IMvService;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.lannetro.create.room.DatabaseHolder;
import com.talriza.chat.base.app.BaseApp;

import d.a.Observable;
import d.a.m;

import f.Metadata;
import f.f.b.Intrinsics;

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
      // Deleting a draft only increments the stored publish count; creationId is checked but not
      // stored.
      Intrinsics.c(creationId, "creationId");
      MvPreferences.instance.incrementPublishCount(creationId);
      return;
   }

   @Override
   public m<Long> saveDraft(MvDraftInfo history) {
      Intrinsics.c(history, "history");
      Context context = this.context;
      // Intrinsics.b reports the uninitialized context, so init must run before saveDraft.
      if (context == null) {
         Intrinsics.b("context");
      }
      return DatabaseHolder.Companion.getInstance().getDatabase(context).mvDraftDao().insert(history);
   }

   @Override
   public void saveMv(String mvId, String path) {
      Intrinsics.c(mvId, "mvId");
      Intrinsics.c(path, "path");
      MvPreferences.instance.putCreationPath(mvId, path);
   }

   @Override
   public String getMvPath(String mvId) {
      Intrinsics.c(mvId, "mvId");
      return MvPreferences.instance.getCreationPath(mvId);
   }

   @Override
   public void setMvPath(String mvId, String path) {
      Intrinsics.c(mvId, "mvId");
      Intrinsics.c(path, "path");
      MvPreferences.instance.putSourcePath(mvId, path);
   }

   @Override
   public String getMvPathFor(String mvId) {
      Intrinsics.c(mvId, "mvId");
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
      Intrinsics.c(path, "path");
      MvPreferences.instance.setDefaultUnzipPath(path);
   }

   @Override
   public void init(Context context) {
      if(context == null) {
         // A null context falls back to the application context.
         context = BaseApp.getApplication();
         Intrinsics.a(context, "BaseApp.getApplication()");
      }

      this.context = context;
   }
}
