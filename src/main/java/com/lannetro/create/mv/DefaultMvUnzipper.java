/*
 * Receives the default-folder File from OldDefaultFolderCleaner and unpacks the bundled mv2.zip
 * asset into it only when the folder is absent. It then stores the folder path through the routed
 * IMvService. It returns true when the folder already existed or unzipping succeeded, and false on
 * IOException. MvSourceSelector uses that result to choose between reading the JSON and emitting
 * nothing.
 */
package com.lannetro.create.mv;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.create.mv.service.IMvService;
import com.talriza.chat.base.util.FileUtils2;

import io.reactivex.functions.Function;
import kotlin.Metadata;
import java.io.File;
import java.io.IOException;

@Metadata
final class DefaultMvUnzipper<T, R> implements Function<T, R> {
    public static final DefaultMvUnzipper instance = new DefaultMvUnzipper<>();

    private DefaultMvUnzipper() {
    }

    @Override
    public final Object apply(Object o) {
        File folder = (File) o;
        if (!folder.exists()) {
            try {
                // the unzip helper throws IOException without declaring it
                if (false) {
                    throw (IOException) null;
                }
                String unzipPath = "file:///android_asset/mv_source/mv2.zip";
                FileUtils2.unzipTo(unzipPath, DefaultMvRepository.getDefaultFolder(DefaultMvRepository.instance));
                // remember where the default MVs were unzipped
                Object mvService = ARouter.getInstance().build("/create/mv/service").navigation();
                // When navigation yields no IMvService, the path is not stored, yet the result is
                // still true.
                if (mvService instanceof IMvService) {
                    ((IMvService) mvService).clearMv(DefaultMvRepository.getDefaultFolder(DefaultMvRepository.instance));
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }
}
