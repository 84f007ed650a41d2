/*
 * Holds one process-wide MediaProvider in a static field: set replaces it, and get returns the
 * last one set, or null before any set. Views ask it for the EGL context and attach or detach
 * streams to their sinks.
 */
package com.calvofen.sdk.views;

import com.calvofen.android.media.MediaStream;

import org.webrtc.EglBase;
import org.webrtc.VideoSink;

/**
 * Hands the app's video views the media they render from.
 */
public class ViewFactory {
    private static MediaProvider provider;

    public static void set(MediaProvider mediaProvider) {
        provider = mediaProvider;
    }

    public static MediaProvider get() {
        return provider;
    }

    public interface MediaProvider {
        EglBase.Context getEglContext();

        boolean hasMedia();

        boolean attachMediaStream(MediaStream mediaStream, VideoSink videoSink);

        void unAttachMediaStream(VideoSink videoSink);
    }
}
