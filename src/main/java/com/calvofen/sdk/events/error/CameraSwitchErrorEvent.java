/*
 * Holds the message of a failed camera switch, fixed at construction.
 */
package com.calvofen.sdk.events.error;

public class CameraSwitchErrorEvent {
    public final String message;

    public CameraSwitchErrorEvent(String message) {
        this.message = message;
    }
}
