/*
 * Registers for call-start notifications on the current conference with one REST call and resolves
 * true once the call completes without a throwable. Otherwise it rejects with that throwable and
 * posts no event.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.EventBus;

public class SubscribeForCallStartPromiseable extends AbstractPromiseable<Boolean, IRestApiOutConference>
{

    public SubscribeForCallStartPromiseable(ConferenceService parent, MediaDeviceService mediaDeviceService, IRestApiOutConference apiRestCall, ConferenceInformation information, EventBus eventBus)
    {
        super(parent, mediaDeviceService, apiRestCall, information, eventBus);
    }

    @Override
    public Promise<Boolean> createPromise()
    {
        return new Promise<>(solver ->
        {
            // The chain falls back to an empty string when information or its conference is
            // missing, so the request is still sent rather than failing here.
            String conferenceId = Opt.of(getInformation())
                    .then(ConferenceInformation::getConference)
                    .then(Conference::getId)
                    .or("");
            HttpHelper.enqueue(getApiRestCall().subscribeForCall(conferenceId),
                    (call, response, throwable) ->
                    {
                        // Only a throwable counts as failure; the response object is ignored, so
                        // any completed call resolves true.
                        if (throwable != null)
                            solver.reject(throwable);
                        else
                            solver.resolve(true);
                    });
        });
    }
}
