package com.calvofen.sdk.json;

import com.calvofen.sdk.models.Participant;

/**
 * The server's word that a participant joined a conference.
 */
public class ParticipantAdded extends Event {
    public String conferenceId;
    public Participant participant;
}
