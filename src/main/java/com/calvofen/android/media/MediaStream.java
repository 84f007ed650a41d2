/*
 * Java side of a native media stream. The constructor records the peer id and the type, which
 * defaults to Camera in the two-argument form, then passes the native handle to
 * nativeInitMediaStream. Tracks that reach addTrack are wrapped and kept in the audio or video
 * list.
 */
package com.calvofen.android.media;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    private final String peerId;
    private final MediaStreamType type;
    private String label;
    private final List<AudioTrack> audioTracks = new ArrayList<>();
    private final List<VideoTrack> videoTracks = new ArrayList<>();

    public MediaStream(String peerId, long nativeStream) {
        this(peerId, nativeStream, MediaStreamType.Camera);
    }

    public MediaStream(String peerId, long nativeStream, MediaStreamType type) {
        this.peerId = peerId;
        this.type = type;
        this.nativeInitMediaStream(nativeStream);
    }

    public String label() {
        return this.label;
    }

    public String peerId() {
        return this.peerId;
    }

    public MediaStreamType type() {
        return this.type;
    }

    /**
     * Returns the internal list itself, so callers see tracks as addTrack adds them, and any
     * change they make alters this stream.
     */
    public List<AudioTrack> audioTracks() {
        return this.audioTracks;
    }

    public List<VideoTrack> videoTracks() {
        return this.videoTracks;
    }

    @Override
    public String toString() {
        return "MediaStream{" + peerId + ", " + label + ", " + type + "}";
    }

    // called by the native side for each track of the stream
    private void addTrack(boolean isAudio, long nativeTrack) {
        // isAudio alone picks the list; every track with false is wrapped as video.
        if (isAudio) {
            this.audioTracks.add(new AudioTrack(nativeTrack));
        } else {
            this.videoTracks.add(new VideoTrack(nativeTrack));
        }
    }

    private native void nativeInitMediaStream(long nativeStream);
}
