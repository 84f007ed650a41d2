// Stand-in for WebRTC's VideoSink (a renderer of a stream): the stand-in engine renders no frames.
package org.webrtc;

/**
 * WebRTC's VideoSink declares onFrame; this one declares nothing.
 */
public interface VideoSink {
}
