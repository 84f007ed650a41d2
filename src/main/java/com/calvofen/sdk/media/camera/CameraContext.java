package com.calvofen.sdk.media.camera;

import com.calvofen.android.media.video.CameraEnumeratorInterface;

/**
 * The device's cameras and which one the video starts on: the front one, or the back one after a switch.
 */
public abstract class CameraContext {
    private final CameraEnumeratorInterface enumerator;
    private boolean defaultCameraFront = true;

    protected CameraContext(CameraEnumeratorInterface enumerator) {
        this.enumerator = enumerator;
    }

    public void setDefaultCameraFront(boolean front) {
        defaultCameraFront = front;
    }

    public boolean isDefaultCameraFront() {
        return defaultCameraFront;
    }

    public String getDefaultCameraName() {
        // Front unless setDefaultCameraFront(false) was called; a missing camera gives whatever
        // name the enumerator returns for it.
        return defaultCameraFront ? enumerator.getNameOfFrontFacingDevice() : enumerator.getNameOfBackFacingDevice();
    }
}
