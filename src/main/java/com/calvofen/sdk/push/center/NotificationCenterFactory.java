package com.calvofen.sdk.push.center;

/**
 * The SDK's notification center.
 */
public class NotificationCenterFactory {
    public static final NotificationCenter instance = new NotificationCenter();
}
