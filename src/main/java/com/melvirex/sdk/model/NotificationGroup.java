package com.melvirex.sdk.model;

/**
 * Closed set of notification groups; callers compare by reference, so instances are only the three
 * constants.
 */
public final class NotificationGroup {
    /**
     * The default group has no tag and id -1; the other groups carry the tag and id their
     * notifications are posted under.
     */
    public static final NotificationGroup DEFAULT = new NotificationGroup(null, -1, "tag_lannetro_default");
    public static final NotificationGroup LIKE_VIEW = new NotificationGroup("tag_lannetro_like_view", 3100, "com.melvirex.sdk.notification.group.like_view");
    public static final NotificationGroup SHOW_ONCE = new NotificationGroup("tag_lannetro_show_once", 3200, "com.melvirex.sdk.notification.group.show_once");

    private final int id;
    private final String tag;
    private final String groupName;

    private NotificationGroup(String tag, int id, String groupName) {
        this.tag = tag;
        this.id = id;
        this.groupName = groupName;
    }

    public String getTag() {
        return tag;
    }

    public int getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Null counts as default, so callers need not check for null first.
     */
    public static boolean isDefault(NotificationGroup group) {
        return group == null || group == DEFAULT;
    }
}
