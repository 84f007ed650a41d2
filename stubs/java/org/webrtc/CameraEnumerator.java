// Stand-in for WebRTC's CameraEnumerator: the cameras a CameraCapturer can switch between.
package org.webrtc;

/**
 * Lacks WebRTC's isBackFacing and createCapturer.
 */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);
}
