/*
 * Names the three states of a socket connection: connecting, connected and closed.
 */
package com.calvofen.sdk.services.authenticate;

public enum WebSocketState {
    CONNECTING,
    CONNECTED,
    CLOSED
}
