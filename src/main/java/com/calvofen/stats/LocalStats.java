package com.calvofen.stats;

/**
 * What the native engine reports for the connection to one peer
 */
public class LocalStats {
    public final String peerId;
    public final int remoteStreams;
    public final int localCandidates;
    public final int remoteCandidates;

    public LocalStats(String peerId, int remoteStreams, int localCandidates, int remoteCandidates) {
        this.peerId = peerId;
        this.remoteStreams = remoteStreams;
        this.localCandidates = localCandidates;
        this.remoteCandidates = remoteCandidates;
    }
}
