package com.calvofen.sdk.push.center.management;

/**
 * The notification mode used on every device, whatever the version filters say; NONE lets them choose.
 */
public enum EnforcedNotificationMode {
    NONE(null),
    FULL_SCREEN_ACTIVITY(NotificationMode.FULL_SCREEN_ACTIVITY),
    HEADS_UP_NOTIFICATION(NotificationMode.HEADS_UP_NOTIFICATION);

    public final NotificationMode mode;

    EnforcedNotificationMode(NotificationMode mode) {
        this.mode = mode;
    }
}
