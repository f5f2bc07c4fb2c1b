package app.config.task;

import app.config.ConfigCallback;
import app.report.log.LogUtil;
import app.report.task.Result2;

import android.os.Message;

import com.transsion.athena.core.data.model.ConfigUtils;
import com.transsion.athena.core.data.model.ReportConfig;
import com.transsion.athena.core.data.model.ReportSwitch;

class GlobalConfigTask extends app.report.task.GlobalConfigTask {

    final ConfigManager owner;
    final ReportConfig config;
    final ConfigCallback callback;

    GlobalConfigTask(ConfigManager owner, String basePath, long cachedVersion, ReportConfig config, ConfigCallback callback) {
        super(basePath, cachedVersion);
        this.owner = owner;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public Result2<String> doWork() {
        Result2<String> result = super.doWork();

        // Null results are not posted, so the count is released here.
        if (result == null) {
            owner.pendingCount.decrementAndGet();
            LogUtil.LOGGER.error("GetGlobalConfigTask return null");
            return null;
        }
        // code -1: schedule message 298 once instead of handling the result now
        if (result.code == -1 && ConfigUtils.isValid(config.getPathBytes()) && ReportSwitch.isEnabled()
                && !handler.hasMessages(ConfigManager.MSG_RETRY_GLOBAL)) {
            Message message = handler.obtainMessage(ConfigManager.MSG_RETRY_GLOBAL);
            message.arg1 = 1;
            // The delay is 5 * 60 * 1000 = 300000 ms, five minutes.
            handler.sendMessageDelayed(message, 5 * 60 * 1000);
            // The result is not posted on this path, so the count is released here.
            owner.pendingCount.decrementAndGet();
            return result;
        }
        handler.postAtFrontOfQueue(new GlobalConfigRunnable(this, result));
        return result;
    }

}
