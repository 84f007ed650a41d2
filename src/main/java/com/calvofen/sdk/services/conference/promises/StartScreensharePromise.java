/*
 * Starts sharing the screen in the current conference. After the in-conference check, it starts
 * the local screen capturer from the capture intent at the given size and marks screen share on.
 * Then it asks the server to start the share and passes the server's participant id, description
 * and candidates to the inherited createVideoAnswer. The error handler stops the capturer and
 * turns the flag off again.
 */
package com.calvofen.sdk.services.conference.promises;

import android.content.Intent;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.promise.solve.ThenVoid;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.json.StartVideoResponse;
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
 * Starts the screen share: the media's screen capturer at the given size (the screen share is then on), then the
 * server's offer and the answer.
 */
public class StartScreensharePromise extends AbstractPromiseable<Boolean, IRestApiScreenShare> {
    /**
     * The capture intent, handed straight to the media's screen capturer.
     */
    private final Intent screenShareIntent;
    /**
     * Width and height go unchanged to startScreenCapturer and into the log line, for example a
     * 1280 by 720 share logs 1280x720.
     */
    private final int width;
    private final int height;

    public StartScreensharePromise(ConferenceService parent, MediaDeviceService mediaDeviceService,
                                   IRestApiScreenShare apiRestCall, ConferenceInformation information,
                                   EventBus eventBus, Intent screenShareIntent, int width, int height) {
        super(parent, mediaDeviceService, apiRestCall, information, eventBus);
        this.screenShareIntent = screenShareIntent;
        this.width = width;
        this.height = height;
    }

    @Override
    public Promise<Boolean> createPromise() {
        return new Promise<>(solver -> {
            MediaSDK media = getMedia();
            ConferenceInformation information = getInformation();
            // Rejects without starting capture when there is no media, no information, or the user
            // is not in a conference.
            if (null == media || null == information || !getParent().isInConference()) {
                solver.reject(new NotInConferenceException());
                return;
            }

            log("starting screen share " + width + "x" + height);
            media.startScreenCapturer(screenShareIntent, width, height);
            // The capturer runs and the flag is on before the server request is sent.
            information.setScreenShareOn(true);

            HttpHelper.promise(getApiRestCall().startScreenShare(information.getConference().getId(), CalvofenPreferences.id()),
                    ServerErrorOrigin.START_SCREEN_SHARE)
                    .then((ThenPromise<HttpHelper.HttpAnswer<StartVideoResponse>, Object>) answer ->
                            createVideoAnswer(answer.object.participantId, answer.object.description, answer.object.candidates))
                    .then((ThenVoid<Boolean>) solver::resolve)
                    .error(error -> {
                        // Undoes the local start so capturer and flag match a share that did not
                        // happen.
                        media.stopScreenCapturer();
                        information.setScreenShareOn(false);
                        solver.reject(error);
                    });
        });
    }
}
