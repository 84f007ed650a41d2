/*
 * Extends the media engine with per-peer callbacks for created session descriptions. createAnswer
 * stores a callback under the peer id before asking the engine. onSessionCreated later takes that
 * callback out and calls it once. ICE candidates go straight to the stream listener, and gathering
 * completion and EGL recreation are only logged.
 */
package com.calvofen.sdk.media;

import android.content.Context;
import android.util.Log;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.MediaEngineException;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.voiceengine.WebRtcAudioManager;

/**
 * The SDK's media engine: the camera is started on demand (startVideo), the microphone records.
 */
public class MediaSDK extends MediaEngine {
    private static final String TAG = MediaSDK.class.getSimpleName();

    /**
     * Given the session description created for a peer
     */
    public interface SessionDescriptionCallback {
        void onSessionDescription(String peerId, String type, String sdp);
    }

    /**
     * Synchronized, so puts and removes from different threads don't corrupt the map; it holds at
     * most one pending callback per peer id.
     */
    private final Map<String, SessionDescriptionCallback> sessionCallbacks = Collections.synchronizedMap(new HashMap<>());

    public MediaSDK(Context context, String sessionName, MediaEngine.StreamListener streamListener,
                    CameraVideoCapturer.CameraEventsHandler cameraEventsHandler, boolean audio3DMixing,
                    boolean enabledOpenSLES, AbstractNativeMediaCryptoCallback cryptoCallback) throws MediaEngineException {
        // The super call always gets false and true for those two engine flags. enabledOpenSLES is
        // used instead to set the OpenSL ES blacklist on the next line, and audio3DMixing goes to
        // setAudio3D.
        super(context, sessionName, streamListener, cameraEventsHandler, false, true, cryptoCallback);
        // Inverted on purpose: enabledOpenSLES false blacklists the device, so OpenSL ES is not
        // used for it.
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(!enabledOpenSLES);
        setAudio3D(audio3DMixing);
    }

    /**
     * Creates the answer to the offer set on the peer; the callback is given it
     *
     * @return false if the engine refused to create it (the callback is then dropped)
     */
    public boolean createAnswer(String peerId, SessionDescriptionCallback callback) {
        // Stored before the engine is asked, so an onSessionCreated reported during that call
        // still finds the callback. A second request for the same peer replaces the earlier
        // callback.
        sessionCallbacks.put(peerId, callback);
        if (createAnswer(peerId)) return true;

        // On refusal the callback is removed, so a later description for this peer is not handed
        // to a caller that already got false.
        sessionCallbacks.remove(peerId);
        return false;
    }

    @Override
    public void onSessionCreated(String id, String type, String sdp) {
        // remove makes each callback fire at most once; a description nobody asked for, or a
        // second one for the same peer, is only logged.
        SessionDescriptionCallback callback = sessionCallbacks.remove(id);
        if (null != callback) {
            callback.onSessionDescription(id, type, sdp);
        } else {
            Log.w(TAG, "onSessionCreated: nobody asked for the " + type + " of " + id);
        }
    }

    @Override
    public void onIceCandidateDiscovered(String id, SdpCandidate[] candidates) {
        mStreamListener.onIceCandidateDiscovered(id, candidates);
    }

    @Override
    public void onIceGatheringComplete(String peerId) {
        Log.d(TAG, "onIceGatheringComplete: " + peerId);
    }

    @Override
    protected void onEglBaseRecreated(EglBase eglBase) {
        Log.d(TAG, "onEglBaseRecreated: views read it from getEglBase()");
    }
}
