/*
 * Stops the user's own video in the current conference and reports the outcome through a Boolean
 * promise. Local media is stopped first. The call is rejected if there is no media engine, no
 * conference, or video that is not STARTED. Otherwise the state moves to STOPPING, the server's
 * stop-video endpoint is called, and its answer is passed to createVideoAnswer. The state is then
 * set to STOPPED on both success and failure. Each state change is posted on the event bus as a
 * VideoStateEvent.
 */
package com.calvofen.sdk.services.conference.promises;

import android.util.Log;

import com.calvofen.android.media.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.promise.solve.ThenVoid;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.sdk.StopVideoAnswerEvent;
import com.calvofen.sdk.events.v2.VideoStateEvent;
import com.calvofen.sdk.json.StopVideoResponse;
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

public class StopVideoPromise extends AbstractPromiseable<Boolean, IRestApiVideo>
{

    private static final String TAG = StopVideoPromise.class.getSimpleName();

    /**
     * Holder through which every video-state change in this class is made, rather than setting it
     * on the information object directly.
     */
    private final ConferenceInformationHolder conferenceInformationHolder;

    public StopVideoPromise(ConferenceService parent,
                            MediaDeviceService mediaDeviceService,
                            IRestApiVideo apiRestCall,
                            ConferenceInformation information,
                            EventBus eventBus,
                            ConferenceInformationHolder conferenceInformationHolder)
    {
        super(parent, mediaDeviceService, apiRestCall, information, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
    }

    @Override
    public Promise<Boolean> createPromise()
    {
        return new Promise<>(solver ->
                {
                    log("stoppping video");
                    MediaSDK media = getMedia();
                    ConferenceInformation information = getInformation();

                    if (null != media)
                    {
                        // Local video is stopped before any conference check, so it is already off
                        // even when the promise is then rejected as not in a conference.
                        media.stopVideo();

                        // The parent's isInConference is checked as well as information, so stale
                        // information alone cannot carry the call forward.
                        if (null == information || !getParent().isInConference())
                        {
                            Log.d(TAG, "stopVideo: not in conf");
                            solver.reject(new NotInConferenceException());
                            return;
                        }

                        // The flag is cleared before the state check, so it stays false even when
                        // the call is rejected for a wrong state.
                        information.setRequestedOwnVideo(false);

                        // Only STARTED can be stopped; any other state, such as STOPPING while an
                        // earlier call's request is in flight, rejects without changing state.
                        if (!VideoState.STARTED.equals(information.getVideoState()))
                        {
                            log("stopping video failed : maybe already in some...");
                            solver.reject(new IllegalStateException("can not stop video, pending ?"));
                            return;
                        }

                        // Setting STOPPING before the request makes a second call made during it
                        // fail the STARTED check above.
                        conferenceInformationHolder.setVideoState(information, VideoState.STOPPING);
                        getEventBus().post(new VideoStateEvent(information.getConference(), VideoState.STOPPING));


                        String conferenceId = information.getConference().getId();
                        String userId = CalvofenPreferences.id();

                        // Failures from this request are tagged with the STOP_VIDEO origin and,
                        // like failures of the later steps, reach the error handler below.
                        HttpHelper.promise(getApiRestCall().stopVideo(conferenceId, userId),
                                ServerErrorOrigin.STOP_VIDEO)
                                .then((ThenPromise<HttpHelper.HttpAnswer<StopVideoResponse>, Object>) stopVideoResponseHttpAnswer ->
                                {
                                    StopVideoResponse stopVideoResponse = stopVideoResponseHttpAnswer.object;
                                    // Media is stopped and the flag cleared again once the server
                                    // answers.
                                    media.stopVideo();
                                    information.setRequestedOwnVideo(false);

                                    getEventBus().post(new StopVideoAnswerEvent(true));

                                    // The promise returned here supplies the Boolean that the next
                                    // step receives and resolves with.
                                    return createVideoAnswer(stopVideoResponse.participantId, stopVideoResponse.description, stopVideoResponse.candidates);
                                })
                                .then((ThenVoid<Boolean>) result ->
                                {
                                    conferenceInformationHolder.setVideoState(information, VideoState.STOPPED);
                                    getEventBus().post(new VideoStateEvent(information.getConference(), VideoState.STOPPED));
                                    solver.resolve(result);
                                })
                                .error(error ->
                                {
                                    // The failure path also ends in STOPPED, so the state never
                                    // stays STOPPING after a failed request.
                                    conferenceInformationHolder.setVideoState(information, VideoState.STOPPED);
                                    getEventBus().post(new VideoStateEvent(information.getConference(), VideoState.STOPPED));
                                    solver.reject(error);
                                });

                    } else
                    {
                        // Without media, nothing else runs: no state change, no event and no
                        // request.
                        Log.d(TAG, "stopVideo: media is null");
                        solver.reject(new MediaEngineException("media is null"));
                    }
                }
        );
    }

}
