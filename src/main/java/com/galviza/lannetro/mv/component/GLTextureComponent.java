/*
 * Creates and caches OpenGL textures for Lottie image assets, keyed by asset file name.
 * loadTexture returns a cached id when there is one. Otherwise it reads either the asset's own
 * file under the local folder, when no replacement paths are given, or a replacement path chosen
 * through the source index, then crops it, flips it and uploads it. release deletes every cached
 * texture.
 */
package com.galviza.lannetro.mv.component;

import android.graphics.Bitmap;

import com.airbnb.lottie.LottieImageAsset;
import com.rentevo.mvlibrary.model.SourceInfo;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.utils.BitmapUtil;
import com.galviza.lannetro.tool.utils.OpenGLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 纹理管理组件
 */
public class GLTextureComponent {
    /**
     * Maps file name to texture id; on the asset-file path the returned id is stored even when it
     * is -1 for a null asset.
     */
    private final Map<String, Integer> mTextureHashMap = new HashMap<>();
    private final String mFolder;
    /**
     * Maps an asset file name to an index into the bitmaps list passed to loadTexture.
     */
    private final Map<String, Integer> mImageSourceMap;

    public GLTextureComponent(String localFolder, SourceInfo sourceInfo) {
        mFolder = localFolder;
        mImageSourceMap = sourceInfo.sourceIndex;
    }

    public int loadTexture(List<String> bitmaps, String fileName, LottieImageAsset lottieImageAsset) {
        Integer textureId = mTextureHashMap.get(fileName);
        if (null != textureId) {
            return textureId;
        }
        if (bitmaps == null || bitmaps.isEmpty()) {
            int newTextureId = createTextureWithAsset(lottieImageAsset);
            mTextureHashMap.put(fileName, newTextureId);
            return newTextureId;
        }

        if (mImageSourceMap == null) {
            // Misses on this path return -1 without caching, so a later call for the same name
            // tries again.
            return -1;
        }

        Integer index = mImageSourceMap.get(fileName);
        if (index != null) {
            // The index wraps around the list: index 5 with 3 paths picks bitmaps.get(2).
            int newTextureId = createTextureWithFile(bitmaps.get(index.intValue() % bitmaps.size()), lottieImageAsset.getWidth(), lottieImageAsset.getHeight());
            mTextureHashMap.put(fileName, newTextureId);
            return newTextureId;
        } else {
            return -1;
        }
    }

    public void release() {
        for (Integer textureId : mTextureHashMap.values()) {
            GlUtil.deleteTextureId(new int[]{textureId});
        }
        mTextureHashMap.clear();
    }

    private int createTextureWithAsset(LottieImageAsset lottieImageAsset) {
        if (lottieImageAsset != null) {
            // Plain concatenation, so mFolder and the asset's directory name must carry their own
            // trailing separators.
            String filePath = mFolder + lottieImageAsset.getDirName() + lottieImageAsset.getFileName();
            return createTextureWithFile(filePath, lottieImageAsset.getWidth(), lottieImageAsset.getHeight());
        }
        return -1;
    }

    private int createTextureWithFile(String filePath, int targetWidth, int targetHeight) {
        Bitmap bitmap = BitmapUtil.cropBitmapFromFile(new File(filePath), targetWidth, targetHeight);
        // 剪裁后的Bitmap需要进行上下左右的翻转
        Bitmap newBitmap = BitmapUtil.flipBitmap(bitmap, false, true, true);
        int textureId = OpenGLUtil.createTexture(newBitmap);
        if (newBitmap != null) {
            // Recycled once the texture has been created from it.
            newBitmap.recycle();
        }
        return textureId;
    }
}
