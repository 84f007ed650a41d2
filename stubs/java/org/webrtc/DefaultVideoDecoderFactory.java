// Stand-in for WebRTC's DefaultVideoDecoderFactory: the stand-in engine decodes nothing.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    /**
     * The EGL context is ignored; WebRTC's factory builds hardware decoders on it.
     */
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
