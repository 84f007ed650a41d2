package com.calvofen.sdk.json;

/**
 * What the dispatcher posts on the event bus.
 */
public interface InterfaceEvent {
}
