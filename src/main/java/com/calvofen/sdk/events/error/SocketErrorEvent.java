/*
 * Wraps a socket failure's message, handing it up to the BaseEvent constructor.
 */
package com.calvofen.sdk.events.error;

import com.calvofen.sdk.events.BaseEvent;

/**
 * The session's socket failed.
 */
public class SocketErrorEvent extends BaseEvent {
    public SocketErrorEvent(String message) {
        super(message);
    }
}
