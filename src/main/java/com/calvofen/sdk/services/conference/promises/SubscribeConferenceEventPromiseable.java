/*
 * Subscribes to the current conference's events through one REST call and resolves true once the
 * call completes without a throwable. On failure it posts a SubscribeConferenceErrorEvent carrying
 * the parent's handled form of the error, then rejects with the raw throwable.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.error.SubscribeConferenceErrorEvent;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class SubscribeConferenceEventPromiseable extends AbstractPromiseable<Boolean, IRestApiOutConference> {

    public SubscribeConferenceEventPromiseable(ConferenceService parent, MediaDeviceService mediaDeviceService, IRestApiOutConference apiRestCall, ConferenceInformation information, EventBus eventBus) {
        super(parent, mediaDeviceService, apiRestCall, information, eventBus);
    }

    @Override
    public Promise<Boolean> createPromise() {
        return new Promise<>(solver -> {

            // The id is read without null checks, so information and its conference must already
            // be set.
            String conferenceId = getInformation().getConference().getId();
            HttpHelper.enqueue(getApiRestCall().subscribe(conferenceId), (responseCall, response, throwable) -> {
                // Any throwable from the call means failure; the response content is not inspected
                // on either path.
                if (null != throwable) {
                    // The event is posted before rejection, so bus listeners hear of the error
                    // even if the caller never handles the rejection.
                    getEventBus().post(new SubscribeConferenceErrorEvent(getParent().handleError(throwable)));
                    solver.reject(throwable);
                } else {
                    log("You are no subscribed to this mConference's events");
                    solver.resolve(true);
                }
            });
        });
    }
}
