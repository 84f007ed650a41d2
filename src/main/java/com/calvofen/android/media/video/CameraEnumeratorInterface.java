package com.calvofen.android.media.video;

import org.webrtc.CameraVideoCapturer;

/**
 * Camera lookup that both enumerators implement: the name of the first front or back camera, which
 * their code returns as null when none exists, and a factory for a WebRTC capturer on a named
 * device.
 */
public interface CameraEnumeratorInterface {
    String getNameOfFrontFacingDevice();

    String getNameOfBackFacingDevice();

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
