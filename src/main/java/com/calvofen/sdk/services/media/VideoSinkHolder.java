/*
 * Pairs a WebRTC video sink with the stream attached to it through MediaSDK, so that unattach can
 * later detach that same stream. unattach calls MediaSDK only when both a MediaSDK and a recorded
 * stream exist, and forgets the stream either way. clear drops both references without detaching
 * anything.
 */
package com.calvofen.sdk.services.media;

import com.calvofen.android.media.MediaStream;
import com.calvofen.sdk.media.MediaSDK;

import org.webrtc.VideoSink;

/**
 * A video sink and the stream attached to it; equal to its sink.
 */
public class VideoSinkHolder {
    private VideoSink videoSink;
    private MediaStream mediaStream;

    public VideoSinkHolder(VideoSink videoSink) {
        this.videoSink = videoSink;
    }

    public void attach(MediaSDK media, MediaStream stream) {
        mediaStream = stream;
        media.attachMediaStream(videoSink, stream);
    }

    public void unattach(MediaSDK media) {
        if (null != media && null != mediaStream) media.unattachMediaStream(videoSink, mediaStream);
        mediaStream = null;
    }

    public boolean hasVideoSink() {
        return null != videoSink;
    }

    public void clear() {
        videoSink = null;
        mediaStream = null;
    }

    @Override
    public boolean equals(Object other) {
        // Another holder is equal only when it is this very instance. Any other object is compared
        // with the sink, so a holder whose sink is null equals nothing.
        if (other instanceof VideoSinkHolder) return other == this;
        return null != videoSink && videoSink.equals(other);
    }

    @Override
    public int hashCode() {
        return null != videoSink ? videoSink.hashCode() : 0;
    }
}
