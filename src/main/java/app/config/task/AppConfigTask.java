package app.config.task;

import app.config.ConfigCallback;
import app.report.log.LogUtil;
import app.report.task.Result2;

import com.transsion.athena.core.data.model.ReportBatch;
import com.transsion.common.DeviceHelper;

import core.util.text.log.LogBuilder;

/**
 * Every path through doWork decrements the owner's pending count exactly once.
 */
class AppConfigTask extends app.report.task.AppConfigTask {

    final ConfigManager owner;
    final ReportBatch store;
    final int maxRetries;
    final long ttlMillis;
    final ConfigCallback callback;

    AppConfigTask(ConfigManager owner, int type, String path, long cachedVersion,
                  ReportBatch store, int maxRetries, long ttlMillis, ConfigCallback callback) {
        super(type, path, cachedVersion);
        this.owner = owner;
        this.store = store;
        this.maxRetries = maxRetries;
        this.ttlMillis = ttlMillis;
        this.callback = callback;
    }

    @Override
    public Result2<String> doWork() {
        final Result2<String> result = super.doWork();
        // A null result is never posted, so the count is released here.
        if (result == null) {
            owner.pendingCount.decrementAndGet();
            LogUtil.LOGGER.error("GetAppConfigTask return null");
            return null;
        }

        // Posted at the front of the queue so the result is applied before other queued handler
        // work.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                boolean modified = false;
                // code 0 carries a config, 1 only refreshes the schedule, anything else counts as a retry
                switch (result.code) {
                    // No break here, so a saved config also resets dimension and schedule as in
                    // case 1.
                    case 0:
                        modified = true;
                        LogUtil.LOGGER.info(LogBuilder.start("appConfig = ").append(result.data).toString());
                        owner.saveConfig(store, result.data);
                        if (DeviceHelper.getInstance() != null) {
                            DeviceHelper.getInstance().onConfigReady(store);
                        }
                    case 1: {
                        store.setDimension(maxRetries);
                        // Next run time is now plus the TTL, e.g. now + 60000 for a one-minute
                        // TTL.
                        store.resetNpt(System.currentTimeMillis() + ttlMillis);
                        break;
                    }
                    default: {
                        store.setRetryCount(store.getRetryCount() + 1);
                        break;
                    }
                }
                if (callback != null) {
                    callback.onResult(store.getType(), modified);
                }
                // Decremented last, after the store and callback are updated.
                owner.pendingCount.decrementAndGet();
            }
        });
        return result;
    }

}
