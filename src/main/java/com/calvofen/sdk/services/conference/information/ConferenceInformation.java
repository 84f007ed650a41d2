/*
 * Holds the SDK's mutable record of one conference: the server's conference object, the local
 * video state, whether own video was requested, and whether screen share is on. The conference
 * begins as a placeholder built from the id until join stores the server's answer.
 */
package com.calvofen.sdk.services.conference.information;

import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.services.media.VideoState;

/**
 * What the SDK knows of one conference: the server's conference and the local video.
 */
public class ConferenceInformation {
    private Conference conference;
    /**
     * A new record starts with video stopped and both flags false.
     */
    private VideoState videoState = VideoState.STOPPED;
    private boolean requestedOwnVideo;
    private boolean screenShareOn;

    public ConferenceInformation(String conferenceId) {
        conference = new Conference(conferenceId);
    }

    public Conference getConference() {
        return conference;
    }

    public void setConference(Conference conference) {
        this.conference = conference;
    }

    public VideoState getVideoState() {
        return videoState;
    }

    /**
     * Package-private, so outside this package the video state changes only through
     * ConferenceInformationHolder.
     */
    void setVideoState(VideoState videoState) {
        this.videoState = videoState;
    }

    public boolean isRequestedOwnVideo() {
        return requestedOwnVideo;
    }

    public void setRequestedOwnVideo(boolean requestedOwnVideo) {
        this.requestedOwnVideo = requestedOwnVideo;
    }

    public boolean isScreenShareOn() {
        return screenShareOn;
    }

    public void setScreenShareOn(boolean screenShareOn) {
        this.screenShareOn = screenShareOn;
    }
}
