package app.config.task;

import app.report.log.LogUtil;
import app.report.task.Result2;

import com.transsion.common.DeviceHelper;

/**
 * Applies a global config result on the handler thread and releases one pending slot.
 */
class GlobalConfigRunnable implements Runnable {

    final GlobalConfigTask task;
    final Result2 response;

    GlobalConfigRunnable(GlobalConfigTask task, Result2 response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void run() {
        switch (response.code) {
            case 1: {
                long now = System.currentTimeMillis();
                // Both success and refresh push the next run one sync period ahead.
                task.config.resetNptAndRetry(now + task.config.getSyncPeriod());
                break;
            }
            case 0: {
                LogUtil.LOGGER.info("globalConfig success");
                task.owner.saveGlobalConfig((String) response.data);
                if (DeviceHelper.getInstance() != null) {
                    DeviceHelper.getInstance().onGlobalConfigReady((String) response.data);
                }
                long now = System.currentTimeMillis();
                task.config.resetNptAndRetry(now + task.config.getSyncPeriod());
                if (task.callback != null) {
                    task.callback.onResult(0, true);
                }
                break;
            }
            default: {
                // Failures only count a retry and leave the schedule unchanged.
                task.config.setRetryCount(task.config.getRetryCount() + 1);
                break;
            }
        }

        task.owner.statusListener.onUpdate(task.owner.source.getState());
        // Runs on every code, so the pending count always drops once.
        task.owner.pendingCount.decrementAndGet();
    }
}
