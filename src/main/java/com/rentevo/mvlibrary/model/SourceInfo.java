/*
 * Parsed from sourceInfo.json by SourceInfoLoader; LottieUtils.loadSizeList orders image sizes by
 * the positions in sourceIndex.
 */
package com.rentevo.mvlibrary.model;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

/**
 * <h3>类描述</h3>：源文件信息
 * <p>
 */
@Keep
public class SourceInfo {

    public List<TextureInfo> textureInfos;
    public Map<String, Integer> sourceIndex;
    public OutputExtension outputExtension;
}
