package com.calvofen.sdk.models;

import java.util.ArrayList;
import java.util.List;

public class Conference {
    private String id;
    private List<Participant> participants = new ArrayList<>();

    public Conference(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<Participant> getParticipants() {
        return participants;
    }
}
