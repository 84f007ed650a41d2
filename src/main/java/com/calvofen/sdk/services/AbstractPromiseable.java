/*
 * Base for the conference's calls; each subclass builds its promise in createPromise from the REST
 * interface, the shared ConferenceInformation and the media service. createVideoAnswer runs the
 * renegotiation. The server's offer and its candidates are applied to the participant's peer, and
 * the media creates an answer. That answer is then posted back, and the promise resolves true only
 * after the post succeeds.
 */
package com.calvofen.sdk.services;

import android.util.Log;

import com.calvofen.android.media.MediaEngineException;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.json.SdpDescription;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One call of a conference's life, made into a promise by {@link #createPromise()}.
 */
public abstract class AbstractPromiseable<TYPE, REST_API> {
    private final ConferenceService parent;
    private final MediaDeviceService mediaDeviceService;
    private final REST_API apiRestCall;
    private final ConferenceInformation information;
    private final EventBus eventBus;

    public AbstractPromiseable(ConferenceService parent, MediaDeviceService mediaDeviceService, REST_API apiRestCall,
                               ConferenceInformation information, EventBus eventBus) {
        this.parent = parent;
        this.mediaDeviceService = mediaDeviceService;
        this.apiRestCall = apiRestCall;
        this.information = information;
        this.eventBus = eventBus;
    }

    public abstract Promise<TYPE> createPromise();

    protected ConferenceService getParent() {
        return parent;
    }

    /**
     * Fetched through the service on every call rather than kept, so the current media is used and
     * may be null.
     */
    protected MediaSDK getMedia() {
        return mediaDeviceService.getMedia();
    }

    protected ConferenceInformation getInformation() {
        return information;
    }

    protected REST_API getApiRestCall() {
        return apiRestCall;
    }

    protected EventBus getEventBus() {
        return eventBus;
    }

    protected void log(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    /**
     * Gives the server's offer for the participant's peer to the media, and sends the media's answer back.
     */
    protected Promise<Boolean> createVideoAnswer(String participantId, SdpDescription description, List<SdpCandidate> candidates) {
        return new Promise<>(solver -> {
            MediaSDK media = getMedia();
            // A null media stops the answer before any peer connection is created.
            if (null == media) throw new MediaEngineException("media is null");

            media.createPeerConnection(participantId, false);
            // A non-null result is the refusal's reason. Candidates are added only after the offer
            // is set, because WebRTC needs a remote description before it can take ICE candidates.
            String refused = media.setPeerDescription(participantId, 0, description.type, description.sdp);
            if (null != refused) throw new MediaEngineException(refused);
            // candidates must be non-null; an empty list adds none.
            for (SdpCandidate candidate : candidates) {
                media.setPeerCandidate(participantId, candidate.id, candidate.sdpMLineIndex, candidate.sdp);
            }

            // Read now, so the answer goes to the conference current when the offer arrived, even
            // if the information changes before the engine calls back.
            String conferenceId = information.getConference().getId();
            // The callback posts the answer with the peer id the media reports, passing ANSWER as
            // the error origin. A failed post rejects the promise, and only a successful one
            // resolves it with true.
            boolean answering = media.createAnswer(participantId, (peerId, type, sdp) ->
                    HttpHelper.promise(parent.getService().answer(conferenceId, peerId, new SdpDescription(type, sdp)), ServerErrorOrigin.ANSWER)
                            .then(answer -> solver.resolve(true))
                            .error(solver::reject));
            // A false result means MediaSDK already dropped the callback, so no answer could ever
            // settle this promise; it is rejected here instead.
            if (!answering) solver.reject(new MediaEngineException("no answer for " + participantId));
        });
    }
}
