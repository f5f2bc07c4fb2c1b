/*
 * Rewrites one MvModel's relative file names into paths under defaultFolder/<materialMd5>/, then
 * mutates and returns the same object.
 */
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
        MvModel model = (MvModel) o;
        // For md5 "abc" and resource "res.zip", the resource path becomes defaultFolder +
        // "/abc/res.zip" on Android.
        String folderPath = DefaultMvRepository.getDefaultFolder(DefaultMvRepository.instance) + File.separator + model.getMaterialMd5() + File.separator;
        String path = model.getResourceLocalPath();
        if (path != null) {
            model.setResourceLocalPath(folderPath + path);
        }
        path = model.getUiZipLocalPath();
        if (path != null) {
            model.setUiZipLocalPath(folderPath + path);
        }
        // The cover fields are not null-checked; string concatenation turns a null into the text
        // "null" after the folder path.
        model.setCoverPictureUrl(folderPath + model.getCoverPictureUrl());
        model.setCoverAnimationPictureUrl(folderPath + model.getCoverAnimationPictureUrl());
        return model;
    }
}
