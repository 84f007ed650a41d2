/*
 * Immutable holder of one candidate: its id, the sdpMLineIndex of the media line it belongs to,
 * and its SDP text.
 */
package com.calvofen.android.media;

public class SdpCandidate {
    public final String id;
    public final int sdpMLineIndex;
    public final String sdp;

    public SdpCandidate(String id, int sdpMLineIndex, String sdp) {
        this.id = id;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
