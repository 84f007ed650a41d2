/*
 * Builds a CameraContext over the Camera2 enumerator for the given context, adding nothing else.
 */
package com.calvofen.sdk.media.camera;

import android.content.Context;

import com.calvofen.android.media.video.Camera2Enumerator;

public class CameraEnumeratorLollipopWrapper extends CameraContext {
    public CameraEnumeratorLollipopWrapper(Context context) {
        super(new Camera2Enumerator(context));
    }
}
