/*
 * Stops sharing the screen in the current conference. After the in-conference check, it stops the
 * local capturer and turns the screen share flag off. It then tells the server and answers the
 * server's offer through the inherited createVideoAnswer.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.promise.solve.ThenVoid;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.json.StopVideoResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiScreenShare;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Stops the screen share: the media's screen capturer (the screen share is then off), then the server's offer and
 * the answer.
 */
public class StopScreenSharePromise extends AbstractPromiseable<Boolean, IRestApiScreenShare> {

    public StopScreenSharePromise(ConferenceService parent, MediaDeviceService mediaDeviceService,
                                  IRestApiScreenShare apiRestCall, ConferenceInformation information, EventBus eventBus) {
        super(parent, mediaDeviceService, apiRestCall, information, eventBus);
    }

    @Override
    public Promise<Boolean> createPromise() {
        return new Promise<>(solver -> {
            MediaSDK media = getMedia();
            ConferenceInformation information = getInformation();
            // Rejects without stopping anything when there is no media, no information, or the
            // user is not in a conference.
            if (null == media || null == information || !getParent().isInConference()) {
                solver.reject(new NotInConferenceException());
                return;
            }

            media.stopScreenCapturer();
            // Capture stops and the flag turns off before the server is told, and nothing restores
            // them if the request fails.
            information.setScreenShareOn(false);

            HttpHelper.promise(getApiRestCall().stopScreenShare(information.getConference().getId(), CalvofenPreferences.id()),
                    ServerErrorOrigin.STOP_SCREEN_SHARE)
                    .then((ThenPromise<HttpHelper.HttpAnswer<StopVideoResponse>, Object>) answer ->
                            createVideoAnswer(answer.object.participantId, answer.object.description, answer.object.candidates))
                    .then((ThenVoid<Boolean>) solver::resolve)
                    .error(solver::reject);
        });
    }
}
