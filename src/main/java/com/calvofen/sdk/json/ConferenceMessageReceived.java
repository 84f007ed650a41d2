/*
 * Gson target for "ConferenceMessageReceived" frames: user id, conference id and message text.
 */
package com.calvofen.sdk.json;

public class ConferenceMessageReceived extends Event {
    public String userId;
    public String conferenceId;
    public String message;
}
