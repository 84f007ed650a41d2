/*
 * Unsubscribes from the current conference's events and resolves true when the request succeeds.
 * Unlike the enqueue-based calls, it goes through HttpHelper.promise, so failures arrive through
 * the promise's error path and are passed straight to the caller's rejection.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.EventBus;

public class UnsubscribeConferenceEventPromiseable extends AbstractPromiseable<Boolean, IRestApiOutConference> {

    public UnsubscribeConferenceEventPromiseable(ConferenceService parent, MediaDeviceService mediaDeviceService, IRestApiOutConference apiRestCall, ConferenceInformation information, EventBus eventBus) {
        super(parent, mediaDeviceService, apiRestCall, information, eventBus);
    }

    @Override
    public Promise<Boolean> createPromise() {
        return new Promise<>(solver -> {

            // A missing information object or conference gives an empty id, and the request is
            // still made with it.
            String conferenceId = Opt.of(getInformation())
                    .then(ConferenceInformation::getConference)
                    .then(Conference::getId)
                    .or("");

            // The answer body is discarded; errors carry the UNDEFINED origin, and each one is
            // forwarded unchanged to reject.
            HttpHelper.promise(getApiRestCall().unSubscribe(conferenceId), ServerErrorOrigin.UNDEFINED)
                    .then(answer -> solver.resolve(true))
                    .error(solver::reject);
        });
    }
}
