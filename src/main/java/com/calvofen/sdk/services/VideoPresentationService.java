/*
 * Tracks the conference's video presentations and ties REST commands to the socket events that
 * confirm them. Each public command wraps its REST call in a Promise through consumeInternalCall,
 * together with the solver list for that command. When CalvofenDispatcher forwards the matching
 * event, the onInternalServiceEvent overload updates the shared presentation record, reposts the
 * event on the service's bus, and passes the record to tryUnlock with the same list. The record's
 * state and timestamp are updated before posting, so subscribers reading the service see the new
 * values.
 */
package com.calvofen.sdk.services;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.json.VideoPresentationPaused;
import com.calvofen.sdk.json.VideoPresentationPlay;
import com.calvofen.sdk.json.VideoPresentationSeek;
import com.calvofen.sdk.json.VideoPresentationStarted;
import com.calvofen.sdk.json.VideoPresentationStopped;
import com.calvofen.sdk.network.endpoints.IRestApiVideoPresentation;
import com.calvofen.sdk.services.abstracts.AbstractPresentationService;
import com.calvofen.sdk.services.presentation.PresentationState;
import com.calvofen.sdk.services.presentation.video.VideoPresentation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class VideoPresentationService extends AbstractPresentationService<IRestApiVideoPresentation, VideoPresentation> {

    /**
     * One solver list per command, for example start uses the started list and pause uses the
     * paused list. All five exist before registerEventBus runs.
     */
    private List<Solver<VideoPresentation>> mCachePausedSolvers = new ArrayList<>();
    private List<Solver<VideoPresentation>> mCacheStartedSolvers = new ArrayList<>();
    private List<Solver<VideoPresentation>> mCacheStoppedSolvers = new ArrayList<>();
    private List<Solver<VideoPresentation>> mCachePlaySolvers;
    private List<Solver<VideoPresentation>> mCacheSeekSolvers;

    public VideoPresentationService(SdkEnvironmentHolder holder) {
        super(holder, IRestApiVideoPresentation.class);
        this.mCachePausedSolvers = new ArrayList<>();
        this.mCachePlaySolvers = new ArrayList<>();
        this.mCacheSeekSolvers = new ArrayList<>();

        // Registered last, once every solver list has been created.
        registerEventBus();
    }

    void onInternalServiceEvent(VideoPresentationStarted event) {
        // Returns the tracked record for this key, or a fresh one with an empty url when the key
        // is new.
        VideoPresentation information = getPresentationInformation(event.key);

        information.url = event.url;

        // Start is the only event that adds a record; later events find it again by key.
        presentations.add(information);

        information.state = PresentationState.STARTED;
        // The start timestamp seeds lastSeekTimestamp, so the playback position is known from the
        // first event.
        information.lastSeekTimestamp = event.timestamp;
        getEventBus().post(event);
        tryUnlock(information, mCacheStartedSolvers);
    }

    void onInternalServiceEvent(VideoPresentationStopped event) {
        VideoPresentation information = getPresentationInformation(event.key);

        // STOP is set before removal, so the record passed to tryUnlock carries the final state
        // even though it is no longer tracked.
        information.state = PresentationState.STOP;
        presentations.remove(information);

        getEventBus().post(event);
        tryUnlock(information, mCacheStoppedSolvers);
    }

    void onInternalServiceEvent(VideoPresentationPaused event) {
        VideoPresentation information = getPresentationInformation(event.key);
        information.state = PresentationState.PAUSED;
        information.lastSeekTimestamp = event.timestamp;

        getEventBus().post(event);
        tryUnlock(information, mCachePausedSolvers);
    }

    void onInternalServiceEvent(VideoPresentationPlay event) {
        VideoPresentation information = getPresentationInformation(event.key);

        information.state = PresentationState.PLAY;
        information.lastSeekTimestamp = event.timestamp;

        getEventBus().post(event);
        tryUnlock(information, mCachePlaySolvers);
    }

    void onInternalServiceEvent(VideoPresentationSeek event) {
        VideoPresentation information = getPresentationInformation(event.key);

        information.state = PresentationState.SEEK;
        information.lastSeekTimestamp = event.timestamp;

        getEventBus().post(event);
        tryUnlock(information, mCacheSeekSolvers);
    }

    public Promise<VideoPresentation> start(final String url) {
        // The url goes in the request body, and the conference id comes from the current
        // conference.
        return new Promise<>(solver -> consumeInternalCall(solver, mCacheStartedSolvers,
                internalCall(getService().startVideoPresentation(getConferenceId(), new IRestApiVideoPresentation.VideoPresentationUrl(url)))));
    }

    public Promise<VideoPresentation> stop() {
        return new Promise<>(solver -> consumeInternalCall(solver, mCacheStoppedSolvers,
                internalCall(getService().stopVideoPresentation(getConferenceId()))));
    }

    public Promise<VideoPresentation> play() {
        return new Promise<>(solver -> consumeInternalCall(solver, mCachePlaySolvers,
                internalCall(getService().playVideoPresentation(getConferenceId()))));
    }

    /**
     * timestamp is the playback position to pause at and is sent in the same body type that seek
     * uses.
     */
    public Promise<VideoPresentation> pause(final long timestamp) {
        return new Promise<>(solver -> consumeInternalCall(solver, mCachePausedSolvers,
                internalCall(getService().pauseVideoPresentation(getConferenceId(), new IRestApiVideoPresentation.VideoPresentationSeek(timestamp)))));
    }

    public Promise<VideoPresentation> seek(final long timestamp) {
        return new Promise<>(solver -> consumeInternalCall(solver, mCacheSeekSolvers,
                internalCall(getService().seekVideoPresentation(getConferenceId(), new IRestApiVideoPresentation.VideoPresentationSeek(timestamp)))));
    }

    /**
     * Returns a copy of the first tracked record whose state is not STOP, so callers cannot change
     * the service's state; null when none is tracked.
     */
    @Nullable
    public VideoPresentation getCurrentPresentation() {
        for (VideoPresentation presentation : this.presentations) {
            if (!PresentationState.STOP.equals(presentation.state)) {
                return presentation.clone();
            }
        }
        return null;
    }

    /**
     * Linear search by key. An untracked key yields a new record that is not stored, so pause,
     * play or seek events for it change only that temporary object.
     */
    private VideoPresentation getPresentationInformation(String key) {
        // retrieve the presentation object from the service.
        // if it doesn't exist, this is the first seen presentation, we can build it.
        for (VideoPresentation presentation : presentations) {
            // A null key throws here once any presentation is tracked.
            if (key.equals(presentation.key)) {
                return presentation;
            }
        }

        return new VideoPresentation(key, "");
    }
}
