/*
 * Carries one immutable success flag for a stop-video answer.
 */
package com.calvofen.sdk.events.sdk;

public class StopVideoAnswerEvent {
    public final boolean isSuccess;

    public StopVideoAnswerEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
