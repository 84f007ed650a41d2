/*
 * Event for a conference message that keeps the user id and conference id in final fields, while
 * BaseEvent holds the message text.
 */
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.events.BaseEvent;

/**
 * A message sent to the current conference.
 */
public class MessageReceived extends BaseEvent {
    public final String userId;
    public final String conferenceId;

    public MessageReceived(String userId, String conferenceId, String message) {
        super(message);
        this.userId = userId;
        this.conferenceId = conferenceId;
    }
}
