package com.calvofen.sdk.json;

/**
 * Who the app's user is, for the server.
 */
public class ParticipantInfo {
    public String externalId;
    public String name;

    public ParticipantInfo(String externalId, String name) {
        this.externalId = externalId;
        this.name = name;
    }
}
