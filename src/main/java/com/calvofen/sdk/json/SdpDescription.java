package com.calvofen.sdk.json;

/**
 * A session description: the server's offer or the media's answer.
 */
public class SdpDescription {
    public String type;
    public String sdp;

    public SdpDescription(String type, String sdp) {
        this.type = type;
        this.sdp = sdp;
    }
}
