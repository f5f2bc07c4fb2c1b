/*
 * Static helpers that store and read a config string and a source string for one key, through an
 * IMvService found by ARouter path. Both kinds share the service's path store and are kept apart
 * only by a key suffix.
 */
package com.talriza.chat.camera.mv.storage;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.create.mv.service.IMvService;

import java.util.Locale;

public class MvConfigStore {

    /**
     * Looks the service up again on every call and casts the result without a check.
     */
    public static IMvService getService() {
        return (IMvService) ARouter.getInstance()
                .build("/create/mv/service")
                .navigation();
    }

    /**
     * Key "abc" is stored as "abc_c"; Locale.US keeps the key format the same on every device
     * locale.
     */
    public static void putConfig(String key, String mvConfig) {
        getService().setMvPath(String.format(Locale.US, "%s_c", key), mvConfig);
    }

    public static String getConfig(String key) {
        return getService().getMvPath(String.format(Locale.US, "%s_c", key));
    }

    /**
     * The "_s" suffix lets a source string share a key with a config string without overwriting
     * it.
     */
    public static void putSource(String key, String mvConfig) {
        getService().setMvPath(String.format(Locale.US, "%s_s", key), mvConfig);
    }

    public static String getSource(String key) {
        return getService().getMvPath(String.format(Locale.US, "%s_s", key));
    }
}
