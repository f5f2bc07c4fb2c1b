/*
 * Fetches the configuration for one app id. doWork builds the common request parameters, adds the
 * id under "sname" and posts the JSON to the url through RequestHelper.requestConfig within the
 * timeout. Both getKey and equals depend only on the app id, so the executor keeps at most one
 * pending task per app.
 */
package app.report.task;

import android.util.Log;

import com.transsion.athena.core.net.request.CommonParams;

import org.json.JSONObject;

import app.report.log.LogUtil;

public class AppConfigTask extends Task<Result2<String>> {

    private int appId;
    private String url;
    private long timeout;

    public AppConfigTask(int appId, String url, long timeout) {
        this.appId = appId;
        this.url = url;
        this.timeout = timeout;
        // Priority 2 sits above the default of 1 and below the global config task's 3 in
        // Task.compareTo, where higher values sort first.
        this.priority = 2;
    }

    @Override
    public String getKey() {
        return "AppConfig-" + appId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppConfigTask)) {
            return false;
        }
        return appId == ((AppConfigTask)obj).appId;
    }

    @Override
    public Result2<String> doWork() {
        // A cancelled task returns null instead of a result and sends nothing.
        if (cancelled) {
            LogUtil.LOGGER.debug("GetAppConfigTask cancelled");
            return null;
        }
        // If building the parameters throws, the body stays empty and the request is still sent.
        String jsonStr = "";
        try {
            JSONObject jsonObject = CommonParams.build();
            jsonObject.put("sname", String.valueOf(appId));
            jsonStr = jsonObject.toString();
        } catch (Exception e) {
            LogUtil.LOGGER.error(Log.getStackTraceString(e));
        }
        return RequestHelper.requestConfig(url, jsonStr, timeout);
    }
}
