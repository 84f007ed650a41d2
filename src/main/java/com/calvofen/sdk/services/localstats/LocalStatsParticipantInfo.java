package com.calvofen.sdk.services.localstats;

import com.calvofen.stats.LocalStats;

import java.util.ArrayList;
import java.util.List;

/**
 * What the fetches of the local stats gave for one participant of a conference.
 */
public class LocalStatsParticipantInfo {
    private final String participantId;
    private final List<LocalStats> stats = new ArrayList<>();

    public LocalStatsParticipantInfo(String participantId) {
        this.participantId = participantId;
    }

    public String getParticipantId() {
        return participantId;
    }

    /** Keeps the peer's report; none when there is no peer (null). */
    public void addFromLocalStats(LocalStats localStats) {
        if (null != localStats) stats.add(localStats);
    }

    public List<LocalStats> getStats() {
        return stats;
    }
}
