/*
 * Java handle for a native audio track: the constructor passes the native track pointer to JNI,
 * and id is a plain settable string.
 */
package com.calvofen.android.media;

public class AudioTrack {
    private String id;

    public AudioTrack(long nativeTrack) {
        this.nativeInitAudioTrack(nativeTrack);
    }

    public String id() {
        return this.id;
    }

    public void id(String id) {
        this.id = id;
    }

    private native void nativeInitAudioTrack(long nativeTrack);
}
