// Stand-in for WebRTC's CapturerObserver: what a capturer tells its video source.
package org.webrtc;

/**
 * Lacks WebRTC's onFrameCaptured.
 */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
