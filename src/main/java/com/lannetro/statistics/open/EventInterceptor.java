package com.lannetro.statistics.open;

/**
 * statistics事件拦截器
 */
public interface EventInterceptor {
    /**
     * 拦截事件并修改事件参数
     *
     * @param eventItem 被修改的事件
     * @return 修改后的事件
     */
    StatisticsEvent intercept(StatisticsEvent eventItem);
}
