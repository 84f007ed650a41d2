// Stand-in for the engine's WebRtcAudioManager switches (in no served WebRTC build): kept, the stand-in plays no audio.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {
    private static volatile boolean stereoOutput;
    private static volatile boolean blacklistDeviceForOpenSLESUsage;

    public static synchronized void setStereoOutput(boolean enable) {
        stereoOutput = enable;
    }

    public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistDeviceForOpenSLESUsage = enable;
    }
}
