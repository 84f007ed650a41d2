/*
 * Tests MediaDeviceService with two Robolectric cameras, front id 0 and back id 1. The test
 * instance is handed to the rule as subscriber, so its two @Subscribe handlers append every
 * camera-switch outcome to events in the order it arrives. The single test runs in this order:
 * attach and detach a video sink, switch cameras, remove the back camera and fail to switch, then
 * leave and check that attaching and switching are refused.
 */
package com.calvofen.sdk.services;

import static com.calvofen.CalvofenRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.calvofen.CalvofenRule;
import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.MediaStream;
import com.calvofen.sdk.events.error.CameraSwitchErrorEvent;
import com.calvofen.sdk.events.sdk.CameraSwitchSuccessEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.webrtc.VideoSink;

@RunWith(RobolectricTestRunner.class)
public class MediaDeviceServiceTest {
    @Rule
    public final CalvofenRule rule = new CalvofenRule(this);

    /**
     * Holds each switch outcome: the new isFront flag on success, the message on error.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(CameraSwitchSuccessEvent event) {
        events.add(event.isFront);
    }

    @Subscribe
    public void on(CameraSwitchErrorEvent event) {
        events.add(event.message);
    }

    @Test
    public void attachesStreamsSwitchesCameraAndSetsAudio3D() throws Exception {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Each camera is registered with the Robolectric shadow by id, carrying only its
        // lens-facing value.
        addCamera(cameras, "0", CameraCharacteristics.LENS_FACING_FRONT);
        addCamera(cameras, "1", CameraCharacteristics.LENS_FACING_BACK);
        MediaDeviceService mediaDevice = CalvofenSDK.mediaDevice();
        VideoSink sink = new VideoSink() {
        };
        // No EGL context exists before any conference media.
        assertNull(mediaDevice.getEglContext());

        String me = rule.join("conf-1");
        settle(CalvofenSDK.conference().startVideo());
        // The local stream is looked up by this client's participant id, which is also its label.
        MediaStream stream = CalvofenSDK.conference().getMediaStream(me);
        assertEquals(me, stream.label());
        // A null sink is refused with false; a real sink attaches and detaches, after which the
        // EGL context exists.
        assertFalse(mediaDevice.attachMediaStream(stream, null));
        assertTrue(mediaDevice.attachMediaStream(stream, sink));
        assertTrue(mediaDevice.unAttachMediaStream(sink));
        assertNotNull(mediaDevice.getEglContext());
        assertTrue(mediaDevice.setAudio3DEnabled(true));

        // From the front camera the switch goes to the back one, so isDefaultCameraFront becomes
        // false and the success event records false.
        assertEquals(true, settle(mediaDevice.switchCamera()));
        assertFalse(mediaDevice.getCameraContext().isDefaultCameraFront());
        // Once the back camera is removed, the switch resolves false and posts an error with the
        // message asserted below.
        shadowOf(cameras).removeCamera("1");
        assertEquals(false, settle(mediaDevice.switchCamera()));
        assertEquals(List.of(false, "No camera to switch to."), events);

        // After leaving, the stream can no longer be attached, and switching rejects with
        // IllegalStateException.
        settle(CalvofenSDK.conference().leave());
        assertFalse(mediaDevice.attachMediaStream(stream, sink));
        assertTrue(settle(mediaDevice.switchCamera()) instanceof IllegalStateException);
    }

    /**
     * Gives the shadow CameraManager a camera with the given id whose LENS_FACING is the given
     * value.
     */
    private static void addCamera(CameraManager cameras, String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(cameras).addCamera(id, characteristics);
    }
}
