/*
 * Carries the socket's new WebSocketState, set once when the event is built.
 */
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.services.authenticate.WebSocketState;

public class SocketStateChangeEvent {
    public final WebSocketState state;

    public SocketStateChangeEvent(WebSocketState state) {
        this.state = state;
    }
}
