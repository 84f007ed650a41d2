/*
 * Reports a successful camera switch through one immutable isFront flag.
 */
package com.calvofen.sdk.events.sdk;

public class CameraSwitchSuccessEvent {
    public final boolean isFront;

    public CameraSwitchSuccessEvent(boolean isFront) {
        this.isFront = isFront;
    }
}
