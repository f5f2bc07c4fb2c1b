/*
 * Fetches the global configuration by calling RequestHelper.requestConfig with the url, an empty
 * body and the timeout, at priority 3.
 */
package app.report.task;

import app.report.log.LogUtil;

public class GlobalConfigTask extends Task<Result2<String>> {

    private long timeout;
    private String url;

    public GlobalConfigTask(String url, long timeout) {
        this.url = url;
        this.timeout = timeout;
        this.priority = 3;
    }

    @Override
    public String getKey() {
        return "GlobalConfig";
    }

    @Override
    public boolean equals(Object obj) {
        // Every instance equals every other, matching the fixed key, so the executor holds at most
        // one of these tasks at a time.
        return obj instanceof GlobalConfigTask;
    }

    @Override
    public Result2<String> doWork() {
        if (cancelled) {
            LogUtil.LOGGER.debug("GetGlobalConfigTask cancelled");
            return null;
        }
        return RequestHelper.requestConfig(url, "", timeout);
    }
}
