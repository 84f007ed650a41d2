/*
 * Owns the media engine and what depends on it: camera selection, the 3D audio setting, an
 * encryption callback and the video sinks that streams are drawn into. createMedia builds the
 * engine from the stored crypto callback and 3D flag, so both must be set before that call to take
 * effect. releaseMedia clears the sinks, asks audio to reconnect a normal-media device and stops
 * the engine. A provider given to ViewFactory at construction forwards view requests to this
 * instance, so views query the engine as it is at call time. Each sink is wrapped in one holder
 * kept in a copy-on-write list.
 */
package com.calvofen.sdk.services;

import android.content.Context;
import android.os.Build;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.MediaEngineException;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.error.CameraSwitchErrorEvent;
import com.calvofen.sdk.events.sdk.CameraSwitchSuccessEvent;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.camera.CameraContext;
import com.calvofen.sdk.media.camera.CameraEnumeratorLollipopWrapper;
import com.calvofen.sdk.media.camera.CameraEnumeratorPreLollipopWrapper;
import com.calvofen.sdk.services.holder.ServiceProviderHolder;
import com.calvofen.sdk.services.media.VideoSinkHolder;
import com.calvofen.sdk.utils.Opt;
import com.calvofen.sdk.utils.Validate;
import com.calvofen.sdk.views.ViewFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.VideoSink;

public class MediaDeviceService extends AbstractCalvofenService {
    /**
     * Null until createMedia and again after releaseMedia; hasMedia and most methods test it.
     */
    private MediaSDK media;

    /**
     * Read only when createMedia builds the engine, so changing it later does not reach an engine
     * already built.
     */
    private AbstractNativeMediaCryptoCallback mediaCryptoCallback;
    /**
     * Cleared when the media is released
     */
    private CopyOnWriteArrayList<VideoSinkHolder> videoSinkHolders = new CopyOnWriteArrayList<>();
    /**
     * Chosen by API level in the constructor; switchCamera keeps its front-camera default in step
     * with the camera actually in use.
     */
    private CameraContext enumerator;

    /**
     * Kept outside the engine so the choice survives releaseMedia and is applied again on the next
     * createMedia.
     */
    private boolean isAudio3DEnabled;

    public MediaDeviceService(SdkEnvironmentHolder holder) {
        super(holder, ServiceProviderHolder.DEFAULT);
        CalvofenSDK sdk = holder.calvofenSdk;

        // Lollipop and later use one wrapper, older devices the other; both start with the front
        // camera as default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enumerator = new CameraEnumeratorLollipopWrapper(sdk.getApplicationContext());
        } else {
            enumerator = new CameraEnumeratorPreLollipopWrapper(sdk.getApplicationContext());
        }
        enumerator.setDefaultCameraFront(true);

        isAudio3DEnabled = false;


        // Every provider method delegates to this instance at call time, so views see the engine
        // that exists when they ask, or none.
        ViewFactory.set(new ViewFactory.MediaProvider() {
            @Override
            public EglBase.Context getEglContext() {
                return MediaDeviceService.this.getEglContext();
            }

            @Override
            public boolean hasMedia() {
                return MediaDeviceService.this.hasMedia();
            }

            @Override
            public boolean attachMediaStream(MediaStream mediaStream, VideoSink videoSink) {
                return MediaDeviceService.this.attachMediaStream(mediaStream, videoSink);
            }

            @Override
            public void unAttachMediaStream(VideoSink videoSink) {
                MediaDeviceService.this.unAttachMediaStream(videoSink);
            }
        });
    }

    public boolean hasMedia() {
        return null != media;
    }

    public MediaSDK getMedia() {
        return media;
    }

    /**
     * Walks engine, then EglBase, then its context, yielding null if any step is null, for example
     * before createMedia.
     */
    public EglBase.Context getEglContext() {
        return Opt.of(media)
                .then(MediaEngine::getEglBase)
                .then(EglBase::getEglBaseContext)
                .orNull();
    }

    public void setCryptoCallback(AbstractNativeMediaCryptoCallback callback) {
        this.mediaCryptoCallback = callback;
    }

    /**
     * Attaches the stream to the given sink
     *
     * @return false if there is no media or no sink, true otherwise
     */
    public boolean attachMediaStream(MediaStream mediaStream, VideoSink videoSink) {
        // Local copy so the null check and the attach use the same engine.
        MediaSDK media = this.media;
        if (null == media) return false;

        // Null only when videoSink is null.
        VideoSinkHolder holder = getOrCreate(videoSink);
        if (null == holder) return false;

        // Detaches whatever stream the sink showed before, so a sink is fed by one stream at a
        // time.
        unAttachMediaStream(videoSink);
        holder.attach(media, mediaStream);


        return true;
    }

    public boolean unAttachMediaStream(VideoSink videoSink) {
        // Even a detach creates and tracks a holder for a sink not seen before; media is passed as
        // it is, null included.
        VideoSinkHolder holder = getOrCreate(videoSink);
        if (null == holder) return false;

        holder.unattach(media);
        return true;
    }

    public boolean isAudio3DEnabled() {
        return isAudio3DEnabled;
    }

    /**
     * The flag is stored first so the next createMedia applies it; returns false with no engine,
     * otherwise the engine's own result.
     */
    public boolean setAudio3DEnabled(boolean enabled) {
        isAudio3DEnabled = enabled;
        if (null != media) return media.setAudio3D(isAudio3DEnabled);
        return false;
    }

    /**
     * The promise resolves true on a successful switch and false on a switch error, each after
     * posting the matching event; with no engine, Validate.notNull fails before any switch is
     * requested.
     */
    public Promise<Boolean> switchCamera() {
        return new Promise<Boolean>((resolve, reject) -> {
            Validate.notNull(getMedia(), "media");

            getMedia().switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean isFrontCamera) {
                    // Records the active side so the enumerator's default follows the current
                    // camera.
                    getCameraContext().setDefaultCameraFront(isFrontCamera);
                    getEventBus().post(new CameraSwitchSuccessEvent(isFrontCamera));
                    resolve.call(true);
                }

                @Override
                public void onCameraSwitchError(String errorDescription) {
                    getEventBus().post(new CameraSwitchErrorEvent(errorDescription));
                    resolve.call(false);
                }
            });
        });

    }

    public CameraContext getCameraContext() {
        return enumerator;
    }

    /**
     * Linear search using holder.equals against the sink; if none matches, a new holder is
     * appended. Returns null only for a null sink.
     */
    private VideoSinkHolder getOrCreate(VideoSink videoSink) {
        if (null == videoSink) return null;

        for (VideoSinkHolder holder : videoSinkHolders) {
            if (holder.equals(videoSink)) return holder;
        }

        VideoSinkHolder holder = new VideoSinkHolder(videoSink);
        videoSinkHolders.add(holder);

        return holder;
    }

    //region managing SDK
    void releaseMedia() {
        // Holders that still carry a sink are cleared before the whole list is emptied.
        for (VideoSinkHolder one : videoSinkHolders) {
            if (one.hasVideoSink()) one.clear();
        }

        videoSinkHolders.clear();


        if (null != media) {

            // Asks for the audio devices and connects a NORMAL_MEDIA one, resolving true when none
            // exists; the outcome is discarded and errors are only printed. The chain is
            // asynchronous, so stop() below can run before it completes.
            CalvofenSDK.audio().enumerateDevices()
                    .then(listOfDevices -> {
                        MediaDevice normal = null;
                        listOfDevices = Opt.of(listOfDevices).or(new ArrayList<>());
                        // The loop does not break, so with several normal-media devices the last
                        // one found is used.
                        for (MediaDevice one : listOfDevices) {
                            if (DeviceType.NORMAL_MEDIA.equals(one.deviceType())) {
                                normal = one;
                            }
                        }

                        if (null != normal) {
                            return CalvofenSDK.audio().connect(normal);
                        } else {
                            return Promise.resolve(true);
                        }
                    })
                    .then(bool -> {
                    })
                    .error(Throwable::printStackTrace);
            this.media.stop();
        }
        // Cleared even when already null, so hasMedia reports false afterwards.
        this.media = null;
    }

    /**
     * If the MediaSDK constructor throws, the assignment does not happen and media keeps its
     * previous value.
     */
    void createMedia(Context context, String sessionName, MediaEngine.StreamListener streamListener, CameraVideoCapturer.CameraEventsHandler cameraEventsHandler, boolean audio3DMixing, boolean enabledOpenSLES) throws MediaEngineException {
        this.media = new MediaSDK(context, sessionName, streamListener, cameraEventsHandler, audio3DMixing, enabledOpenSLES, mediaCryptoCallback);
        media.setAudio3D(isAudio3DEnabled);
    }

    //endregion
}
