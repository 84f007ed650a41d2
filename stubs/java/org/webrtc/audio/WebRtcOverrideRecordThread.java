// Stand-in for the engine's record-thread switch (in no served WebRTC build): whether the microphone records.
package org.webrtc.audio;

public class WebRtcOverrideRecordThread {
    private static volatile boolean microphoneActive;

    public static void activateMicrophone(boolean active) {
        microphoneActive = active;
    }
}
