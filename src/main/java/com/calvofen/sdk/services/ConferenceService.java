/*
 * Tracks the single conference the user is in and the media that goes with it. join reuses or
 * creates the conference's information in the holder, makes it current, creates media wired to a
 * stream listener, and marks the user in only after the server answers. leave and join failures
 * share release, which frees the media and clears streams and current. Video and subscription
 * actions are delegated to promise objects built with the current or looked-up information. A
 * ParticipantAdded handler registered on the event bus keeps the current participant list growing.
 */
package com.calvofen.sdk.services;

import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.json.ParticipantAdded;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.network.endpoints.IRestApiVideo;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.services.conference.promises.StartVideoPromise;
import com.calvofen.sdk.services.conference.promises.StopVideoPromise;
import com.calvofen.sdk.services.conference.promises.SubscribeConferenceEventPromiseable;
import com.calvofen.sdk.services.conference.promises.SubscribeForCallStartPromiseable;
import com.calvofen.sdk.services.conference.promises.UnsubscribeConferenceEventPromiseable;
import com.calvofen.sdk.services.conference.promises.UnsubscribeForCallStartPromiseable;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The conference the user is in: joining creates the media, leaving releases it; the media's streams and screen
 * shares are kept by participant id.
 */
public class ConferenceService extends AbstractCalvofenService<IRestApiOutConference> {
    private static final String TAG = ConferenceService.class.getSimpleName();

    /**
     * Shared with the video promises, so one conference id always maps to the same information
     * object across calls.
     */
    private final ConferenceInformationHolder informationHolder = new ConferenceInformationHolder();
    /**
     * Keyed by peer id as given by the media engine's stream callbacks, which the getters look up
     * by participant id.
     */
    private final Map<String, MediaStream> mediaStreams = new ConcurrentHashMap<>();
    private final Map<String, MediaStream> screenShareStreams = new ConcurrentHashMap<>();
    /**
     * Set as soon as join starts, before the server answers. It is nulled by release. Reads
     * elsewhere take a local copy since join, leave and events can change it.
     */
    private volatile ConferenceInformation current;
    /**
     * True only between a successful join answer and release. Together with current it decides
     * isInConference.
     */
    private volatile boolean inConference;

    /**
     * Handed to createMedia on each join. It mirrors the engine's camera and screen streams into
     * the two maps and empties both when the engine shuts down.
     */
    private final MediaEngine.StreamListener streamListener = new MediaEngine.StreamListener() {
        @Override
        public void onStreamAdded(String peerId, MediaStream stream) {
            // A second stream for the same peer replaces the first, so each peer keeps one camera
            // stream.
            mediaStreams.put(peerId, stream);
        }

        @Override
        public void onStreamUpdated(String peerId, MediaStream stream) {
            mediaStreams.put(peerId, stream);
        }

        @Override
        public void onStreamRemoved(String peerId) {
            mediaStreams.remove(peerId);
        }

        @Override
        public void onScreenStreamAdded(String peerId, MediaStream stream) {
            screenShareStreams.put(peerId, stream);
        }

        @Override
        public void onScreenStreamRemoved(String peerId) {
            screenShareStreams.remove(peerId);
        }

        @Override
        public void onShutdown() {
            mediaStreams.clear();
            screenShareStreams.clear();
        }

        @Override
        public void onIceCandidateDiscovered(String id, SdpCandidate[] candidates) {
            Log.d(TAG, "onIceCandidateDiscovered: " + id);
        }
    };

    public ConferenceService(SdkEnvironmentHolder holder) {
        super(holder, IRestApiOutConference.class);
        // Registration in the constructor lets onEvent receive ParticipantAdded from the moment
        // the service exists.
        registerEventBus();
    }

    /**
     * Creates the media, then joins at the server; the user is in the conference once the server has answered.
     */
    public Promise<Boolean> join(String conferenceId) {
        return new Promise<>(solver -> {
            // Returns the holder's existing information for this id, or a new one whose conference
            // is only a placeholder built from the id.
            ConferenceInformation information = getConferenceInformation(conferenceId);
            current = information;
            // Resets the flag so isInConference stays false while this join waits for the server,
            // even if a previous conference left it set.
            inConference = false;
            MediaDeviceService mediaDevice = CalvofenSDK.mediaDevice();
            // Media is created before the server call, using the participant id stored at sign-in.
            mediaDevice.createMedia(holder.calvofenSdk.getApplicationContext(), CalvofenPreferences.id(),
                    streamListener, null, mediaDevice.isAudio3DEnabled(), false);

            HttpHelper.promise(getService().join(conferenceId), ServerErrorOrigin.JOIN)
                    .then(answer -> {
                        // Replaces the placeholder conference with the server's, so getConference
                        // returns the real participant list from here on.
                        information.setConference(answer.object);
                        inConference = true;
                        solver.resolve(true);
                    })
                    .error(error -> {
                        // A failed join frees the media just created and clears current, leaving
                        // the service as if never joined.
                        release();
                        solver.reject(error);
                    });
        });
    }

    /**
     * Leaves the conference: the media is released at once, then the server is told.
     */
    public Promise<Boolean> leave() {
        return new Promise<>(solver -> {
            // Read once so the rest of leave works on one object even if the field changes
            // meanwhile.
            ConferenceInformation information = current;
            if (null == information) throw new NotInConferenceException();
            // Local media and state are cleared before the server is told, so they are gone
            // whether or not the leave request succeeds.
            release();
            HttpHelper.promise(getService().leave(information.getConference().getId()), ServerErrorOrigin.LEAVE)
                    .then(answer -> solver.resolve(true))
                    .error(solver::reject);
        });
    }

    public Promise<Boolean> startVideo() {
        // Passes current as it is now. With no conference, the promise rejects with
        // NotInConferenceException without touching the camera.
        return new StartVideoPromise(this, CalvofenSDK.mediaDevice(), getService(IRestApiVideo.class),
                current, getEventBus(), informationHolder).createPromise();
    }

    public Promise<Boolean> stopVideo() {
        return new StopVideoPromise(this, CalvofenSDK.mediaDevice(), getService(IRestApiVideo.class),
                current, getEventBus(), informationHolder).createPromise();
    }

    public Promise<Boolean> subscribe(String conferenceId) {
        // Uses the holder's information for the given id, which need not be the current conference
        // and is created if unseen.
        return new SubscribeConferenceEventPromiseable(this, CalvofenSDK.mediaDevice(), getService(),
                getConferenceInformation(conferenceId), getEventBus()).createPromise();
    }

    public Promise<Boolean> unSubscribe(String conferenceId) {
        return new UnsubscribeConferenceEventPromiseable(this, CalvofenSDK.mediaDevice(), getService(),
                getConferenceInformation(conferenceId), getEventBus()).createPromise();
    }

    public Promise<Boolean> subscribeForCall(String conferenceId) {
        return new SubscribeForCallStartPromiseable(this, CalvofenSDK.mediaDevice(), getService(),
                getConferenceInformation(conferenceId), getEventBus()).createPromise();
    }

    public Promise<Boolean> unSubscribeFromCall(String conferenceId) {
        return new UnsubscribeForCallStartPromiseable(this, CalvofenSDK.mediaDevice(), getService(),
                getConferenceInformation(conferenceId), getEventBus()).createPromise();
    }

    /**
     * Invites the participants to the conference; gives back the invited participants as the server knows them.
     */
    public Promise<List<Participant>> invite(String conferenceId, List<ParticipantInfo> participantsInfo) {
        // Needs no joined conference; it only forwards the invite and resolves with the
        // participants from the server's answer.
        return new Promise<>(solver -> HttpHelper.promise(getService().invite(conferenceId, participantsInfo), ServerErrorOrigin.INVITE)
                .then(answer -> solver.resolve(answer.object))
                .error(solver::reject));
    }

    public boolean isInConference() {
        // Both parts are needed: current is set during a pending join, while inConference alone
        // could outlive a cleared current.
        return null != current && inConference;
    }

    public ConferenceInformation getCurrentConference() {
        return current;
    }

    public ConferenceInformation getConferenceInformation(String conferenceId) {
        return informationHolder.get(conferenceId);
    }

    public Conference getConference() {
        // Null when there is no current conference. During a pending join it is the placeholder
        // built from the id.
        return Opt.of(current).then(ConferenceInformation::getConference).orNull();
    }

    public String getConferenceId() {
        return Opt.of(getConference()).then(Conference::getId).orNull();
    }

    public Participant findParticipantById(String participantId) {
        Conference conference = getConference();
        // A null id never matches, and a linear scan compares ids with equals.
        if (null == conference || null == participantId) return null;
        for (Participant participant : conference.getParticipants()) {
            if (participantId.equals(participant.getId())) return participant;
        }
        return null;
    }

    public MediaStream getMediaStream(String participantId) {
        return mediaStreams.get(participantId);
    }

    public MediaStream getScreenShareMediaStream(String participantId) {
        return screenShareStreams.get(participantId);
    }

    public String handleError(Throwable error) {
        Log.e(TAG, "handleError", error);
        // Logs the full throwable and gives callers only its message, which may be null.
        return error.getMessage();
    }

    /**
     * The user refused to share the screen: the screen share is not on.
     */
    public void onParticipantCanceledScreenShare() {
        // With no current conference the call does nothing.
        if (null != current) current.setScreenShareOn(false);
    }

    /**
     * The order matters to readers: the flag drops first, so isInConference turns false before
     * media and streams are torn down and current is nulled.
     */
    private void release() {
        inConference = false;
        CalvofenSDK.mediaDevice().releaseMedia();
        mediaStreams.clear();
        screenShareStreams.clear();
        current = null;
    }

    /**
     * A participant joined the current conference: it is added to its participants, once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ParticipantAdded event) {
        Conference conference = getConference();
        // Ignores events for any conference other than the current one, and events without a
        // participant.
        if (null == conference || null == event.participant || !conference.getId().equals(event.conferenceId)) return;
        // Duplicates are dropped by participant id, so a repeated event leaves one entry. The
        // server's list object is changed in place.
        if (null == findParticipantById(event.participant.getId())) conference.getParticipants().add(event.participant);
    }
}
