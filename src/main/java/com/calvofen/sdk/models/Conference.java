/*
 * Conference model holding an id, a participant list and optional recording details. The nested
 * RecordingInformation groups the recording's status, its participant id and its start time. All
 * state is plain mutable fields behind getters and setters, with no locking, so callers sharing an
 * instance across threads must synchronize themselves.
 */
package com.calvofen.sdk.models;

import com.calvofen.sdk.models.v1.RecordingStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Conference {
    private String id;
    /**
     * Initialized empty, so a Conference built by its constructor starts with no participants
     * rather than null.
     */
    private List<Participant> participants = new ArrayList<>();
    /**
     * Null until setRecordingInformation is called, so readers must handle a conference with no
     * recording details.
     */
    private RecordingInformation recordingInformation;

    public Conference(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this Conference.
     */
    public List<Participant> getParticipants() {
        return participants;
    }

    public RecordingInformation getRecordingInformation() {
        return recordingInformation;
    }

    public void setRecordingInformation(RecordingInformation recordingInformation) {
        this.recordingInformation = recordingInformation;
    }

    /**
     * The conference's recording: its status, who started it and when.
     */
    public static class RecordingInformation {
        private RecordingStatus recordingStatus;
        private String recordingParticipant;
        /**
         * Null until set; a Date, so the millisecond timestamps of recording events have to be
         * wrapped before storing.
         */
        private Date startRecordTimestamp;

        public RecordingStatus getRecordingStatus() {
            return recordingStatus;
        }

        public void setRecordingStatus(RecordingStatus recordingStatus) {
            this.recordingStatus = recordingStatus;
        }

        public String getRecordingParticipant() {
            return recordingParticipant;
        }

        public void setRecordingParticipant(String recordingParticipant) {
            this.recordingParticipant = recordingParticipant;
        }

        public Date getStartRecordTimestamp() {
            return startRecordTimestamp;
        }

        public void setStartRecordTimestamp(Date startRecordTimestamp) {
            this.startRecordTimestamp = startRecordTimestamp;
        }
    }
}
