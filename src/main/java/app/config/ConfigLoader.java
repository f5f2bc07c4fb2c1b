package app.config;

import app.config.task.ConfigManager;
import app.config.task.source.ConfigSource;

public class ConfigLoader {

    public static AppConfig loadAppConfig() {
        // Builds the app config from whatever the default source loads.
        return AppConfig.create(ConfigManager.loadConfig(ConfigSource.getDefault()));
    }

}
