package com.calvofen.sdk.services.screenshare;

/**
 * Asks the app to launch the screen capture permission request (ScreenShareService.sendUserPermissionRequest).
 */
public class RequestScreenSharePermissionEvent {
}
