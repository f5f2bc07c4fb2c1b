/*
 * Describes a page to the tracking code: PageTracker skips any page whose isTrackable is false,
 * maps logPageType to the page-view event name, and copies the three maps onto that event.
 */
package com.lannetro.statistics.open;

import java.util.HashMap;

public interface PageTrackable {
    /**
     * 页面ID
     */
    String getPageId2();

    /**
     * 页面名称
     */
    String getPageName();

    /**
     * 页面埋点开关
     * 说明：自主控制当前页面是否要埋点
     */
    boolean isTrackable();

    /**
     * 页面类型
     */
    default int logPageType() {
        // PageTracker names only types 0 to 3, so this default of 10 yields no page-view event
        // unless overridden.
        return 10;
    }

    /**
     * 获取页面其他描述
     */
    default LogInfoExtra getPageDetail() {
        return null;
    }

    /**
     * @return objectId
     */
    default HashMap<String, String> eventObjectId() {
        return null;
    }

    default HashMap<String, String> eventResultSet() {
        return null;
    }

    default HashMap<String, String> getEventAnchors() {
        return null;
    }
}
