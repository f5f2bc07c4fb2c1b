/*
 * Serializable bundle of one asset list, one source list and a config path, with plain getters and
 * setters and no checks; a null list stays null.
 */
package com.talriza.chat.camera.mv.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public final class MvConfig implements Serializable {

    private List<MvAssetsItem> assets;
    private List<? extends MvSourceItem> sources;
    private String configPath;

    public final List<MvAssetsItem> getAssets() {
        return this.assets;
    }

    public final void setAssets(List<MvAssetsItem> assets) {
        this.assets = assets;
    }

    /**
     * The unchecked cast lets callers read every entry as the base type, though the stored list
     * may have been declared with a subtype such as MvMediaConfig.
     */
    public final List<MvSourceItem> getSources() {
        return (List<MvSourceItem>) this.sources;
    }

    public final void setSources(List<? extends MvSourceItem> sources) {
        this.sources = sources;
    }

    public final String getConfigPath() {
        return this.configPath;
    }

    public final void setConfigPath(String configPath) {
        this.configPath = configPath;
    }
}
