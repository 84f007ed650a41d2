/*
 * Lists cameras through the legacy android.hardware.Camera API, where a camera's name is its index
 * as a string, and answers facing queries from that camera's CameraInfo. The front and back
 * lookups scan the names in index order and return the first match, or null when none matches.
 * Capturers come from the WebRTC CameraCapturer, which is handed this enumerator.
 */
package com.calvofen.android.media.video;

import android.content.Context;
import android.hardware.Camera;

import org.webrtc.CameraCapturer;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;

public class Camera1Enumerator implements CameraEnumeratorInterface, CameraEnumerator {

    public Camera1Enumerator(Context context) {
    }

    @Override
    public String[] getDeviceNames() {
        // Names run from "0" to count - 1; with two cameras they are {"0", "1"}, and with none the
        // array is empty.
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(i);
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public String getNameOfFrontFacingDevice() {
        return firstFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @Override
    public String getNameOfBackFacingDevice() {
        return firstFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(this, deviceName, eventsHandler);
    }

    private String firstFacing(int facing) {
        for (String name : getDeviceNames()) {
            if (facing(name) == facing) return name;
        }
        return null;
    }

    private int facing(String deviceName) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // deviceName must be one of the index strings; a non-numeric name makes parseInt throw
        // NumberFormatException.
        Camera.getCameraInfo(Integer.parseInt(deviceName), info);
        return info.facing;
    }
}
