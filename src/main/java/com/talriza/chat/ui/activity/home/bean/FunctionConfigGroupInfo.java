/*
 * Groups a permanent-notification switch and a message-notification setting, each parsed as a
 * nested object.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

@Keep
public class FunctionConfigGroupInfo {

    private FunctionConfigInfo permanent; //常驻通知
    private NotificationConfigInfo notification; // 消息通知

    /**
     * 是否开启常驻通知
     */
    public boolean isPermanentNotificationEnabled() {
        // False when the permanent entry is missing as well as when its switch is off.
        return permanent != null && permanent.isEnabled();
    }

    public NotificationConfigInfo getNotification() {
        return notification;
    }

    public void setNotification(NotificationConfigInfo notification) {
        this.notification = notification;
    }

    @Keep
    public static class NotificationConfigInfo {
        /**
         * Stays 0 when absent from the data.
         */
        private int maxDisplayNum = 0; // 消息通知最大展示数量

        public int getMaxDisplayNum() {
            return maxDisplayNum;
        }

        public void setMaxDisplayNum(int maxDisplayNum) {
            this.maxDisplayNum = maxDisplayNum;
        }
    }

    @Keep
    public static class FunctionConfigInfo{
        /**
         * Only the value 1 counts as enabled; 0, the default, and any other value mean off.
         */
        private int switchStatus = 0; // 通知推送开关 ，1：开启

        public boolean isEnabled() {
            return switchStatus == 1;
        }
    }
}
