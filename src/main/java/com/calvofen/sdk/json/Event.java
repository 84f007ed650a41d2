package com.calvofen.sdk.json;

/**
 * An event of the server's socket: a JSON object named by its "type".
 */
public class Event implements InterfaceEvent {
    private String type;

    public String getType() {
        return type;
    }
}
