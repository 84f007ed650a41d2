// Stand-in for WebRTC's VideoSource over a native source: the stand-in engine takes no frames from its observer.
package org.webrtc;

public class VideoSource {
    private final long nativeSource;

    public VideoSource(long nativeSource) {
        this.nativeSource = nativeSource;
    }

    /**
     * Unlike in WebRTC, this observer forwards nothing to native code.
     */
    public CapturerObserver getCapturerObserver() {
        return new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
            }

            @Override
            public void onCapturerStopped() {
            }
        };
    }
}
