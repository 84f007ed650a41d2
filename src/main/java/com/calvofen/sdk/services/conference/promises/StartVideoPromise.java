/*
 * Starts the user's camera video in the current conference. After the in-conference check, it
 * marks own video requested, moves the state to STARTING and starts the default camera. It then
 * asks the server to start video and answers its offer through the inherited createVideoAnswer.
 * Success moves the state to STARTED; the error handler stops the camera and moves it to STOPPED.
 * Each state change goes through the shared ConferenceInformationHolder and is posted as a
 * VideoStateEvent.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.promise.solve.ThenVoid;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.v2.VideoStateEvent;
import com.calvofen.sdk.json.StartVideoResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiVideo;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.services.media.VideoState;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts the camera video: the default camera, then the server's offer and the answer.
 */
public class StartVideoPromise extends AbstractPromiseable<Boolean, IRestApiVideo> {

    /**
     * The same holder ConferenceService uses, so state changes land on the object every caller
     * sees for this conference.
     */
    private final ConferenceInformationHolder conferenceInformationHolder;

    public StartVideoPromise(ConferenceService parent, MediaDeviceService mediaDeviceService, IRestApiVideo apiRestCall,
                             ConferenceInformation information, EventBus eventBus,
                             ConferenceInformationHolder conferenceInformationHolder) {
        super(parent, mediaDeviceService, apiRestCall, information, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
    }

    @Override
    public Promise<Boolean> createPromise() {
        return new Promise<>(solver -> {
            MediaSDK media = getMedia();
            ConferenceInformation information = getInformation();
            // information is the current conference captured when the promise object was built, so
            // a null here means the service had none then.
            if (null == media || null == information || !getParent().isInConference()) {
                solver.reject(new NotInConferenceException());
                return;
            }

            // requestedOwnVideo turns true before anything can fail, and this class does not reset
            // it on failure.
            information.setRequestedOwnVideo(true);
            setVideoState(information, VideoState.STARTING);
            // The camera is named by the media device's camera context default and starts before
            // the server request.
            media.startVideo(CalvofenSDK.mediaDevice().getCameraContext().getDefaultCameraName());

            // The request carries the conference id and the participant id stored at sign-in.
            HttpHelper.promise(getApiRestCall().startVideo(information.getConference().getId(), CalvofenPreferences.id()),
                    ServerErrorOrigin.START_VIDEO)
                    .then((ThenPromise<HttpHelper.HttpAnswer<StartVideoResponse>, Object>) answer ->
                            createVideoAnswer(answer.object.participantId, answer.object.description, answer.object.candidates))
                    .then((ThenVoid<Boolean>) result -> {
                        // STARTED is set only after the answer step completes, and the promise
                        // resolves with that step's result.
                        setVideoState(information, VideoState.STARTED);
                        solver.resolve(result);
                    })
                    .error(error -> {
                        // Stops the camera started above and posts STOPPED, so listeners see
                        // STARTING followed by STOPPED.
                        media.stopVideo();
                        setVideoState(information, VideoState.STOPPED);
                        solver.reject(error);
                    });
        });
    }

    private void setVideoState(ConferenceInformation information, VideoState state) {
        conferenceInformationHolder.setVideoState(information, state);
        // Every change is both stored and posted with the information's conference, so one start
        // call posts STARTING then STARTED or STOPPED.
        getEventBus().post(new VideoStateEvent(information.getConference(), state));
    }
}
