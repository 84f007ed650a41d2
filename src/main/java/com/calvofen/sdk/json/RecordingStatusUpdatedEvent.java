package com.calvofen.sdk.json;

/**
 * The server's word that a conference's recording started or stopped: who did it and when (ms since the epoch);
 * recordingStatus is the name of a {@link com.calvofen.sdk.models.v1.RecordingStatus}.
 */
public class RecordingStatusUpdatedEvent extends Event {
    public String conferenceId;
    public String participantId;
    public String recordingStatus;
    public long timeStamp;

    public RecordingStatusUpdatedEvent(String conferenceId, String participantId, String recordingStatus, long timeStamp) {
        this.conferenceId = conferenceId;
        this.participantId = participantId;
        this.recordingStatus = recordingStatus;
        this.timeStamp = timeStamp;
    }
}
