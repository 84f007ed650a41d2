// Stand-in for WebRTC's camera capturers (Camera1Capturer, Camera2Capturer): opens no camera and sends no frame,
// but reports opening/closing a device of the enumerator to its handlers and switches among its devices.
package org.webrtc;

import android.content.Context;

import java.util.Arrays;

public class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler events;
    private String deviceName;
    private CapturerObserver observer;
    private boolean capturing;

    public CameraCapturer(CameraEnumerator enumerator, String deviceName, CameraEventsHandler events) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
        this.events = events;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        capturing = Arrays.asList(enumerator.getDeviceNames()).contains(deviceName);
        if (null != events) {
            if (capturing) events.onCameraOpening(deviceName);
            else events.onCameraError("No camera " + deviceName);
        }
        observer.onCapturerStarted(capturing);
        // In this stub, onFirstFrameAvailable fires at once on the calling thread, though no frame
        // ever reaches the observer; WebRTC's capturer reports it only after its camera delivers a
        // first frame.
        if (capturing && null != events) events.onFirstFrameAvailable();
    }

    @Override
    public void stopCapture() {
        if (capturing) {
            capturing = false;
            observer.onCapturerStopped();
            if (null != events) events.onCameraClosed();
        }
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (null != handler) handler.onCameraSwitchError("No camera to switch to.");
            return;
        }
        deviceName = names[(Arrays.asList(names).indexOf(deviceName) + 1) % names.length];
        if (null != handler) handler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
    }
}
