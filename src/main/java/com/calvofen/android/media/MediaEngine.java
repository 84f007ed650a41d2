/*
 * Wraps a native media engine built on WebRTC for Android. The constructor sets up an EGL context
 * and starts a shared "SDK" handler thread. It runs native Init on that thread, waits up to five
 * seconds for it, and can then open a camera capturer. Camera and screen capture each keep a
 * capturer, a SurfaceTextureHelper and a native video source handle: initVideoCapturer sets them
 * up, and stopVideo or stopScreenCapturer tears them down. Remote streams are drawn by mapping
 * each VideoSink to one native renderer handle, while peer, SDP, ICE, mute and stats calls go
 * straight to native methods. Native events return through the on* methods to the StreamListener,
 * and stop tears everything down in a fixed order.
 */
package com.calvofen.android.media;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;
import com.calvofen.android.media.video.Camera1Enumerator;
import com.calvofen.android.media.video.Camera2Enumerator;
import com.calvofen.android.media.video.CameraEnumeratorInterface;
import com.calvofen.android.media.video.VideoCapturerConstraintsHolder;
import com.calvofen.stats.LocalStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.audio.WebRtcOverrideRecordThread;
import org.webrtc.voiceengine.WebRtcAudioManager;

/**
 * Subclasses supply the SDP and ICE callbacks and react when the EGL context is replaced; one
 * instance owns one native engine from its constructor until stop.
 */
public abstract class MediaEngine {
    public static final String TAG = MediaEngine.class.getSimpleName();

    /**
     * Shared by every instance; the private constructor resets it to 640x480 at 25 fps, so each
     * new engine overwrites any values set before it.
     */
    public static final VideoCapturerConstraintsHolder CAPTURER_CONSTRAINTS_HOLDER = new VideoCapturerConstraintsHolder();

    private static final String VIDEO_CAPTURER_THREAD_NAME = "VideoCapturerThread";

    static {
        // The shared C++ runtime is loaded before the JNI library; a load failure is only logged,
        // so a missing library shows up later as an UnsatisfiedLinkError from the first native
        // call.
        loadLibrary("c++_shared");
        loadLibrary("MediaEngineJni");
    }

    private static AtomicBoolean Registered = new AtomicBoolean(false);

    protected StreamListener mStreamListener;

    /**
     * Created once and kept for the process: every instance posts native Init and Release onto
     * this one "SDK" thread.
     */
    private static HandlerThread ThreadHandler;

    private Handler mHandler;

    private CameraVideoCapturer.CameraEventsHandler mCameraListener;

    /**
     * Static, so each constructor call replaces it; initVideoCapturer hands it to every capturer
     * it initialises.
     */
    public static Context Context;

    private CameraEnumeratorInterface cameraEnumerator;

    /**
     * Maps each VideoSink to its native renderer handle, so a sink is never given two renderers;
     * an entry is removed when its sink is unattached, and stop frees all the rest.
     */
    private HashMap<VideoSink, Long> videoSinks = new HashMap<>();

    private List<String> mScreenShareIdList = new ArrayList<>();
    private boolean isMuted = false;


    /**
     * A placeholder EGL10 context; the private constructor replaces it at once through
     * resetEglContext and releases this one.
     */
    private EglBase eglBase = EglBase.createEgl10(EglBase.CONFIG_PIXEL_BUFFER);
    /**
     * Runs before the public constructor body, so onEglBaseRecreated reaches subclasses before
     * their own constructors have run.
     */
    private MediaEngine() {
        resetEglContext();
        CAPTURER_CONSTRAINTS_HOLDER.setWidth(640).setHeight(480).setFrameRate(25);
    }

    private static void loadLibrary(String libraryName) {
        try {
            System.loadLibrary(libraryName);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            Log.d(TAG, "unsupported device architecture");
            Log.e(TAG, e.getMessage());
        }
    }

    public MediaEngine(final Context context,
                       final String name,
                       StreamListener listener,
                       CameraVideoCapturer.CameraEventsHandler handler,
                       boolean enableCamera,
                       boolean isCalvofenConferenceSdk,
                       final AbstractNativeMediaCryptoCallback delegate) throws MediaEngineException {
        this();

        Context = context;

        WebRtcAudioManager.setStereoOutput(true);
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);


        WebRtcOverrideRecordThread.activateMicrophone(isCalvofenConferenceSdk);

        this.Context = context;
        this.mStreamListener = listener;
        this.mCameraListener = handler;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraEnumerator = new Camera2Enumerator(context);
        } else {
            cameraEnumerator = new Camera1Enumerator(context);
        }

        // The thread is created only if no earlier instance made it; the handler is per instance
        // but posts to that same looper.
        if (ThreadHandler == null) {
            ThreadHandler = new HandlerThread("SDK");
            ThreadHandler.start();
        }

        mHandler = new Handler(ThreadHandler.getLooper());

        final CountDownLatch latch = new CountDownLatch(1);
        // A one-slot array lets the posted Runnable hand a failure back to the calling thread,
        // because locals captured by an anonymous class must be final.
        final MediaEngineException[] initError = new MediaEngineException[1];
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // videoCapturer is still null here; the camera capturer is created only after Init
                // has succeeded.
                if (!MediaEngine.this.Init(context, name,
                        eglBase.getEglBaseContext(), videoCapturer,
                        new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true),
                        new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()), delegate)) {
                    try {
                        throw new MediaEngineException("An error occurred during init");
                    } catch (MediaEngineException e) {
                        e.printStackTrace();
                        initError[0] = e;
                    }
                }
                latch.countDown();
            }
        });
        // Blocks for at most five seconds; if Init has not finished by then, initError is still
        // empty and construction carries on as if it had succeeded.
        waitFor(latch);
        if (null != initError[0]) {
            throw initError[0];
        }

        // Prefers the front camera and falls back to the back one; the capturer starts capturing
        // here, but this path does not call StartVideo.
        if (enableCamera) {
            String deviceName = cameraEnumerator.getNameOfFrontFacingDevice();
            if (deviceName == null) {
                deviceName = cameraEnumerator.getNameOfBackFacingDevice();
            }

            videoCapturer = createVideoCapturer(deviceName, mCameraListener);
        }
    }

    /**
     * Creates EGL14 from API 18 and EGL10 below that. If creation throws, eglBase keeps the
     * previous context, nothing is released, and subclasses are still notified with that same
     * object.
     */
    private void resetEglContext() {
        EglBase previous = eglBase;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                eglBase = EglBase.createEgl14(EglBase.CONFIG_PIXEL_BUFFER);
            } else {
                eglBase = EglBase.createEgl10(EglBase.CONFIG_PIXEL_BUFFER);
            }
        } catch (Exception e) {
            Log.d(TAG, "MediaEngine: error while initializing EGL14. Should not happen, please report");
            e.printStackTrace();
        }
        // The old context is released only once a new one exists, so a failed creation never
        // leaves eglBase pointing at a released context.
        if (previous != eglBase) previous.release();

        onEglBaseRecreated(eglBase);
    }

    private CameraVideoCapturer videoCapturer = null;
    /**
     * Native video source handle for the camera; 0 means there is no camera source, and startVideo
     * calls StartVideo only when it is non-zero.
     */
    private long capturerNativeSource = 0;
    private ScreenCapturerAndroid screenCapturer = null;
    private long screenNativeSource = 0;
    private SurfaceTextureHelper capturerTextureHelper = null;
    private SurfaceTextureHelper screenTextureHelper = null;

    /**
     * Order matters: capture stops before the native engine is released on the SDK thread, and
     * sink renderers are freed only after Release finishes or the five-second wait runs out.
     */
    public void stop() {
        final CountDownLatch latch = new CountDownLatch(1);
        mStreamListener.onShutdown();

        stopScreenCapturer();

        stopVideo();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MediaEngine.this.Release();
                latch.countDown();
            }
        });

        waitFor(latch);

        cleanVideoSinks();
    }

    /**
     * Frees every non-null renderer handle, then empties the map so that no handle can be freed
     * twice.
     */
    private void cleanVideoSinks() {
        for (Map.Entry<VideoSink, Long> entry : videoSinks.entrySet()) {
            final Long value = entry.getValue();
            if (null != value) {
                MediaEngine.this.FreeVideoSinkRenderer(value);
            }
        }
        videoSinks.clear();
    }

    /**
     * If the device has neither a front nor a back camera, nothing starts.
     */
    public void startVideo() {
        String deviceName = cameraEnumerator.getNameOfFrontFacingDevice();
        if (deviceName == null) {
            deviceName = cameraEnumerator.getNameOfBackFacingDevice();
        }

        if (deviceName != null) startVideo(deviceName);
    }

    /**
     * MediaProjection needs API 21, so older devices return silently; while a screen capturer
     * exists, further calls are ignored.
     */
    public void startScreenCapturer(Intent data, int width, int height) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (null == screenCapturer) {
            screenCapturer = new ScreenCapturerAndroid(data, new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    super.onStop();
                    MediaEngine.this.stopScreenCapturer();
                }
            });

            // This call sets screenNativeSource, which StartScreenShare then uses. For example,
            // width 1280 and height 720 start screen capture at 1280x720 with the holder's frame
            // rate, which is 25 fps by default.
            initVideoCapturer(screenCapturer, true, width, height);
            StartScreenShare(screenNativeSource);
        }
    }

    /**
     * Errors from stopCapture are only logged, so the native share still stops and both capturer
     * and texture helper are disposed; clearing the fields lets a later startScreenCapturer build
     * a fresh capturer.
     */
    public void stopScreenCapturer() {
        if (screenCapturer != null) {
            try {
                screenCapturer.stopCapture();
            } catch (Exception e) {
                e.printStackTrace();
            }

            StopScreenShare();
            screenCapturer.dispose();
            screenTextureHelper.dispose();
            screenCapturer = null;
            screenNativeSource = 0;
        }
    }

    /**
     * Builds a texture helper on the current EGL context and a native video source for camera or
     * screen. It then feeds the capturer's frames into that source through its observer and starts
     * capture.
     */
    private void initVideoCapturer(VideoCapturer capturer, boolean isScreenShare, final int width, final int height) {
        EglBase.Context renderEGLContext = eglBase.getEglBaseContext();
        SurfaceTextureHelper surfaceTextureHelper = null;
        try {
            surfaceTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, renderEGLContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null helper, whether returned or left by an exception, triggers one EGL reset and a
        // single retry on the new context; that retry has no try block around it.
        if (null == surfaceTextureHelper) {
            resetEglContext();
            surfaceTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, eglBase.getEglBaseContext());
        }

        CapturerObserver observer = null;
        if (!isScreenShare) {
            // Camera and screen keep separate helpers and source handles, so each can be stopped
            // and disposed on its own.
            capturerTextureHelper = surfaceTextureHelper;
            capturerNativeSource = CreateVideoSource(surfaceTextureHelper, false);
            VideoSource source = new VideoSource(capturerNativeSource);
            observer = source.getCapturerObserver();
        } else {
            screenTextureHelper = surfaceTextureHelper;
            screenNativeSource = CreateVideoSource(surfaceTextureHelper, true);
            VideoSource source = new VideoSource(screenNativeSource);
            observer = source.getCapturerObserver();
        }

        // Capture starts right away, so the native source receives frames as soon as this method
        // returns.
        capturer.initialize(surfaceTextureHelper, MediaEngine.Context, observer);
        capturer.startCapture(width, height, CAPTURER_CONSTRAINTS_HOLDER.getFrameRate());
    }

    private CameraVideoCapturer createVideoCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler cameraListener) {
        CameraVideoCapturer vc = cameraEnumerator.createCapturer(deviceName, cameraListener);

        // Camera size comes from CAPTURER_CONSTRAINTS_HOLDER: with the defaults the camera opens
        // at 640x480 and 25 fps.
        initVideoCapturer(vc, false, CAPTURER_CONSTRAINTS_HOLDER.getWidth(), CAPTURER_CONSTRAINTS_HOLDER.getHeight());

        return vc;
    }

    /**
     * Does nothing while a camera capturer exists; a null name falls back to the front camera,
     * then the back one.
     */
    public void startVideo(String deviceName) {
        if (null == videoCapturer) {
            if (deviceName == null) {
                deviceName = cameraEnumerator.getNameOfFrontFacingDevice();
                if (deviceName == null) {
                    deviceName = cameraEnumerator.getNameOfBackFacingDevice();
                }
            }
            videoCapturer = createVideoCapturer(deviceName, mCameraListener);
            if (0 != capturerNativeSource) {
                StartVideo(capturerNativeSource);
            }
        }
    }

    public void stopVideo() {
        // Only InterruptedException from stopCapture is caught; native video is stopped before the
        // capturer and its helper are disposed, and the handle goes back to 0.
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
            StopVideo();
            videoCapturer.dispose();
            capturerTextureHelper.dispose();
            videoCapturer = null;
            capturerNativeSource = 0;
        }
    }

    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        if (null != videoCapturer) {
            videoCapturer.switchCamera(handler);
        }
    }

    /**
     * Returns false for a null stream or one with an empty label or peer id. Otherwise it reuses
     * or creates the sink's renderer and links it natively to the stream named by peer id and
     * label.
     */
    public boolean attachMediaStream(VideoSink renderer, MediaStream stream) {
        if (stream == null || TextUtils.isEmpty(stream.label()) || TextUtils.isEmpty(stream.peerId())) {
            Log.d(TAG, "attachMediaStream: invalid attach := " + stream);
            return false;
        }

        long videoSinkRenderer = getOrCreateVideoSinkRenderer(renderer);

        Log.d(TAG, "attachMediaStream: calling for " + videoSinkRenderer);
        AttachMediaStream(stream.peerId(), stream.label(), videoSinkRenderer);

        return true;
    }

    /**
     * Looks up the sink's renderer and creates one if the sink is new. With a non-null stream it
     * unlinks the renderer, frees the handle and drops the map entry, so the sink needs a new
     * renderer before it can be attached again.
     */
    public void unattachMediaStream(VideoSink renderer, MediaStream stream) {
        long videoSinkRenderer = getOrCreateVideoSinkRenderer(renderer);

        Log.d(TAG, "unattachMediaStream: calling for " + videoSinkRenderer);
        if (0 != videoSinkRenderer) {
            if (null != stream) {
                UnAttachMediaStream(stream.peerId(), stream.label(), videoSinkRenderer);
                FreeVideoSinkRenderer(videoSinkRenderer);
                videoSinks.remove(renderer);
            }
        }
    }

    /**
     * A null peer id is ignored; a failed close is only logged.
     */
    public void removePeer(String peerId) {
        Log.d(TAG, "removePeer: trying to remove peer " + peerId + Looper.myLooper() + " " + Looper.getMainLooper());
        if (null != peerId) {
            if (!ClosePeerConnection(peerId)) {
                Log.w(TAG, String.format("Unable to close peer connection for peer: %s", peerId));
            }
        }
    }

    public void changePeerPosition(String peerId, double angle, double elevation, float gain) {
    }

    public void changePeerGain(String peerId, float gain) {
    }

    public void changePeerPosition(String peerId, double angle, double elevation) {
        if (!SetPeerPosition(peerId, angle, elevation)) {
            Log.w(TAG, String.format("Unable to change position for peer: %s", peerId));
        }
    }

    /**
     * isMuted records the last request and is set before the native call, so it is never read back
     * from native state.
     */
    public void mute() {
        isMuted = true;
        SetMute(true);
    }

    public void unMute() {
        isMuted = false;
        SetMute(false);
    }

    public boolean isMuted() {
        return isMuted;
    }

    public int getLocalVuMeter() {
        return GetLocalVuMeter();
    }

    public double getPeerVuMeter(String peerId) {
        return GetPeerVuMeter(peerId);
    }

    public LocalStats getLocalStats(String peerId) {
        return GetLocalStats(peerId);
    }

    public boolean createPeerConnection(final String peerId, boolean useTurn) throws MediaEngineException {
        return CreatePeerConnection(peerId, useTurn);
    }

    public boolean createAnswer(String peerId) {
        return CreateAnswer(peerId);
    }

    public String setPeerDescription(String peerId, long pcId, String type, String sdp) {
        return SetPeerDescription(peerId, pcId, type, sdp);
    }

    public boolean setPeerCandidate(String peerId, String id, int sdpMLineIndex, String sdp) {
        return SetPeerCandidate(peerId, id, sdpMLineIndex, sdp);
    }

    public boolean setAudio3D(boolean enabled) {
        return SetAudio3D(enabled);
    }

    /**
     * One native renderer per sink: an existing entry is returned, otherwise a new handle is
     * created and stored. A missing value maps to 0, which unattachMediaStream treats as no
     * renderer.
     */
    private long getOrCreateVideoSinkRenderer(final VideoSink renderer) {
        Long videoSinkRenderer;

        if (videoSinks.containsKey(renderer)) {
            videoSinkRenderer = videoSinks.get(renderer);
        } else {
            videoSinkRenderer = CreateVideoSinkRenderer(renderer);
            videoSinks.put(renderer, videoSinkRenderer);
        }

        return null != videoSinkRenderer ? videoSinkRenderer : 0L;
    }

    public void setCryptoDelegate(AbstractNativeMediaCryptoCallback delegate) {
        SetCryptoDelegate(delegate);
    }

    /**
     * JNI entry points backed by the libraries loaded in the static block; the long handles passed
     * in are the ones returned by CreateVideoSource and CreateVideoSinkRenderer.
     */
    private native void AttachMediaStream(String peerId, String streamId, long videoSinkRenderer);
    private native void UnAttachMediaStream(String peerId, String streamId, long videoSinkRenderer);
    private native boolean SetPeerCandidate(String peerId, String id, int sdpMLineIndex, String sdp);
    private native String SetPeerDescription(String peerId, long pcId, String type, String sdp);
    private native boolean CreateAnswer(String peerId);
    private native long CreateVideoSource(SurfaceTextureHelper surfaceTextureHelper, boolean isScreenSharing);
    private native void StartVideo(long videoSource);
    private native void StartScreenShare(long videoSource);
    private native void StopVideo();
    private native void StopScreenShare();
    private native long CreateVideoSinkRenderer(VideoSink videoSink);
    private native void FreeVideoSinkRenderer(long videoSinkRender);
    private native boolean ClosePeerConnection(String peerId);
    private native boolean CreatePeerConnection(String peerId, boolean useTurn);
    private native void SetMute(boolean isMuted);
    private native boolean SetPeerPosition(String peerId, double angle, double elevation);
    private native boolean SetAudio3D(boolean enabled);
    private native boolean SetCryptoDelegate(AbstractNativeMediaCryptoCallback delegate);
    private native int GetLocalVuMeter();
    private native double GetPeerVuMeter(String peerId);
    private native LocalStats GetLocalStats(String peerId);
    /**
     * Called once per instance on the SDK thread; a false result makes the constructor throw
     * MediaEngineException.
     */
    private native boolean Init(Context context, String peerId, EglBase.Context videoSendContext,
                                VideoCapturer videoCapturer, VideoEncoderFactory videoEncoderFactory,
                                VideoDecoderFactory videoDecoderFactory,
                                AbstractNativeMediaCryptoCallback delegate);
    /**
     * Called only by stop, on the SDK thread.
     */
    private native boolean Release();
    public static native String getSDPVersion();
    public static native void setUniquePeer(boolean isUniquePeer);

    // Callbacks
    public abstract void onSessionCreated(String id, String type, String sdp);
    public abstract void onIceCandidateDiscovered(String id, SdpCandidate[] candidates);
    public abstract void onIceGatheringComplete(String peerId);

    /**
     * Pairs a VideoSink with a native handle; the no-argument constructor is private, so the
     * public one always sets both fields.
     */
    public class VideoSinkWrapper {
        public long nativeVideoSinkWrapper = 0;
        public VideoSink videoSink = null;

        private VideoSinkWrapper() {
        }

        public VideoSinkWrapper(VideoSink videoSink, long nativeVideoSinkWrapper) {
            this();
            this.videoSink = videoSink;
            this.nativeVideoSinkWrapper = nativeVideoSinkWrapper;
        }
    }

    /**
     * Called each time resetEglContext runs: once during construction, and again whenever a
     * texture helper could not be created.
     */
    protected abstract void onEglBaseRecreated(final EglBase eglBase);

    /**
     * The returned object can be replaced by a later EGL reset, so fetch it again after
     * onEglBaseRecreated.
     */
    public EglBase getEglBase() {
        return eglBase;
    }

    /**
     * Waits for at most five seconds; neither a timeout nor an interruption is reported, so
     * callers carry on either way.
     */
    private void waitFor(CountDownLatch latch) {
        try {
            latch.await(5L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the native stream handle in a MediaStream and passes it to the listener.
     */
    public void onStreamAdded(String peerId, long nativeStream) {
        Log.d(TAG, "Java stream added");
        MediaStream stream = new MediaStream(peerId, nativeStream);
        mStreamListener.onStreamAdded(peerId, stream);
    }

    public void onStreamUpdated(String peerId, long nativeStream) {
        Log.d(TAG, "Java stream updated");
        MediaStream stream = new MediaStream(peerId, nativeStream);
        mStreamListener.onStreamUpdated(peerId, stream);
    }

    /**
     * Only the peer id reaches the listener when a stream is removed.
     */
    public void onStreamRemoved(String peerId, long nativeStream) {
        Log.d(TAG, "Java stream removed");
        MediaStream stream = new MediaStream(peerId,nativeStream);
        mStreamListener.onStreamRemoved(peerId);
    }

    /**
     * Screen streams are tagged ScreenShare so listeners can tell them apart from camera streams.
     */
    public void onScreenStreamAdded(String peerId, long nativeStream) {
        Log.d(TAG, "Java stream added corresponding to screen");
        MediaStream stream = new MediaStream(peerId, nativeStream, MediaStreamType.ScreenShare);
        mStreamListener.onScreenStreamAdded(peerId, stream);
    }

    public void onScreenStreamRemoved(String peerId, long nativeStream) {
        Log.d(TAG, "Java stream removed corresponding to screen");
        MediaStream stream = new MediaStream(peerId, nativeStream, MediaStreamType.ScreenShare);
        mStreamListener.onScreenStreamRemoved(peerId);
    }

    /**
     * Receives stream lifecycle events from the engine; stop calls onShutdown first, before any
     * teardown.
     */
    public interface StreamListener {
        void onStreamAdded(String peerId, MediaStream stream);
        void onStreamUpdated(String peerId, MediaStream stream);
        void onStreamRemoved(String peerId);
        void onScreenStreamAdded(String peerId, MediaStream stream);
        void onScreenStreamRemoved(String peerId);
        void onShutdown();
        void onIceCandidateDiscovered(String id, SdpCandidate[] candidates);
    }
}
