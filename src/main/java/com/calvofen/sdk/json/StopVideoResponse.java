package com.calvofen.sdk.json;

import com.calvofen.android.media.SdpCandidate;

import java.util.List;

/**
 * The server's renegotiation offer for the participant's peer.
 */
public class StopVideoResponse {
    public String participantId;
    public SdpDescription description;
    public List<SdpCandidate> candidates;
}
