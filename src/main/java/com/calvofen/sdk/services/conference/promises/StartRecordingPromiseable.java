/*
 * Asks the server to start recording the current conference. It rejects before any request when
 * the user is not in a conference, and otherwise settles with the outcome of a single enqueued
 * call.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.network.endpoints.IRestApiRecording;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts the recording of the conference the user is in.
 */
public class StartRecordingPromiseable extends AbstractPromiseable<Boolean, IRestApiRecording> {

    public StartRecordingPromiseable(ConferenceService parent, MediaDeviceService mediaDeviceService,
                                     IRestApiRecording apiRestCall, ConferenceInformation information, EventBus eventBus) {
        super(parent, mediaDeviceService, apiRestCall, information, eventBus);
    }

    @Override
    public Promise<Boolean> createPromise() {
        return new Promise<>(solver -> {
            ConferenceInformation information = getInformation();
            // A pending join counts as not in the conference, since isInConference needs the
            // server's join answer.
            if (null == information || !getParent().isInConference()) {
                solver.reject(new NotInConferenceException());
                return;
            }

            // The conference id comes from the information given at construction, not looked up
            // again.
            HttpHelper.enqueue(getApiRestCall().startRecording(information.getConference().getId()),
                    (call, response, throwable) -> {
                        // Any reported throwable rejects. Otherwise the promise resolves true.
                        if (null != throwable) solver.reject(throwable);
                        else solver.resolve(true);
                    });
        });
    }
}
