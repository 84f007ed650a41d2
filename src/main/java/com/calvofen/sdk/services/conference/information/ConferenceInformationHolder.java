package com.calvofen.sdk.services.conference.information;

import com.calvofen.sdk.services.media.VideoState;

import java.util.HashMap;
import java.util.Map;

/**
 * The information of each conference seen, by conference id; the one place their video state changes.
 */
public class ConferenceInformationHolder {
    private final Map<String, ConferenceInformation> informations = new HashMap<>();

    public synchronized ConferenceInformation get(String conferenceId) {
        ConferenceInformation information = informations.get(conferenceId);
        if (null == information) {
            information = new ConferenceInformation(conferenceId);
            informations.put(conferenceId, information);
        }
        return information;
    }

    public void setVideoState(ConferenceInformation information, VideoState state) {
        information.setVideoState(state);
    }
}
