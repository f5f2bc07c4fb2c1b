/*
 * Runs first in the default-MV unzip pipeline. It looks up the routed IMvService, and when the
 * folder it recorded is non-empty and equal to the current default folder, it deletes that path.
 * When the folder is then absent, DefaultMvUnzipper unpacks it again. It always returns a File for
 * the current default folder, whatever the lookup finds.
 */
package com.lannetro.create.mv;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.create.mv.service.IMvService;

import io.reactivex.functions.Function;
import kotlin.Metadata;
import java.io.File;

@Metadata
final class OldDefaultFolderCleaner<T, R> implements Function<T, R> {
    public static final OldDefaultFolderCleaner instance = new OldDefaultFolderCleaner<>();

    private OldDefaultFolderCleaner() {
    }

    @Override
    public final Object apply(Object t) {
        String oldDefault = null;

        Object mvService = ARouter.getInstance().build("/create/mv/service").navigation();
        if (mvService instanceof IMvService) {
            oldDefault = ((IMvService) mvService).getMvDir();
        }

        if (oldDefault != null && !TextUtils.isEmpty(oldDefault) && TextUtils.equals(oldDefault, DefaultMvRepository.getDefaultFolder(DefaultMvRepository.instance))) {
            File f = new File(oldDefault);
            if (f.exists()) {
                f.delete();
            }
        }

        return new File(DefaultMvRepository.getDefaultFolder(DefaultMvRepository.instance));
    }
}
