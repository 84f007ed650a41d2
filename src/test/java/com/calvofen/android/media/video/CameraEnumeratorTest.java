/*
 * Checks that Camera1Enumerator finds cameras by facing and names each by its id as a string. The
 * cameras are added to Robolectric's camera shadow one at a time.
 */
package com.calvofen.android.media.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraEnumeratorTest {
    @Test
    public void camera1FindsFrontAndBack() {
        // The enumerator is built before any camera exists, so each lookup must see the cameras
        // present at the time of the call.
        Camera1Enumerator enumerator = new Camera1Enumerator(RuntimeEnvironment.getApplication());
        assertNull(enumerator.getNameOfBackFacingDevice());
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // With only a front camera there is still no back-facing name: the lookup gives null
        // rather than another facing.
        assertNull(enumerator.getNameOfBackFacingDevice());
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Camera id 0 was added as front and id 1 as back, so the names are "0" and "1".
        assertEquals("0", enumerator.getNameOfFrontFacingDevice());
        assertEquals("1", enumerator.getNameOfBackFacingDevice());
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }
}
