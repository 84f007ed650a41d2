package com.calvofen.sdk.services.notification;

/**
 * Where the SDK keeps the app's token provider.
 */
public class NotificationTokenHolderFactory {
    public static INotificationTokenProvider provider;
}
