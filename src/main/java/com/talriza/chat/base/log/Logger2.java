package com.talriza.chat.base.log;

/**
 * 日志代理接口，由 {@link LogManager} 转发调用
 */
public interface Logger2 {

    /**
     * @param tag  事件标签
     * @param logData 数据
     */
    void log(int level, String tag, PageLogData logData);

    /**
     * @param tag   上报事件标签
     * @param logData 数据
     */
    void report(int level, String tag, PageLogData logData);

    void clear();

    void release();

    void flush();
}
