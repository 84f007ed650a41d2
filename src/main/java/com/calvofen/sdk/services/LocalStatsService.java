/*
 * Collects media statistics for every participant of the current conference and posts them as one
 * batch, either on demand through run() or on a repeating schedule driven by a handler. Each
 * participant's stats come from the media engine and are also folded into a map of accumulators
 * keyed by conference id, then by participant id. startAutoFetch and stopAutoFetch own that
 * handler, and a second start is refused while one exists. Separately, conference stats received
 * on the event bus are turned into a quality score for the local participant. Nothing in this
 * class removes entries from the accumulator map.
 */
package com.calvofen.sdk.services;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.sdk.QualityIndicators;
import com.calvofen.sdk.json.ConferenceStats;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.services.holder.ServiceProviderHolder;
import com.calvofen.sdk.services.localstats.LocalStatsHandler;
import com.calvofen.sdk.services.localstats.LocalStatsParticipantInfo;
import com.calvofen.sdk.services.localstats.events.LocalStatsEvent;
import com.calvofen.stats.LocalStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalStatsService extends AbstractCalvofenService implements Runnable {

    /**
     * Delay handed to the handler between fetch loops, so a batch is posted about every 5 seconds
     * while auto-fetch runs.
     */
    public static final int NEXT_LOOP_FETCH_MS = 5_000;

    /**
     * HashMap<ConferenceId, HashMap<ParticipantId, LocalStatsParticipantInfo>>
     */
    private HashMap<String, HashMap<String, LocalStatsParticipantInfo>> mConferencesHolder = new HashMap<>();

    /**
     * Non-null exactly while auto-fetch is running; startAutoFetch and stopAutoFetch use its
     * presence as the running state.
     */
    private LocalStatsHandler mHandler = null;

    public LocalStatsService(SdkEnvironmentHolder holder) {
        super(holder, ServiceProviderHolder.DEFAULT);
        // Registration is what lets onEvent receive ConferenceStats posts.
        registerEventBus();
    }

    /**
     * Get-or-create, so callers never receive null: missing conference and participant entries are
     * both created and stored on first access.
     */
    public LocalStatsParticipantInfo getParticipantInfo(String conferenceId, String participantId) {
        HashMap<String, LocalStatsParticipantInfo> particpantsStatsHolder = getParticipantStatsHolder(conferenceId);
        LocalStatsParticipantInfo info = particpantsStatsHolder.get(participantId);
        if (null == info) {
            info = new LocalStatsParticipantInfo(participantId);
            particpantsStatsHolder.put(participantId, info);
        }

        return info;
    }

    /**
     * Returns null for a null id or when no media engine exists yet, so callers must accept null
     * stats.
     */
    public LocalStats getLocalStats(String participantId) {
        if (null == participantId) return null;

        MediaSDK mediaSDK = CalvofenSDK.mediaDevice().getMedia();
        if (null != mediaSDK) {
            return mediaSDK.getLocalStats(participantId);
        }

        return null;
    }

    /**
     * Starts the periodic fetch of the stats; calling it while already running does nothing.
     * <p>
     * Each loop posts a {@link LocalStatsEvent LocalStatsEvent(List<LocalStats> stats) }
     *
     * @return true if the fetch has been started by this call
     */
    public boolean startAutoFetch() {
        if (null == mHandler) {
            mHandler = new LocalStatsHandler(this, NEXT_LOOP_FETCH_MS);
            mHandler.startAutoFetch();

            return true;

        }
        return false;
    }

    /**
     * Drops the handler after stopping it so a later startAutoFetch builds a fresh one; returns
     * false when nothing was running.
     */
    public boolean stopAutoFetch() {
        if (null != mHandler) {
            mHandler.stopAutoFetch();
            mHandler = null;
            return true;
        }
        return false;
    }

    /**
     * Collects the stats of every participant of the current conference and posts them
     */
    @Override
    public void run() {
        List<LocalStats> locals = new ArrayList<>();
        // With no current conference, nothing is collected and no event is posted.
        Conference currentConference = CalvofenSDK.conference().getConference();

        if (null != currentConference) {
            List<Participant> participants = currentConference.getParticipants();
            for (int i = 0; i < participants.size(); i++) {
                Participant part = participants.get(i);
                // stats may be null when there is no engine, yet it is still passed on and added,
                // so the list has one entry per participant, nulls included.
                LocalStats stats = getLocalStats(part.getId());

                getParticipantInfo(currentConference.getId(), part.getId())
                        .addFromLocalStats(stats);
                locals.add(stats);
            }

            // Posted even for a conference with no participants, carrying an empty list.
            getEventBus().post(new LocalStatsEvent(locals));
        }
    }

    /**
     * Lazily creates the participant map for a conference id the first time that id is seen.
     */
    private HashMap<String, LocalStatsParticipantInfo> getParticipantStatsHolder(String conferenceId) {
        HashMap<String, LocalStatsParticipantInfo> participantsStats = mConferencesHolder.get(conferenceId);
        if (null == participantsStats) {
            participantsStats = new HashMap<>();
            mConferencesHolder.put(conferenceId, participantsStats);
        }

        return participantsStats;
    }

    /***
     * Posts the quality score of the local participant for the current conference
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConferenceStats conferenceStats) {
        String conferenceId = CalvofenSDK.conference().getConferenceId();

        // Drops stats without a conference id or for a conference other than the current one;
        // calling equals on the event's non-null id also covers a null current id.
        if (conferenceStats.getConference_id() != null && conferenceStats.getConference_id().equals(conferenceId)) {
            // The score is read for the local session's participant id.
            float score = conferenceStats.getScore(CalvofenSDK.session().getParticipantId());
            getEventBus().post(new QualityIndicators(score));
        }
    }
}
