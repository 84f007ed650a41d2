package com.calvofen.sdk.push.center.management;

/**
 * How an incoming invitation is shown.
 */
public enum NotificationMode {
    FULL_SCREEN_ACTIVITY,
    HEADS_UP_NOTIFICATION
}
