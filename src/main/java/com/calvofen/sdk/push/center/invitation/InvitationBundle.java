package com.calvofen.sdk.push.center.invitation;

import java.util.HashMap;
import java.util.Map;

/**
 * An invitation to a conference, from a push's data; the conference's id is under {@link #CONFERENCE_ID}.
 */
public class InvitationBundle {
    public static final String CONFERENCE_ID = "conferenceId";

    private final Map<String, String> data;

    public InvitationBundle(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> asMap() {
        return data;
    }
}
