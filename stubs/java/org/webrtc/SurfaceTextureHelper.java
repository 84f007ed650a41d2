// Stand-in for WebRTC's SurfaceTextureHelper (the texture captured frames are drawn into): a handle only.
package org.webrtc;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }

    /**
     * Unlike in WebRTC, no thread or texture is made.
     */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
