// Stand-in for WebRTC's EglBase (an EGL context shared by capture and rendering): no EGL here, only its handle.
package org.webrtc;

public class EglBase {
    public static final int[] CONFIG_PIXEL_BUFFER = {};

    public interface Context {
    }

    private final Context context = new Context() {
    };

    /**
     * Unlike in WebRTC, no EGL context is made.
     */
    public static EglBase createEgl10(int[] configAttributes) {
        return new EglBase();
    }

    public static EglBase createEgl14(int[] configAttributes) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
