/*
 * Wraps a key-to-JSON map and looks up the global entry and per-type entries under the same keys
 * ConfigManager writes ("global", "app_<type>").
 */
package app.config;

import java.util.Collections;
import java.util.Map;

/**
 * The configs loaded from a ConfigSource: the global one and one per app type.
 */
public class AppConfig {
    private final Map<String, String> configs;

    private AppConfig(Map<String, String> configs) {
        this.configs = configs;
    }

    public static AppConfig create(Map<String, String> configs) {
        // A null map becomes an empty one, so both getters return null instead of throwing; a
        // non-null map is kept as given.
        return new AppConfig(configs == null ? Collections.<String, String>emptyMap() : configs);
    }

    public String getGlobalConfig() {
        return configs.get("global");
    }

    public String getAppConfig(int type) {
        return configs.get("app_" + type);
    }
}
