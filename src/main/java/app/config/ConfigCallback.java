package app.config;

public abstract class ConfigCallback {

    /**
     * Reports the store's type and whether a new config was saved.
     */
    public abstract void onResult(int type, boolean hasConfig);

}
