// Stand-in for WebRTC's ScreenCapturerAndroid: takes no MediaProjection (none under Robolectric) and sends no frame.
// stopProjection() is the system's side: the projection stops (e.g. the user ends it) and its callback's onStop runs.
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {
    private final MediaProjection.Callback mediaProjectionCallback;
    private CapturerObserver observer;
    private boolean capturing;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    /**
     * Unlike in WebRTC, no MediaProjection or virtual display is made; only the observer is told.
     */
    @Override
    public void startCapture(int width, int height, int framerate) {
        capturing = true;
        observer.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() {
        if (capturing) {
            capturing = false;
            observer.onCapturerStopped();
        }
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    public void stopProjection() {
        if (capturing) mediaProjectionCallback.onStop();
    }
}
