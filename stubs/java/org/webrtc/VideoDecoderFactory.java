// Stand-in for WebRTC's VideoDecoderFactory: the type the native engine is handed.
package org.webrtc;

/**
 * WebRTC's version declares createDecoder; this one declares nothing.
 */
public interface VideoDecoderFactory {
}
