package com.lannetro.create.mv;

import com.lannetro.create.home.bean.MvModel;

import io.reactivex.functions.Function;
import kotlin.Metadata;
import java.io.File;

@Metadata
final class MvPathResolver<T, R> implements Function<T, R> {
    public static final MvPathResolver instance = new MvPathResolver<>();

    private MvPathResolver() {
    }

    @Override
    public final Object apply(Object o) {
        MvModel t = (MvModel) o;
        // Each MV sits in a subfolder named by its material MD5, e.g. "<default>/abc123/".
        String folderPath = DefaultMvRepository.getDefaultFolder(DefaultMvRepository.instance) + File.separator + t.getMaterialMd5() + File.separator;
        String path = t.getResourceLocalPath();
        // Resource and UI zip paths are optional and stay null when absent.
        if (path != null) {
            t.setResourceLocalPath(folderPath + path);
        }
        path = t.getUiZipLocalPath();
        if (path != null) {
            t.setUiZipLocalPath(folderPath + path);
        }
        // Cover URLs are always prefixed, even when null, which gives "<folder>null".
        t.setCoverPictureUrl(folderPath + t.getCoverPictureUrl());
        t.setCoverAnimationPictureUrl(folderPath + t.getCoverAnimationPictureUrl());
        return t;
    }
}
