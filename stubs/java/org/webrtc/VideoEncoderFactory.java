// Stand-in for WebRTC's VideoEncoderFactory: the type the native engine is handed.
package org.webrtc;

/**
 * WebRTC's version declares createEncoder; this one declares nothing.
 */
public interface VideoEncoderFactory {
}
