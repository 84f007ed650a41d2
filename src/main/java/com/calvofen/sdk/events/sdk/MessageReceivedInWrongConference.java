package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.events.BaseEvent;

/**
 * A message sent to a conference other than the current one.
 */
public class MessageReceivedInWrongConference extends BaseEvent {
    public final String userId;
    public final String conferenceId;

    public MessageReceivedInWrongConference(String userId, String conferenceId, String message) {
        super(message);
        this.userId = userId;
        this.conferenceId = conferenceId;
    }
}
