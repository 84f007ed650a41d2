package com.calvofen.sdk.services.notification;

/**
 * The app's source of push tokens, kept by the SDK (NotificationService.setNotificationTokenProvider).
 */
public interface INotificationTokenProvider {
}
