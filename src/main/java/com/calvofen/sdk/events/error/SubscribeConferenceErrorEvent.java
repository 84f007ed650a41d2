/*
 * Holds the message of a failed conference subscription, fixed at construction.
 */
package com.calvofen.sdk.events.error;

public class SubscribeConferenceErrorEvent {
    public final String message;

    public SubscribeConferenceErrorEvent(String message) {
        this.message = message;
    }
}
