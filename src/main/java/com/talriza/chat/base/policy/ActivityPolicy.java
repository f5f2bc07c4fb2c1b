/*
 * Optional exit-flow flags an activity can implement; both default to false.
 */
package com.talriza.chat.base.policy;

/**
 * 协议类。适用于 activity 的退出流程
 */
public interface ActivityPolicy {

    default boolean shouldBroadcastExit() {
        return false;
    }

    default boolean shouldSkipExitReceiver() {
        return false;
    }
}
