/*
 * The state the last event left a file or video presentation in.
 */
package com.calvofen.sdk.services.presentation;

public enum PresentationState {
    STARTED,
    PLAY,
    PAUSED,
    SEEK,
    STOP
}
