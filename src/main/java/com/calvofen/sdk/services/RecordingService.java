/*
 * Starts and stops conference recording through promise objects backed by the recording REST
 * endpoint, and tracks whether recording is on by listening for recording status updates. start
 * and stop each build a fresh promise object from the conference service, the media device
 * service, the endpoint, the current conference and the event bus. The isRecording flag is written
 * only by the event handler, so it changes when a status update arrives rather than when start or
 * stop is called. The same handler stores the recording details on the conference the event names.
 */
package com.calvofen.sdk.services;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.json.RecordingStatusUpdatedEvent;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.v1.RecordingStatus;
import com.calvofen.sdk.network.endpoints.IRestApiRecording;
import com.calvofen.sdk.services.conference.promises.StartRecordingPromiseable;
import com.calvofen.sdk.services.conference.promises.StopRecordingPromiseable;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordingService extends AbstractCalvofenService<IRestApiRecording> {
    private static final String TAG = RecordingService.class.getSimpleName();
    /**
     * Written only from status events; calling start or stop alone leaves it unchanged.
     */
    private boolean isRecording = false;
    private boolean isICERestartEnabled = false;

    public RecordingService(final SdkEnvironmentHolder holder) {
        super(holder, IRestApiRecording.class);
        // Registration lets onEvent receive RecordingStatusUpdatedEvent posts.
        registerEventBus();
    }

    /**
     * Built on each call with the conference that is current at that moment; the promise's result
     * is decided by StartRecordingPromiseable.
     */
    public Promise<Boolean> start() {
        ConferenceService conferenceService = CalvofenSDK.conference();

        return new StartRecordingPromiseable(
                conferenceService,
                CalvofenSDK.mediaDevice(),
                getService(),
                conferenceService.getCurrentConference(),
                getEventBus())
                .createPromise();
    }

    /**
     * Mirrors start, using StopRecordingPromiseable with the conference that is current at call
     * time.
     */
    public Promise<Boolean> stop() {
        ConferenceService conferenceService = CalvofenSDK.conference();

        return new StopRecordingPromiseable(
                conferenceService,
                CalvofenSDK.mediaDevice(),
                getService(),
                conferenceService.getCurrentConference(),
                getEventBus())
                .createPromise();
    }

    public boolean isRecording() {
        return isRecording;
    }






    //region events


    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    public void onEvent(RecordingStatusUpdatedEvent event) {
        // Priority 999 makes this run before lower-priority subscribers on the main thread, so
        // they already see the updated flag and conference details.
        ConferenceService service = CalvofenSDK.conference();
        // Uses the conference id carried by the event, which need not be the current conference.
        Conference conference = service.getConferenceInformation(event.conferenceId).getConference();

        // Updates apply only when the participant who changed the status is known to the
        // conference service; otherwise the event is ignored and the flag stays as it was.
        if (null != service.findParticipantById(event.participantId)) {
            Conference.RecordingInformation information = new Conference.RecordingInformation();

            // Enum.valueOf throws for a status string matching no constant; any known status other
            // than RECORDING is treated as not recording.
            if (RecordingStatus.valueOf(event.recordingStatus) == RecordingStatus.RECORDING) {
                isRecording = true;
                // The event timestamp is read as milliseconds since the epoch, as Date expects.
                information.setStartRecordTimestamp(new Date(event.timeStamp));
                information.setRecordingStatus(RecordingStatus.RECORDING);
                information.setRecordingParticipant(event.participantId);
            } else {
                isRecording = false;

                information.setStartRecordTimestamp(null);
                information.setRecordingStatus(RecordingStatus.NOT_RECORDING);
                information.setRecordingParticipant(null);
            }

            // A new information object replaces the previous one whole on each accepted event.
            conference.setRecordingInformation(information);
        }
    }
    //endregion
}
