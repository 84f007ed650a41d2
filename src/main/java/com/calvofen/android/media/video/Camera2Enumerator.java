/*
 * Lists cameras through the camera2 CameraManager, uses its camera ids as device names and answers
 * facing queries from each camera's LENS_FACING characteristic. Failures are logged and mapped to
 * neutral results: an empty name list, or "not facing" for a single camera. The first-match
 * lookups therefore return null instead of throwing. Capturers come from the WebRTC CameraCapturer
 * with this enumerator.
 */
package com.calvofen.android.media.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import org.webrtc.CameraCapturer;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;

public class Camera2Enumerator implements CameraEnumeratorInterface, CameraEnumerator {
    private static final String TAG = Camera2Enumerator.class.getSimpleName();

    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public String[] getDeviceNames() {
        // A CameraAccessException yields an empty array, so the lookups loop over nothing and
        // return null.
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            Log.e(TAG, "getDeviceNames: " + e.getMessage());
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return isFacing(deviceName, CameraCharacteristics.LENS_FACING_FRONT);
    }

    @Override
    public String getNameOfFrontFacingDevice() {
        return firstFacing(CameraCharacteristics.LENS_FACING_FRONT);
    }

    @Override
    public String getNameOfBackFacingDevice() {
        return firstFacing(CameraCharacteristics.LENS_FACING_BACK);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(this, deviceName, eventsHandler);
    }

    private String firstFacing(int facing) {
        for (String name : getDeviceNames()) {
            if (isFacing(name, facing)) return name;
        }
        return null;
    }

    private boolean isFacing(String deviceName, int facing) {
        try {
            // LENS_FACING may be absent from the characteristics, so the boxed result can be null.
            Integer lensFacing = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
            // The null check comes first so that a missing value gives false instead of a
            // NullPointerException when it is unboxed for the comparison.
            return null != lensFacing && lensFacing == facing;
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.e(TAG, "isFacing: " + e.getMessage());
            return false;
        }
    }
}
