package com.calvofen.sdk.json;

public class BroadcastEvent extends Event {
    /** The broadcast event, itself JSON. */
    public String message;
}
