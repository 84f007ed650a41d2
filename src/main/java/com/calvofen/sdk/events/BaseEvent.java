package com.calvofen.sdk.events;

import com.calvofen.sdk.json.InterfaceEvent;

/**
 * An event the SDK itself posts, with the text it carries.
 */
public abstract class BaseEvent implements InterfaceEvent {
    public final String message;

    protected BaseEvent(String message) {
        this.message = message;
    }
}
