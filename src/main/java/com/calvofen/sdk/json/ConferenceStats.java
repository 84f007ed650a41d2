package com.calvofen.sdk.json;

import java.util.Map;

/**
 * The server's quality score of each participant of a conference.
 */
public class ConferenceStats extends Event {
    private String conference_id;
    private Map<String, Float> scores;

    public String getConference_id() {
        return conference_id;
    }

    /** The participant's score, 0 when the server gives none. */
    public float getScore(String participantId) {
        Float score = null == scores ? null : scores.get(participantId);
        return null == score ? 0 : score;
    }
}
