/*
 * Runs MediaSDK under Robolectric with one remote peer, p1, whose offers are fixed SDP strings,
 * and checks the answers and callbacks it produces. The test class is both the stream listener and
 * the camera events handler. Each callback appends a short string to events or camera, so a test
 * can compare a whole sequence at once. The offer helper creates p1 and sets its description; the
 * answer helper returns p1's answer as its type and SDP.
 */
package com.calvofen.sdk.media;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import com.calvofen.android.media.AudioTrack;
import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.MediaEngineException;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.VideoTrack;
import com.calvofen.sdk.media.camera.CameraEnumeratorLollipopWrapper;
import com.calvofen.stats.LocalStats;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoSink;

@RunWith(RobolectricTestRunner.class)
public class MediaSDKTest implements MediaEngine.StreamListener, CameraVideoCapturer.CameraEventsHandler {
    /**
     * Audio at mid 0 and video at mid 1, both in stream cam with tracks a1 and v1. describe turns
     * this into "p1 cam [a1] [v1]".
     */
    private static final String OFFER = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=msid:cam a1\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=msid:cam v1\r\n";
    /**
     * A third video section, mid 2, in stream screen with track s1. Appended to OFFER, it makes
     * the engine report a screen stream.
     */
    private static final String SCREEN = "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:2\r\na=content:slides\r\na=msid:screen s1\r\n";

    private final List<String> events = new ArrayList<>();
    private final List<String> camera = new ArrayList<>();
    /**
     * The stream from the latest added, updated or screen callback, stored by describe so a test
     * can attach it.
     */
    private MediaStream stream;
    private MediaSDK media;

    @Before
    public void setUp() throws Exception {
        // The local id "me" shows up in the answer's send sections, for example "a=msid:me
        // me-video".
        media = new MediaSDK(RuntimeEnvironment.getApplication(), "me", this, this, false, false, null);
    }

    @After
    public void tearDown() {
        if (null != media) media.stop();
    }

    @Test
    public void startsAndStops() throws Exception {
        offer(OFFER);
        VideoSink sink = new VideoSink() {
        };
        assertTrue(media.attachMediaStream(sink, stream));
        WeakReference<VideoSink> released = new WeakReference<>(sink);
        MediaSDK stopped = media;
        // media is cleared so tearDown does not stop it again; this test calls stop twice itself.
        media = null;

        stopped.stop();
        // onShutdown must be the last callback that stop makes.
        assertEquals("shutdown", events.get(events.size() - 1));
        // After stop, creating a peer returns false instead of throwing.
        assertFalse(stopped.createPeerConnection("p2", false));
        sink = null;
        // The sink must become collectable once the test drops it, so stop must release the
        // engine's hold on attached sinks.
        assertCollected(released);
        stopped.stop();
    }

    @Test
    public void refusedInitThrows() {
        // An empty local id is refused at construction with MediaEngineException.
        assertThrows(MediaEngineException.class, () -> new MediaSDK(RuntimeEnvironment.getApplication(), "", this, this, false, false, null));
    }

    @Test
    public void localCamera() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        // With back camera 0 and front camera 1, the default is the front camera, "1".
        assertEquals("1", new CameraEnumeratorLollipopWrapper(RuntimeEnvironment.getApplication()).getDefaultCameraName());
        offer(OFFER + SCREEN);
        media.startVideo();
        String answer = answer();
        // Started video sends on mid 1 under "me me-video", while the screen section, mid 2, is
        // only received.
        assertTrue(answer.contains("a=msid:me me-video\r\na=mid:1") && answer.contains("a=recvonly\r\na=mid:2"));
        media.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                camera.add("front " + isFrontCamera);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                camera.add(errorDescription);
            }
        });
        media.stopVideo();
        // Stopping the video turns mid 1 back to recvonly.
        assertTrue(answer().contains("a=recvonly\r\na=mid:1"));

        shadowOf(cameraManager()).removeCamera("1");
        media.startVideo();
        // Expected order: "opening 1" from the first start, "front false" from the switch,
        // "closed", then "opening 0" from the second start.
        assertEquals(asList("opening 1", "front false", "closed", "opening 0"), camera);
    }

    @Test
    public void screenCapture() throws Exception {
        offer(OFFER + SCREEN);
        media.startScreenCapturer(new Intent(), 640, 480);
        String answer = answer();
        // Screen capture sends on mid 2 under "me-screen", while the camera section, mid 1, stays
        // recvonly.
        assertTrue(answer.contains("a=recvonly\r\na=mid:1") && answer.contains("a=msid:me-screen me-screen\r\na=mid:2"));
        media.stopScreenCapturer();
        assertTrue(answer().contains("a=recvonly\r\na=mid:2"));

        media.startScreenCapturer(new Intent(), 640, 480);
        // The private capturer is reached by reflection so the projection can be ended from
        // outside the engine. The engine must then clear the field and put mid 2 back to recvonly.
        Field capturer = MediaEngine.class.getDeclaredField("screenCapturer");
        capturer.setAccessible(true);
        ((ScreenCapturerAndroid) capturer.get(media)).stopProjection();
        assertNull(capturer.get(media));
        assertTrue(answer().contains("a=recvonly\r\na=mid:2"));
    }

    @Test
    public void remoteVideo() throws Exception {
        offer(OFFER);
        VideoSink sink = new VideoSink() {
        };
        // A stream that the engine did not report is refused, even though it names p1.
        assertFalse(media.attachMediaStream(sink, new MediaStream("p1", 0)));
        assertTrue(media.attachMediaStream(sink, stream));

        media.unattachMediaStream(sink, stream);
        WeakReference<VideoSink> released = new WeakReference<>(sink);
        sink = null;
        // After unattach, the sink must be collectable.
        assertCollected(released);
    }

    @Test
    public void peerSignalling() throws Exception {
        offer(OFFER);
        // Setting a description for a peer that was never created returns an error text instead of
        // throwing; null means success.
        assertEquals("unknown peer", media.setPeerDescription("p9", 0, "offer", OFFER));
        assertTrue(media.setPeerCandidate("p1", "0", 1, "candidate:1 1 udp 1 127.0.0.1 5000 typ host"));
        // OFFER has only two media sections, indices 0 and 1, so a candidate at index 2 is
        // refused.
        assertFalse(media.setPeerCandidate("p1", "0", 2, "candidate:1 1 udp 1 127.0.0.1 5000 typ host"));
        assertEquals("answer", answer().substring(0, 6));
        // createAnswer for an unknown peer returns false and never calls back; events has no "p9".
        assertFalse(media.createAnswer("p9", (peerId, type, sdp) -> events.add(peerId)));

        // Renaming track v1 to v2 and adding SCREEN gives one updated event and one screen event.
        assertNull(media.setPeerDescription("p1", 0, "offer", OFFER.replace("v1", "v2") + SCREEN));
        media.removePeer("p1");
        // "candidates p1 2 0" means two local candidates were reported for p1, the first with id
        // 0. removePeer reports the stream and the screen stream as removed.
        assertEquals(asList("added p1 cam [a1] [v1]", "candidates p1 2 0", "updated p1 cam [a1] [v2]",
                "screen p1 screen [] [s1]", "removed p1", "screen removed p1"), events);
        // After removal, candidates for p1 are refused.
        assertFalse(media.setPeerCandidate("p1", "0", 0, "candidate:1 1 udp 1 127.0.0.1 5000 typ host"));
    }

    @Test
    public void audio() throws Exception {
        offer(OFFER);
        assertTrue(media.getLocalVuMeter() > 0);
        media.mute();
        assertTrue(media.isMuted());
        // Muting drops the local level to 0, and unmuting raises it again.
        assertEquals(0, media.getLocalVuMeter());
        media.unMute();
        assertFalse(media.isMuted());
        assertTrue(media.getLocalVuMeter() > 0);

        assertTrue(media.getPeerVuMeter("p1") > 0);
        // An unknown peer gives a level of 0.
        assertEquals(0, media.getPeerVuMeter("p9"), 0);
        assertTrue(media.setAudio3D(true));
        media.changePeerPosition("p1", 90, 0);
        media.changePeerPosition("p9", 90, 0);
        // Moving an unknown peer only logs one warning; p1's move logs none.
        assertEquals(asList("Unable to change position for peer: p9"), ShadowLog.getLogsForTag(MediaEngine.TAG).stream()
                .filter(log -> log.type == Log.WARN).map(log -> log.msg).collect(Collectors.toList()));

        LocalStats stats = media.getLocalStats("p1");
        assertEquals("p1", stats.peerId);
        // p1 has one remote stream, cam; an unknown peer has no stats, so the result is null.
        assertEquals(1, stats.remoteStreams);
        assertNull(media.getLocalStats("p9"));
    }

    private void offer(String sdp) throws Exception {
        assertTrue(media.createPeerConnection("p1", false));
        // The description call returns null on success.
        assertNull(media.setPeerDescription("p1", 0, "offer", sdp));
    }

    private String answer() {
        String[] answer = new String[1];
        // createAnswer calls back before it returns, so answer[0] is already set when the next
        // line reads it.
        assertTrue(media.createAnswer("p1", (peerId, type, sdp) -> answer[0] = type + " " + sdp));
        return answer[0];
    }

    private static CameraManager cameraManager() {
        return (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
    }

    private static void addCamera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(cameraManager()).addCamera(id, characteristics);
    }

    private static void assertCollected(WeakReference<?> reference) throws InterruptedException {
        // Tries up to 50 garbage collections 10 ms apart, about half a second in all, before
        // failing.
        for (int i = 0; i < 50 && null != reference.get(); i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(reference.get());
    }

    private String describe(MediaStream stream) {
        this.stream = stream;
        return stream.peerId() + " " + stream.label()
                + " " + stream.audioTracks().stream().map(AudioTrack::id).collect(Collectors.toList())
                + " " + stream.videoTracks().stream().map(VideoTrack::id).collect(Collectors.toList());
    }

    @Override
    public void onStreamAdded(String peerId, MediaStream stream) {
        events.add("added " + describe(stream));
    }

    @Override
    public void onStreamUpdated(String peerId, MediaStream stream) {
        events.add("updated " + describe(stream));
    }

    @Override
    public void onStreamRemoved(String peerId) {
        events.add("removed " + peerId);
    }

    @Override
    public void onScreenStreamAdded(String peerId, MediaStream stream) {
        events.add("screen " + describe(stream));
    }

    @Override
    public void onScreenStreamRemoved(String peerId) {
        events.add("screen removed " + peerId);
    }

    @Override
    public void onShutdown() {
        events.add("shutdown");
    }

    @Override
    public void onIceCandidateDiscovered(String id, SdpCandidate[] candidates) {
        // Reports how many candidates arrived and the first one's id, which assumes the array is
        // never empty.
        events.add("candidates " + id + " " + candidates.length + " " + candidates[0].id);
    }

    @Override
    public void onCameraError(String errorDescription) {
        camera.add(errorDescription);
    }

    @Override
    public void onCameraOpening(String cameraName) {
        camera.add("opening " + cameraName);
    }

    @Override
    public void onFirstFrameAvailable() {
    }

    @Override
    public void onCameraClosed() {
        camera.add("closed");
    }
}
