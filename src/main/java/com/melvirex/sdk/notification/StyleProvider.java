/*
 * Supplies a BaseNotificationStyle through a single getStyle method.
 */
package com.melvirex.sdk.notification;

import com.melvirex.sdk.notification.style.BaseNotificationStyle;

public interface StyleProvider {
    BaseNotificationStyle getStyle();
}
