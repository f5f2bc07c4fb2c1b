/*
 * Keeps one-time feature flags in a bit field. The singleton reads the field once from the user
 * preferences JSON when it is created and writes it back each time a new flag is set. Readers test
 * single bits, and setters set a bit and save only if it was clear.
 */
package com.talriza.chat.data;

import androidx.annotation.Keep;

import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.util2.UserPreferences;

public class LocalStatusManager {
    private static LocalStatusManager instance = null;
    private LocalStatus status;

    /**
     * Starts from all-zero flags; a missing or unparseable stored value leaves those defaults in
     * place.
     */
    private LocalStatusManager() {
        status = new LocalStatus();
        String config = UserPreferences.getInstance().getString("function_guide_config_obj", null);
        LocalStatus localStatus = JsonUtils.fromJson(config, LocalStatus.class);
        if (localStatus != null) {
            status = localStatus;
        }
    }

    public static LocalStatusManager getInstance() {
        if (instance == null) {
            synchronized (LocalStatusManager.class) {
                if (instance == null) {
                    instance = new LocalStatusManager();
                }
            }
        }
        return instance;
    }

    public boolean isCameraSet() {
        return hasFlag(1);
    }

    public void setCameraSet() {
        setFlag(1);
    }

    public boolean isFlag2Set() {
        return hasFlag(2);
    }

    public void setFlag2Set() {
        setFlag(2);
    }

    public boolean isFlag4Set() {
        return hasFlag(4);
    }

    public boolean isFlag8Set() {
        return hasFlag(8);
    }

    public boolean isFlag512Set() {
        return hasFlag(512);
    }

    public boolean setFlag512Set() {
        return setFlag(512);
    }

    private boolean hasFlag(int flag) {
        return (status.flagSetCamera & flag) != 0;
    }

    /**
     * Returns false without writing when the bit is already set; setting 1 and then 512 leaves the
     * field at 513.
     */
    private boolean setFlag(int flag) {
        if (hasFlag(flag)) {
            return false;
        }
        status.flagSetCamera |= flag;
        saveStatus();
        return true;
    }

    private void saveStatus() {
        UserPreferences.getInstance().putString("function_guide_config_obj", JsonUtils.toJson(status));
    }

    @Keep
    @SuppressWarnings("unused")
    private class LocalStatus {
        int flagSetCamera = 0;
        int appSettings = 0;
    }
}
