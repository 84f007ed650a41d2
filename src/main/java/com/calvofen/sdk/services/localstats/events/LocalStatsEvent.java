package com.calvofen.sdk.services.localstats.events;

import com.calvofen.stats.LocalStats;

import java.util.List;

/**
 * One fetch: the stats of each participant of the current conference (null for one without a peer).
 */
public class LocalStatsEvent {
    public final List<LocalStats> stats;

    public LocalStatsEvent(List<LocalStats> stats) {
        this.stats = stats;
    }
}
