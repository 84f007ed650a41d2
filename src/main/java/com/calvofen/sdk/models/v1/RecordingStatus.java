/*
 * Whether a conference is being recorded, as exactly two states.
 */
package com.calvofen.sdk.models.v1;

public enum RecordingStatus {
    RECORDING,
    NOT_RECORDING
}
