package com.calvofen.sdk.services.presentation.video;

import com.calvofen.sdk.services.presentation.PresentationState;

/**
 * A video presented to the conference, as its last event left it.
 */
public class VideoPresentation implements Cloneable {
    public final String key;
    public String url;
    public PresentationState state;
    /** The position in the video, in ms, that the last start, play, pause or seek gave. */
    public long lastSeekTimestamp;

    public VideoPresentation(String key, String url) {
        this.key = key;
        this.url = url;
    }

    @Override
    public VideoPresentation clone() {
        try {
            return (VideoPresentation) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
